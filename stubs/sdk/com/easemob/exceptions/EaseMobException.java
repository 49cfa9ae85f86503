/* Stand-in for the com.easemob chat SDK (a chat server): what the server's blocking calls throw when
 * it refuses. */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
