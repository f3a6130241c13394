/*
 * Starts a location client when an instance is built and copies each fix it reports into static
 * fields, so any code can read the latest province, city, latitude and longitude. Those fields
 * stay null until the first callback arrives.
 */
package com.zh.woju;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位：启动定位客户端，把最近一次得到的省、市、纬度、经度保存在静态变量中。
 */
public class LocationInfo {

	public static LocationClient mLocationClient;
	public static String currentProvince;
	public static String currentCity;
	public static Double currentLatitude;
	public static Double currentLongitude;

	public LocationInfo(Context context) {
		mLocationClient = new LocationClient(context);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each new fix overwrites all four fields, replacing the previous values.
				currentLatitude = location.getLatitude();
				currentLongitude = location.getLongitude();
				currentProvince = location.getProvince();
				currentCity = location.getCity();
			}
		});
		mLocationClient.start();
	}
}
