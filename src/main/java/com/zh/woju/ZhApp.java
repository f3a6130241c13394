package com.zh.woju;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

import org.yx.helper.CrashHelper;

public class ZhApp extends Application {
	private static ZhApp mInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		try {
			SDKInitializer.initialize(this);
			CrashHelper crashHandler = CrashHelper.getInstance();
			crashHandler.init(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
