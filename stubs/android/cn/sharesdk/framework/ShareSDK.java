// Stand-in for ShareSDK's ShareSDK (the share service is not rebuilt): OnekeyShare hands the
// share to the platform's chooser, which needs no set-up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
