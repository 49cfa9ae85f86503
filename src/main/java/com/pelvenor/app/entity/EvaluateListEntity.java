/*
 * Wraps a reply whose evaluates key holds the EvaluateEntity items.
 */
package com.pelvenor.app.entity;

import java.util.ArrayList;

public class EvaluateListEntity {

	private ArrayList<EvaluateEntity> evaluates;

	public ArrayList<EvaluateEntity> getEvaluates() {
		return evaluates;
	}
}
