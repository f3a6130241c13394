/*
 * Sets up process-wide services when the app starts and hands out shared image display options.
 * onCreate stores the application in a static field and configures the image loader with default
 * settings. It then initialises the map SDK and the crash helper. The two static option builders
 * give avatar placeholders and caching, one of them with rounded corners.
 */
package com.zh.woju;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.yx.helper.CrashHelper;

public class ZhApp extends Application {
	/**
	 * Assigned in onCreate, so it is null until the application object has been created.
	 */
	private static ZhApp mInstance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// The map SDK and the crash helper share one try block, so an exception from the map SDK
		// also skips crash-helper setup. Failures are only printed.
		try {
			SDKInitializer.initialize(this);
			CrashHelper crashHandler = CrashHelper.getInstance();
			crashHandler.init(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 图片显示选项，默认图为默认头像
	 */
	public static DisplayImageOptions getDisplayOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_head_img)
				.showImageForEmptyUri(R.drawable.ic_default_head_img)
				.showImageOnFail(R.drawable.ic_default_head_img)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * 圆角头像的显示选项
	 */
	public static DisplayImageOptions getHeadOptions() {
		// Copies the default-head placeholders and memory and disk caching from getDisplayOptions,
		// then adds only a rounded-corner displayer with radius 20.
		return new DisplayImageOptions.Builder()
				.cloneFrom(getDisplayOptions())
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}
}
