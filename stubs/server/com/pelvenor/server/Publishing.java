package com.pelvenor.server;

/** Replacement backend: the protocols of this part of the app (filled as the part lands). */
public class Publishing {

	private final AppServer server;

	Publishing(AppServer server) {
		this.server = server;
	}
}
