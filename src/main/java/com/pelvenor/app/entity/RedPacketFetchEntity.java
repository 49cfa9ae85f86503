/*
 * Reply to a red packet fetch: an int result, a message and an int score.
 */
package com.pelvenor.app.entity;

public class RedPacketFetchEntity {

	private int result;
	private String message;
	private int score;

	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}

	public int getScore() {
		return score;
	}
}
