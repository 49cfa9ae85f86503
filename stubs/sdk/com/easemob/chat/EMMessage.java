/* Stand-in for the com.easemob chat SDK (a chat server): one message. Only what ChatActivity calls:
 * createSendMessage (text type), addBody, getBody, setReceipt; getTo for the chat server. */
package com.easemob.chat;

public class EMMessage {

	public enum Type {
		TXT
	}

	private MessageBody body;
	private String to;

	private EMMessage() {
	}

	/** Only text messages are sent, so the type is not kept. */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage();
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
}
