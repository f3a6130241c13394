/*
 * Legal-advice tab: shows the current user's advice requests in a pull-to-refresh list and links
 * to the lawyer profile and to a form for a new request. getLegalAdviceData posts the stored user
 * id, rebuilds legalAdviceList from the reply and tells LawAdapter to redraw. It runs when the
 * view is created, on every resume and on each pull. Tapping a row opens a detail screen with that
 * entry's fields as extras, and server dates are shortened by timeFormat before they are stored in
 * the entity.
 */
package com.zh.woju.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zh.woju.R;
import com.zh.woju.entities.LegalAdviceEntity;
import com.zh.woju.law.LawAdapter;
import com.zh.woju.law.LawDetailActivity;
import com.zh.woju.law.LawyerActivity;
import com.zh.woju.law.LegalAdviceActivity;
import com.zh.woju.pub.Mconfig;
import com.zh.woju.pub.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LawFragment extends Fragment implements View.OnClickListener {
    private View view;
    private PullToRefreshListView lawListview;
    private LawAdapter adapter;
    /**
     * The adapter is built with this same list instance; each reply clears and refills it in place
     * before dataChange is called.
     */
    private List<LegalAdviceEntity> legalAdviceList = new ArrayList<LegalAdviceEntity>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.owner_fragment_law,container,false);
        return view;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLegalAdviceData();
        TextView title = (TextView) getView().findViewById(R.id.tv_title_main);
        title.setText("法律咨询");
        //初始化ll_lawyer
        LinearLayout lawyerLayout = (LinearLayout) getView().findViewById(R.id.ll_lawyer);
        lawyerLayout.setVisibility(View.VISIBLE);
        lawyerLayout.setOnClickListener(this);

        Button lawAdviceBtn = (Button) getView().findViewById(R.id.law_advice_btn);
        lawAdviceBtn.setOnClickListener(this);

        lawListview = (PullToRefreshListView) getView().findViewById(R.id.law_listview);
        adapter = new LawAdapter(getActivity(),legalAdviceList);
        lawListview.setAdapter(adapter);
        lawListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getLegalAdviceData();
                // The refresh spinner closes after a fixed 1000 ms whether or not the request has
                // returned; the list updates whenever the reply arrives.
                lawListview.postDelayed(new Runnable(){
                    public void run(){
                        lawListview.onRefreshComplete();
                    }
                },1000);
            }
        });

        lawListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its refresh header as row 0, so position-1 maps
                // the tap back to the data index.
                LegalAdviceEntity entity = legalAdviceList.get(position-1);
                Intent toDetail = new Intent(getActivity(),LawDetailActivity.class);
                toDetail.putExtra("adviceType",entity.getAdviceType());
                toDetail.putExtra("adviceText",entity.getAdviceText());
                toDetail.putExtra("createDt",entity.getCreateDt());
                toDetail.putExtra("adviceId",entity.getAdviceId());
                startActivity(toDetail);
            }
        });
    }

    @Override
    public void onResume() {
        // Fetching again on each resume shows advice added in LegalAdviceActivity once the user
        // returns here; together with onViewCreated, the first appearance sends two requests.
        getLegalAdviceData();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //跳转至律师简介详情界面
            case R.id.ll_lawyer:
                Intent toLawyer = new Intent(getActivity(), LawyerActivity.class);
                // Tells LawyerActivity which screen opened it.
                toLawyer.putExtra("from","LawFragment");
                startActivity(toLawyer);
                break;
            //跳转到法律咨询录入界面
            case R.id.law_advice_btn:
                Intent toLegalAdvice = new Intent(getActivity(), LegalAdviceActivity.class);
                startActivity(toLegalAdvice);
                break;
            default:
                break;
        }
    }

    public void getLegalAdviceData(){
        String url = "https://api.host.example/api/advice/adviceList.json";
        // An empty userId is sent when no account id is stored.
        SharedPreferences sp = getActivity().getSharedPreferences("accountImf",getActivity().MODE_PRIVATE);
        String userId = sp.getString("id","");
        RequestParams params = new RequestParams();
        params.put("userId",userId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url,params,new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Cleared before parsing, so a reply with success false, or one that fails
                // partway, leaves the list empty or holding only the records read before the
                // error.
                legalAdviceList.clear();
                try {
                    JSONObject json = new JSONObject(responseString);
                    boolean success = json.getBoolean("success");
                    if (success) {
                        Log.i("LawFragment",json.getString("data"));
                        JSONArray array = json.getJSONArray("data");
                        for ( int i = 0;i<array.length();i++) {
                            JSONObject object = array.getJSONObject(i);
                            LegalAdviceEntity entity = new LegalAdviceEntity();
                            String adviceText = object.getString("adviceText");
                            // Every field is required; a missing field, or a replyCount that is
                            // not a number, throws and ends the loop early.
                            int replyCount = object.getInt("replyCount");
                            String createDt = object.getString("createDt");
                            String adviceType = object.getString("adviceType");
                            String adviceId = object.getString("id");
                            entity.setAdviceText(adviceText);
                            entity.setAdviceType(adviceType);
                            entity.setCreateDt(timeFormat(createDt));
                            entity.setReplyCount(replyCount);
                            entity.setAdviceId(adviceId);
                            legalAdviceList.add(entity);
                        }
                        // Passes the refilled list to the adapter once, after the loop has
                        // finished.
                        adapter.dataChange(legalAdviceList);
                    }
                } catch (JSONException e) {
                    Utils.showDataErrorToast(getActivity());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.showNetErrorToast(getActivity());
            }
        });
    }

    public String getFirstWord(String type) {
        // Type codes are offset by 109 to index Mconfig.legalTypeList(); for type "110" the key is
        // 1, and the result is the first character of the second entry. A non-numeric type throws
        // NumberFormatException, and a code below 109 gives a negative index.
        int key = Integer.parseInt(type)-109;
        return Mconfig.legalTypeList().get(key).substring(0,1);
    }

    public String timeFormat(String time) {
        String newFormat = "";
        //获取当前年月日
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        String timeString = dataFormat.format(date);

        // Expects a date and a time separated by one space, with the date as yyyy-MM-dd and the
        // time starting with HH:mm.
        String [] timeArray = time.split(" ");
        if (timeString.equals(timeArray[0])) {
            String [] time1 = timeArray[1].split(":");
            // Same day: "今天" followed by hours and minutes, so a time part of 09:05:30 becomes
            // 今天09:05 and the seconds are dropped.
            newFormat = "今天"+time1[0]+":"+time1[1];
        }else {
            String time0 []= timeArray[0].split("-");
            // Any other day keeps only month and day, turning yyyy-MM-dd into MM/dd; because the
            // year is dropped, the same month and day in different years look identical.
            newFormat = time0[1]+"/"+time0[2];
        }
        return newFormat;
    }

}
