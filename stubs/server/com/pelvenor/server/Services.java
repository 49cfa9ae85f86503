package com.pelvenor.server;

import java.util.LinkedHashMap;
import java.util.Map;

/** Replacement backend: the services (skills, sites, goods) and their lists, detail, comments and search. */
public class Services {

	private final AppServer server;
	/** Services by pid; each is the JSON object the app reads as a ServiceEntity. */
	public final Map<Integer, Map<String, Object>> byPid = new LinkedHashMap<Integer, Map<String, Object>>();
	private int nextPid = 1;

	Services(AppServer server) {
		this.server = server;
	}

	/** Keeps a service (the keys of a ServiceEntity), giving it a new pid; returns it. */
	public synchronized Map<String, Object> add(Map<String, Object> item) {
		Integer id = nextPid++;
		item.put("pid", id);
		byPid.put(id, item);
		return item;
	}
}
