/*
 * Sets up process-wide state once per app start: keeps the application context for static access,
 * initializes the shared image loader with default settings, and restores the last signed-in user
 * from the local database into UserManager.
 */
package com.pelvenor.app;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvenor.app.db.dao.UserDao;
import com.pelvenor.app.manager.UserManager;

public class PPApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// 图片加载器全局只初始化一次
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		// 上次登录的用户
		UserManager.getInstance().setUserInfo(UserDao.getInstance().getUser());
	}

	public static Context getContext() {
		return context;
	}
}
