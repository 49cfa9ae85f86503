package com.pelvenor.server;

/** Replacement backend: the protocols of this part of the app (filled as the part lands). */
public class Shops {

	private final AppServer server;

	Shops(AppServer server) {
		this.server = server;
	}
}
