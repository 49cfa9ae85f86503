package com.pelvenor.server;

import java.util.LinkedHashMap;
import java.util.Map;

/** Replacement backend: the orders, their states and the after-sale actions. */
public class Orders {

	private final AppServer server;
	/** Orders by order_id; each is the JSON object the app reads as an OrderEntity. */
	public final Map<String, Map<String, Object>> byId = new LinkedHashMap<String, Map<String, Object>>();
	private int nextId = 100001;

	Orders(AppServer server) {
		this.server = server;
	}

	/** Keeps an order (the keys of an OrderEntity), giving it a new order_id; returns it. */
	public synchronized Map<String, Object> add(Map<String, Object> item) {
		String id = String.valueOf(nextId++);
		item.put("order_id", id);
		byId.put(id, item);
		return item;
	}
}
