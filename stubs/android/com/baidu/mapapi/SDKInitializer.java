// Stand-in for the Baidu map SDK's SDKInitializer: the map services here are stand-ins
// (GeoCoder answers from stubs/places.tsv), so there is no key to check and no native library
// to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
