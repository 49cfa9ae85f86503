package com.pelvenor.server;

/** Replacement backend: the protocols of this part of the app (filled as the part lands). */
public class Services {

	private final AppServer server;

	Services(AppServer server) {
		this.server = server;
	}
}
