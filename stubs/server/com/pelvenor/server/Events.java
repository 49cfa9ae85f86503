package com.pelvenor.server;

/** Replacement backend: the protocols of this part of the app (filled as the part lands). */
public class Events {

	private final AppServer server;

	Events(AppServer server) {
		this.server = server;
	}
}
