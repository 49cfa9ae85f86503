/* Stand-in for the com.tencent.mm.sdk SDK (billing): any request sent to the payment app. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
