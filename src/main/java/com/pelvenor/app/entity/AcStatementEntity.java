/*
 * Holds one declaration on an activity: the user's uid, username, real name and phone, the
 * declaration text, an inviteFlag and the acid it belongs to.
 */
package com.pelvenor.app.entity;

public class AcStatementEntity {

	private String uid;
	private String realName;
	private String declaration;
	private String phone;
	private int inviteFlag;
	private String username;
	private int acid;

	public String getUid() {
		return uid;
	}

	public String getRealName() {
		return realName;
	}

	public String getDeclaration() {
		return declaration;
	}

	public String getPhone() {
		return phone;
	}

	public int getInviteFlag() {
		return inviteFlag;
	}

	public String getUsername() {
		return username;
	}

	public int getAcid() {
		return acid;
	}
}
