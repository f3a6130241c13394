/*
 * Shows the places around the device's last known coordinates and hands the one the user taps back
 * to the calling screen. On creation it binds a list adapter to a shared list of maps and starts a
 * Baidu reverse geocode of the coordinates in LocationInfo. When the result arrives, the callback
 * refills that list with each point of interest's name and address. A tap packs the chosen name,
 * the address and a "latitude,longitude" string into a result intent addressed to the class named
 * in the "parentClassName" extra, then finishes. The geocoder is released in onDestroy.
 */
package com.zh.woju.activity.deliver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zh.woju.LocationInfo;
import com.zh.woju.R;
import com.zh.woju.adapter.AddrChooseAdp;
import com.zh.woju.pub.extendsclass.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GpsAddrChooseActivity extends MyActivity {


    /**
     * The log tag is the runtime class's full name, so a subclass logs under its own name.
     */
    private final String TAG = this.getClass().getName();


    /**
     * Bound by ViewUtils.inject in onCreate, so it stays null until that call has run.
     */
    @ViewInject(R.id.lv_history_addr)
    protected ListView lv_history_addr;


    /**
     * Created in onCreate and null before that; onDestroy checks for null because onCreate's try
     * block can fail before the geocoder is built.
     */
    private GeoCoder mSearch = null; // 搜索模块
    /**
     * Text form of the coordinates sent to the geocoder, e.g. 31.2 and 121.5 give "31.2,121.5",
     * returned with every pick.
     */
    private String mPosition;


    //周边地点数据
    private ArrayList<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();

    //地址adp
    private AddrChooseAdp addrChooseAdp = null;

    /**
     * Releases the geocoder's resources, but only if onCreate got far enough to create it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSearch != null) {
            mSearch.destroy();
        }
    }

    @Override
    public void onCreate() {

        try {
            setContentView(R.layout.activity_gps_choose);
            // Hides the status bar so the chooser fills the screen.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Must follow setContentView so the annotated views exist, and must come before
            // lv_history_addr is used below.
            ViewUtils.inject(this);

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            String parentClassName = null;
            if (bundle != null) {
                parentClassName = bundle.getString("parentClassName");
            }
            // Final copy so the click listener can capture it; it is null when the intent has no
            // extras or no such key.
            final String className_ = parentClassName;

            // The adapter holds this same datalist, so the geocode callback only has to refill the
            // list and call notifyDataSetChanged.
            addrChooseAdp = new AddrChooseAdp(datalist, GpsAddrChooseActivity.this);
            lv_history_addr.setAdapter(addrChooseAdp);
            mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {

                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    // A null POI list leaves the current rows untouched.
                    List<PoiInfo> infoList = result.getPoiList();
                    if (infoList != null) {
                        // Clearing first makes each result replace the earlier rows instead of
                        // adding to them.
                        datalist.clear();
                        for (PoiInfo pInfo : infoList) {
                            Map<String, Object> tmpMap = new HashMap<String, Object>();
                            String name = pInfo.name;
                            String addr = pInfo.address;
                            // These keys match AddrChooseAdp.ORG_NAME and ORG_ADDR, which bind
                            // them to the row's text views.
                            tmpMap.put("orgName", name);
                            tmpMap.put("orgAddr", addr);
                            datalist.add(tmpMap);
                        }
                        addrChooseAdp.notifyDataSetChanged();
                    }
                }
            });

            lv_history_addr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast assumes each adapter item is one of the maps built in the geocode
                    // callback.
                    Map<String, Object> letterItemMap = (Map<String, Object>) parent.getAdapter().getItem(position);
                    String orgName = (String) letterItemMap.get("orgName");
                    String orgAddr = (String) letterItemMap.get("orgAddr");

                    try {
                        // Resolves the caller's class name so the result intent can name it
                        // explicitly.
                        Class<?> parentClass = Class.forName(className_);
                        Intent parentIntent = new Intent(GpsAddrChooseActivity.this, parentClass);
                        Bundle bundle = new Bundle();
                        bundle.putString("orgName", orgName);
                        bundle.putString("orgAddr", orgAddr);
                        bundle.putString("position", mPosition);
                        parentIntent.putExtras(bundle);
                        // RESULT_OK followed by finish returns the chosen name, address and
                        // position to the screen that started this one.
                        setResult(RESULT_OK, parentIntent);
                        finish();
                    } catch (ClassNotFoundException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });


            // Read from static fields that may still be null, which is why the geocode below is
            // guarded.
            Double latitude = LocationInfo.currentLatitude;
            Double longitude = LocationInfo.currentLongitude;
            mPosition = String.valueOf(latitude) + "," + String.valueOf(longitude);
            // Geo搜索
            if (latitude != null && longitude != null) {
                LatLng ptCenter = new LatLng(latitude, longitude);
                // Asynchronous; the POI list arrives in onGetReverseGeoCodeResult above.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
            }

        } catch (Exception e) {
            // Any setup failure is only logged, so the screen can remain partly initialised.
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void initModule() {
        setBackButton();
        setMyTitle("位置选择");
    }

    /**
     * Left empty; all setup happens in onCreate.
     */
    @Override
    public void initData() {

    }

    @Override
    public void setSpecialListener() {

    }
}
