/* Stand-in for the com.easemob chat SDK (a chat server): one message. Only what ChatActivity calls:
 * createSendMessage (text type), addBody, getBody, setReceipt; getTo and getFrom for the chat server. */
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT
	}

	private final Type type;
	private MessageBody body;
	private String from;
	private String to;

	private EMMessage(Type type) {
		this.type = type;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type);
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getTo() {
		return to;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}
}
