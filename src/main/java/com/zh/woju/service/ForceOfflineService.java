/*
 * A service that offers no binding interface, since onBind returns null.
 */
package com.zh.woju.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 强制下线服务，ForceOfflineReceiver 收到下线通知时停止它
 */
public class ForceOfflineService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
