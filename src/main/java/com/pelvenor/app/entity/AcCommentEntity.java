/*
 * Holds one comment on an activity as filled by Gson from the server reply: author id and name,
 * text, time as a long, and the list of replies under it.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class AcCommentEntity {

	private int authorid;
	private String author;
	private long commenttime;
	private String comment;
	private ArrayList<ReplyEntity> replys;
	private int from_id;

	public int getAuthorid() {
		return authorid;
	}

	public String getAuthor() {
		return author;
	}

	public long getCommenttime() {
		return commenttime;
	}

	public String getComment() {
		return comment;
	}

	public ArrayList<ReplyEntity> getReplys() {
		return replys;
	}

	public int getFrom_id() {
		return from_id;
	}
}
