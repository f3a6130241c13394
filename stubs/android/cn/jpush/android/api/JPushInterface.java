// Stand-in for JPush's JPushInterface (the push service is not rebuilt). It keeps the alias the
// app sets and answers the callback with code 0 on the main thread. A push message
// reaches the app, as the push service delivers it, as a broadcast of ACTION_MESSAGE_RECEIVED.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

	/** What the app last set; null keeps the earlier value, as the service does. */
	public static String alias;

	// Nothing to start, and no usage statistics to count, without the push service.
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (alias != null)
			JPushInterface.alias = alias;
		if (callback != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, tags);
				}
			});
	}
}
