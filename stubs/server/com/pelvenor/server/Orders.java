package com.pelvenor.server;

/** Replacement backend: the protocols of this part of the app (filled as the part lands). */
public class Orders {

	private final AppServer server;

	Orders(AppServer server) {
		this.server = server;
	}
}
