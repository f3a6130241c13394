// Stand-in for the Baidu location SDK's LocationClient. The device position is a setting:
// <stubs.dir>/location.properties (UTF-8; latitude, longitude, province, city). start() reads it
// and hands one fix to the listeners later on the main thread, as the real client's callback
// does; stop() drops a fix not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		File file = new File(System.getProperty("stubs.dir", "stubs"), "location.properties");
		Properties p = new Properties();
		try {
			Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
			p.load(in);
			in.close();
		} catch (IOException e) {
			Log.e("LocationClient", "cannot read " + file, e);
			return;
		}
		final BDLocation location = new BDLocation(Double.parseDouble(p.getProperty("latitude")),
				Double.parseDouble(p.getProperty("longitude")),
				option.needAddress ? p.getProperty("province") : null,
				option.needAddress ? p.getProperty("city") : null);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : listeners)
					listener.onReceiveLocation(location);
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
