/* Stand-in for the cn.sharesdk.onekeyshare share UI: no platform list is shown and nothing is sent;
 * show() keeps what was to be shared. Test hook: getLastShare, the contents of the last show() under
 * the keys title, titleUrl, text, url, comment, site, siteUrl and imageUrl. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class OnekeyShare {

	private static Map<String, String> lastShare;

	private final Map<String, String> share = new LinkedHashMap<String, String>();

	/** No platform signs in here, so there is nothing to disable. */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		share.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		share.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		share.put("text", text);
	}

	public void setUrl(String url) {
		share.put("url", url);
	}

	public void setComment(String comment) {
		share.put("comment", comment);
	}

	public void setSite(String site) {
		share.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		share.put("siteUrl", siteUrl);
	}

	public void setImageUrl(String imageUrl) {
		share.put("imageUrl", imageUrl);
	}

	/**
	 * Ignores context, which the real class uses to show its share menu.
	 */
	public void show(Context context) {
		synchronized (OnekeyShare.class) {
			lastShare = new LinkedHashMap<String, String>(share);
		}
	}

	/** Test hook: null before any show(). */
	public static synchronized Map<String, String> getLastShare() {
		return lastShare;
	}
}
