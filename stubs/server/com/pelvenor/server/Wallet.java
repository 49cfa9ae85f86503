package com.pelvenor.server;

/** Replacement backend: the protocols of this part of the app (filled as the part lands). */
public class Wallet {

	private final AppServer server;

	Wallet(AppServer server) {
		this.server = server;
	}
}
