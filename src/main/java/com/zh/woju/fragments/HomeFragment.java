/*
 * Home screen: sets the title, sends two buttons to the legal-advice and order-delivery screens,
 * and fills an auto-scrolling banner from a remote JSON list. getBannerData runs once each time
 * the view is created. Its callback fills the image and link lists, and only when at least one
 * image arrives does it configure the pager, attach ImagePagerAdapter and bind the circle
 * indicator. Each error path shows a toast and does not configure the banner.
 */
package com.zh.woju.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.viewpagerindicator.CirclePageIndicator;
import com.zh.woju.R;
import com.zh.woju.activity.OwnerDeliverOrderActivity;
import com.zh.woju.law.LegalAdviceActivity;
import com.zh.woju.pub.Utils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private AutoScrollViewPager viewPager;
    private CirclePageIndicator indicator;
    private ImagePagerAdapter adapter;
    /**
     * Filled in the same loop step as imageList: entry i holds the id and imageList entry i holds
     * the image URL of the same banner record, and both lists are passed to ImagePagerAdapter.
     */
    private ArrayList<String> linkUrlArray = new ArrayList<String>();
    private ArrayList<String> imageList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.owner_fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        viewPager = (AutoScrollViewPager) getView().findViewById(R.id.scroll_pager);
        indicator = (CirclePageIndicator) getView().findViewById(R.id.indicator);
        TextView title = (TextView) getView().findViewById(R.id.tv_title_main);
        title.setText("蜗居助手");

        //init lawadivice
        Button lawAdviceBtn = (Button) getView().findViewById(R.id.home_law_advice_btn);
        lawAdviceBtn.setOnClickListener(this);

        //init deliverOrder
        Button deliverOrderBtn = (Button) getView().findViewById(R.id.home_deliver_order_btn);
        deliverOrderBtn.setOnClickListener(this);

        getBannerData();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener; the view id picks the target activity, and any other
        // id is ignored.
        switch(v.getId()){
            case R.id.home_law_advice_btn:
                Intent toLegalAdvice = new Intent(getActivity(),LegalAdviceActivity.class);
                startActivity(toLegalAdvice);
                break;
            case R.id.home_deliver_order_btn:
                Intent toDeliverOrder = new Intent(getActivity(),OwnerDeliverOrderActivity.class);
                startActivity(toDeliverOrder);
                break;
            default:
                break;
        }
    }

    public void getBannerData(){
        String url = "https://api.host.example/api/sys/banner.json";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                imageList.clear();
                try {
                    JSONObject json = new JSONObject(responseString);
                    // success must be a boolean; a missing key or malformed JSON goes to the
                    // JSONException handler, which shows the data error toast.
                    boolean success = json.getBoolean("success");
                    if (success) {
                        JSONArray data = json.getJSONArray("data");
                        // Each record must have fileAccessUrl and id; if one is missing, getString
                        // throws, the remaining records are skipped and the pager is not set up.
                        for(int i = 0;i<data.length();i++) {
                            JSONObject object =  data.getJSONObject(i);
                            imageList.add(object.getString("fileAccessUrl"));
                            linkUrlArray.add(object.getString("id"));
                        }
                        if(imageList.size()>0) {
                            // Moves to the next banner every 2000 ms.
                            viewPager.setInterval(2000);
                            viewPager.startAutoScroll();
                            // Starts near the middle of the int range, at a multiple of the image
                            // count; with 4 images, MAX_VALUE/2 is 1073741823, 1073741823 % 4 is
                            // 3, so the start is 1073741820.
                            viewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % imageList.size());
                            adapter = new ImagePagerAdapter(getActivity(),imageList,linkUrlArray);
                            viewPager.setAdapter(adapter);
                            indicator.setViewPager(viewPager);
                            // With snap on, the indicator jumps to the new page once a swipe
                            // settles instead of sliding along during the swipe.
                            indicator.setSnap(true);
                        }
                    } else {
                        // When success is false, the server's message text is shown unchanged.
                        Utils.showShortToast(getActivity(), json.getString("message"));
                    }
                } catch (JSONException e) {
                    Utils.showDataErrorToast(getActivity());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A transport error or a failing HTTP status shows the generic network error
                // toast, and the banner is not configured.
                Utils.showNetErrorToast(getActivity());
            }
        });
    }
}
