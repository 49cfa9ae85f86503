package com.pelvenor.server;

/** Replacement backend: the protocols of this part of the app (filled as the part lands). */
public class Accounts {

	private final AppServer server;

	Accounts(AppServer server) {
		this.server = server;
	}
}
