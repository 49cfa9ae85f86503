/*
 * Holds the logged-in user in memory as a process-wide singleton; logout clears both the in-memory
 * user and the stored one.
 */
package com.pelvenor.app.manager;

import com.pelvenor.app.db.dao.UserDao;
import com.pelvenor.app.entity.UserEntity;

/**
 * 当前登录用户；启动时由 PPApplication 从数据库读回
 */
public class UserManager {

	private static UserManager instance;
	private UserEntity userInfo;

	public static synchronized UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	public UserEntity getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserEntity userInfo) {
		this.userInfo = userInfo;
	}

	public boolean isLogin() {
		// A user with uid 0 or below counts as logged out, the same as having no user.
		return userInfo != null && userInfo.getUid() > 0;
	}

	public void logout() {
		userInfo = null;
		UserDao.getInstance().deleteUser();
	}
}
