/* Stand-in for the com.amap.api.services SDK (a server): the answer to a forward geocode. The app
 * starts none, so the stand-in server never sends one. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
