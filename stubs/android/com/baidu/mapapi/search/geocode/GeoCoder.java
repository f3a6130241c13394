// Stand-in for the Baidu map SDK's GeoCoder. Reverse geocoding answers with the places of the
// data file <stubs.dir>/places.tsv (name, address, latitude, longitude per line; # starts a
// comment) nearest to the asked point, nearest first, at most MAX_PLACES of them. The answer
// comes later on the main thread, as the real service's callback does.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {

	private static final int MAX_PLACES = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(nearest(point));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}

	private static List<PoiInfo> nearest(final LatLng point) {
		List<PoiInfo> places = new ArrayList<PoiInfo>();
		File file = new File(System.getProperty("stubs.dir", "stubs"), "places.tsv");
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				String[] cols = line.split("\t");
				PoiInfo info = new PoiInfo();
				info.name = cols[0];
				info.address = cols[1];
				info.location = new LatLng(Double.parseDouble(cols[2]), Double.parseDouble(cols[3]));
				places.add(info);
			}
			in.close();
		} catch (IOException e) {
			Log.e("GeoCoder", "cannot read " + file, e);
			return null;
		}
		Collections.sort(places, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(point, a.location), distance(point, b.location));
			}
		});
		return places.size() > MAX_PLACES ? places.subList(0, MAX_PLACES) : places;
	}

	/** Great-circle distance in metres. */
	private static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
