/*
 * Creates an order from the cart by POST. The constructor only stores the cart list, ids, coupon
 * id and words. Volley later calls getParams, which turns them into form fields. Unlike its
 * siblings, this request names an absolute URL and takes a plain string reply instead of extending
 * the JSON base class.
 */
package com.pelvenor.app.network.api;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.pelvenor.app.entity.CartEntity;
import com.pelvenor.app.entity.CartShortEntity;
import com.pelvenor.app.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderCartGenerateRequest extends StringRequest {

	private static final String PROTOCOL = "600081";
	private ArrayList<CartEntity> cartList = null;
	private int uid = 0;
	private int infoid = 0;
	private int couponId = 0;
	private String words = "";

	public OrderCartGenerateRequest(ArrayList<CartEntity> list, int userid,int infoid, int couponId,String words, Response.Listener<String> listener,
			Response.ErrorListener eListener) {
		super(Method.POST, "http://api.shop.example/appV3/api.pinpa?protocol="
				+ PROTOCOL, listener, eListener);
		this.cartList = list;
		this.uid = userid;
		this.infoid = infoid;
		this.words = words;
		this.couponId = couponId;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return super.getHeaders();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// Fields are built fresh on each call: a holds the cart as a JSON array of
		// CartShortEntity, b holds uid, c holds infoid, d holds words, e holds the signature and f
		// holds the optional coupon.
		Map<String, String> map = new HashMap<String, String>();
		Gson gson = new Gson();
		try {
			ArrayList<CartShortEntity> sList = new ArrayList<CartShortEntity>();
			for (CartEntity ce : cartList) {
				CartShortEntity se = new CartShortEntity(ce);
				sList.add(se);
			}
			System.out.println(gson.toJson(sList));
			map.put("a", gson.toJson(sList));
			map.put("b", uid+"");
			map.put("c", infoid+"");
			// words is URL-encoded in UTF-8 twice here, before Volley applies its own form
			// encoding to the body.
			map.put("d", URLEncoder.encode(URLEncoder.encode(words, "UTF-8"), "UTF-8"));
			// The signature covers only the protocol, the cart JSON and uid, plus the fixed
			// suffix, so c, d and f are outside it. a and b must already be in the map, because
			// they are read back from it here.
			map.put("e", MD5Util.MD5(PROTOCOL + map.get("a") + map.get("b") + "SIGN_KEY_PLACEHOLDER"));
			// A couponId of 0 means no coupon, so f is left out entirely.
			if(couponId != 0){
				map.put("f", couponId+"");
			}
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, the map is still returned with whatever fields were put before
			// the failure.
			e.printStackTrace();
		}
		return map;
	}

}
