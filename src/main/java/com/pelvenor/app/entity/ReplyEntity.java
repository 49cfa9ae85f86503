/*
 * One reply under an AcCommentEntity: the sender's name and id, the name being replied to, the
 * content, and the creation time as a long.
 */
package com.pelvenor.app.entity;

public class ReplyEntity {

	private String from_username;
	private int fromid;
	private String to_username;
	private String content;
	private long createtime;

	public String getFrom_username() {
		return from_username;
	}

	public int getFromid() {
		return fromid;
	}

	public String getTo_username() {
		return to_username;
	}

	public String getContent() {
		return content;
	}

	public long getCreatetime() {
		return createtime;
	}
}
