/* Stand-in for the com.amap.api.services SDK (a server): keyword search. The answer is every place of
 * the stand-in server's list (com.amap.api.services.core.Places) whose name contains the keyword,
 * cut to the query's page, delivered on the main looper with rCode 0 and the same Query object.
 * Category and city do not narrow it, so the query does not keep them. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;

public class PoiSearch {

	public static class Query {

		private final String keyword;
		private int pageSize = 20;
		private int pageNum = 0;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public interface OnPoiSearchListener {

		void onPoiSearched(PoiResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		ArrayList<PoiItem> all = Places.findByName(query.keyword);
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		int from = Math.max(0, query.pageNum) * Math.max(1, query.pageSize);
		for (int i = from; i < all.size() && page.size() < query.pageSize; i++) {
			page.add(all.get(i));
		}
		final PoiResult result = new PoiResult(query, page);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 0);
				}
			}
		});
	}
}
