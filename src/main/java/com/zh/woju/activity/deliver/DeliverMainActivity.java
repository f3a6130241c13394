/*
 * Hosts the owner's main screen: four bottom-nav tabs, each paired with a fragment, a center
 * button that opens OwnerDeliverOrderActivity, and a start-up version check that can offer an
 * update. onCreate injects the annotated views and starts getVersionData. It then puts each nav
 * layout and its fragment into the inherited maps under the same view id, before initCompEvent and
 * showFragment select the home tab. The activity adds itself to ActivityCollector on creation and
 * removes itself in onDestroy.
 */
package com.zh.woju.activity.deliver;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zh.woju.R;
import com.zh.woju.activity.MainFragmentActivity;
import com.zh.woju.activity.OwnerDeliverOrderActivity;
import com.zh.woju.fragments.AllOrderFragment;
import com.zh.woju.fragments.HomeFragment;
import com.zh.woju.fragments.LawFragment;
import com.zh.woju.fragments.MineFragment;
import com.zh.woju.pub.ActivityCollector;
import com.zh.woju.pub.extendsclass.UpdateDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliverMainActivity extends MainFragmentActivity {

    /**
     * Set by ViewUtils.inject in onCreate and null until that call.
     */
    @ViewInject(R.id.ll_nav_home)
    private LinearLayout ll_nav_home;
    @ViewInject(R.id.ll_nav_allorder)
    private LinearLayout ll_nav_allorder;
    @ViewInject(R.id.ll_nav_law)
    private LinearLayout ll_nav_law;
    @ViewInject(R.id.ll_nav_mine)
    private LinearLayout ll_nav_mine;
    @ViewInject(R.id.ib_nav_deliver)
    private ImageButton ib_nav_deliver;

    private String down_url;
    private int ver;
    private final String TAG = DeliverMainActivity.this.getClass().getName();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception is logged and swallowed, so a failure partway through leaves the later
        // steps, including selecting the home tab, undone.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main_owner);
            ViewUtils.inject(DeliverMainActivity.this);
            // The request is asynchronous, so its answer can arrive after the tabs are already set
            // up.
            getVersionData();
            // Each layout and its fragment share one key, the nav view id, in the two maps.
            childLLayoutMap.put(R.id.ll_nav_home, ll_nav_home);
            childLLayoutMap.put(R.id.ll_nav_allorder, ll_nav_allorder);
            childLLayoutMap.put(R.id.ll_nav_law, ll_nav_law);
            childLLayoutMap.put(R.id.ll_nav_mine, ll_nav_mine);
            childFragmentMap.put(R.id.ll_nav_home, new HomeFragment());
            childFragmentMap.put(R.id.ll_nav_mine, new MineFragment());
            childFragmentMap.put(R.id.ll_nav_allorder, new AllOrderFragment());
            childFragmentMap.put(R.id.ll_nav_law, new LawFragment());
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


            // 将 Activity 添加到 ActivityCollector
            ActivityCollector.addActivity(DeliverMainActivity.this);
            getActionBar();
            initCompEvent();
            ib_nav_deliver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DeliverMainActivity.this, OwnerDeliverOrderActivity.class);
                    startActivity(intent);
                }
            });
            // 初始化后对ll_nav_home赋予选中状态
            showFragment(R.id.ll_nav_home);
        }catch (Exception ex)
        {
            Log.e(TAG,ex.getMessage());
        }
    }

    /**
     * 获得公司最新的版本信息
     */
    public void getVersionData() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://www.server.example/api/sys/versionUpd.json";
        RequestParams params = new RequestParams();
        params.put("type", "1");
        try {
            // If the package lookup fails, ver stays 0, so any positive versionCode from the
            // server opens the update dialog.
            ver = DeliverMainActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        client.post(url, params,new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                try {
                    JSONObject obj = new JSONObject(arg2);
                    boolean succeed = obj.getBoolean("success");
                    if (succeed) {
                        JSONObject datas = obj.getJSONObject("data");
                        // The versionCode arrives as a string and is parsed to an int. Example: a
                        // server value of 12 against an installed 11 opens UpdateDialog with
                        // uploadUrl; 11 or lower does nothing.
                        int ver1 = Integer.parseInt(datas.getString("versionCode"));
                        if (ver1 > ver) {
                            down_url = datas.getString("uploadUrl");
                            new UpdateDialog(DeliverMainActivity.this, down_url);
                        }
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry added to ActivityCollector in onCreate.
        ActivityCollector.removeActivity(this);
    }

    /**
     * 切换fragment
     * @param id 选中的button id
     */
    public void changeFragment(int id) throws Exception {
        showFragment(id);
    }
}
