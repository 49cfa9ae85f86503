/*
 * Wraps a comment list reply made of a result string and the comments list, which Gson leaves null
 * when the key is absent.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class ActivityCommentListEntity {

	private String result;
	private ArrayList<AcCommentEntity> comments;

	public String getResult() {
		return result;
	}

	public ArrayList<AcCommentEntity> getComments() {
		return comments;
	}
}
