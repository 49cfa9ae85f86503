/*
 * Wraps a declaration list reply made of a result string and the AcStatementEntity list.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class ActivityStatementListEntity {

	private String result;
	private ArrayList<AcStatementEntity> declarations;

	public String getResult() {
		return result;
	}

	public ArrayList<AcStatementEntity> getDeclarations() {
		return declarations;
	}
}
