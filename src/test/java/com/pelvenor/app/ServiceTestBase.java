/*
 * Makes services and unique city names for the shared server; the services tab only lists a city's
 * own services, so a fresh city isolates each test.
 */
package com.pelvenor.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Services and cities the services-tab tests share. */
public abstract class ServiceTestBase extends AppTestBase {

	private static int cities = 0;

	/** A city no other test uses. */
	protected static synchronized String newCity() {
		// For example, remainder 4217 with counter 2 gives "测试42172市".
		return "测试" + System.nanoTime() % 100000 + (cities++) + "市";
	}

	/** Adds a service of a kind in a city, by an owner, with the given images; returns its pid. */
	protected static int service(int partNum, String city, String pname, int uid, String... imgs) {
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("partNum", partNum);
		s.put("pname", pname);
		s.put("uid", uid);
		s.put("price", 50.0);
		s.put("address2", city);
		s.put("latitude", "30.2800");
		s.put("longitude", "120.1551");
		s.put("description", "<p>" + pname + "的说明</p>");
		// A mutable copy of the varargs; it is empty when no images are given.
		s.put("imgs", new ArrayList<String>(Arrays.asList(imgs)));
		return (Integer) server.services.add(s).get("pid");
	}
}
