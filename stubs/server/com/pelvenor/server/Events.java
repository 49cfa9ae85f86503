package com.pelvenor.server;

import java.util.LinkedHashMap;
import java.util.Map;

/** Replacement backend: the events and their lists, map, detail, enrolments and search. */
public class Events {

	private final AppServer server;
	/** Events by acid; each is the JSON object the app reads as an ActivityEntity. */
	public final Map<Integer, Map<String, Object>> byAcid = new LinkedHashMap<Integer, Map<String, Object>>();
	private int nextAcid = 1;

	Events(AppServer server) {
		this.server = server;
	}

	/** Keeps an event (the keys of an ActivityEntity), giving it a new acid; returns it. */
	public synchronized Map<String, Object> add(Map<String, Object> item) {
		Integer id = nextAcid++;
		item.put("acid", id);
		byAcid.put(id, item);
		return item;
	}
}
