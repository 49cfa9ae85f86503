package com.pelvenor.server;

/** Replacement backend: the protocols of this part of the app (filled as the part lands). */
public class Discounts {

	private final AppServer server;

	Discounts(AppServer server) {
		this.server = server;
	}
}
