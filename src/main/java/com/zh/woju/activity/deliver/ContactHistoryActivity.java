/*
 * Shows the signed-in user's past contacts, fetched from the server, and hands the tapped contact
 * back to the calling screen as an activity result. initModule creates the shared contactList and
 * binds it to ContactsHistoryAdapter. onResume empties that list and calls getContactsData, whose
 * callback refills it and notifies the adapter. The caller's "from" extra decides what goes back:
 * only the address for "AddrChoose", or the id, name, phone, address and position for
 * "OwnerDeliverOrder". The manage button opens ContactMrgActivity, and because every resume
 * refetches, changes made there show up on return.
 */
package com.zh.woju.activity.deliver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zh.woju.R;
import com.zh.woju.entities.ContactEntity;
import com.zh.woju.pub.Mdialog;
import com.zh.woju.pub.Utils;
import com.zh.woju.pub.extendsclass.FilletDialog;
import com.zh.woju.pub.extendsclass.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史联系人界面
 */
public class ContactHistoryActivity extends MyActivity {

    /**
     * The adapter holds this same list object, and the code only changes it in place with clear
     * and add, never by reassignment, so the adapter always sees the current rows.
     */
    private List<ContactEntity> contactList;
    private ListView contactListview;
    private ContactsHistoryAdapter adapter;
    private LinearLayout ll_manage;
    /**
     * Created on the first fetch and shown again on later fetches.
     */
    private FilletDialog dialog;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_contact_history);
    }

    @Override
    protected void onResume() {
        // Clearing before the refetch stops rows from doubling each time the screen returns; this
        // needs initModule to have created contactList before the first resume.
        contactList.clear();
        getContactsData();
        super.onResume();
    }

    @Override
    public void initModule() {
        setBackButton();
        setMyTitle("历史联系方式");
        contactList = new ArrayList<>();
        contactListview = (ListView) findViewById(R.id.lv_constact_history);
        adapter = new ContactsHistoryAdapter(this, contactList);
        contactListview.setAdapter(adapter);
        ll_manage = (LinearLayout) findViewById(R.id.ll_manage);
        ll_manage.setVisibility(View.VISIBLE);
        ll_manage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(ContactHistoryActivity.this, ContactMrgActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void initData() {

    }

    @Override
    public void setSpecialListener() {
        contactListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is read from contactList by position, so the list order must
                // match what the adapter shows. A "from" value other than the two checked here
                // makes the tap do nothing.
                if (getIntent().getStringExtra("from").equals("AddrChoose")) {
                    Intent toBack = new Intent();
                    toBack.putExtra("addr", contactList.get(position).getContactAddr());
                    setResult(RESULT_OK, toBack);
                    finish();
                } else if (getIntent().getStringExtra("from").equals("OwnerDeliverOrder")) {
                    Intent toBack = new Intent();
                    toBack.putExtra("id", contactList.get(position).getId());
                    toBack.putExtra("name", contactList.get(position).getContactName());
                    toBack.putExtra("phone", contactList.get(position).getContactMobile());
                    toBack.putExtra("addr", contactList.get(position).getContactAddr());
                    toBack.putExtra("position", contactList.get(position).getConstactPosition());
                    setResult(RESULT_OK, toBack);
                    finish();
                }
            }
        });
    }



    /**
     * 从网上获取所有历史联系人
     */
    public void getContactsData() {
        // On the first call the dialog is only created; on later calls the existing one is shown
        // again.
        if (dialog==null)
        {
            dialog= Mdialog.createFilletDialog(ContactHistoryActivity.this);
        }else {
            dialog.show();
        }
        String url = "https://www.server.example/api/contacts/contactsList.json";
        SharedPreferences sp = getSharedPreferences("accountImf", Context.MODE_PRIVATE);
        // The user id is read from the "accountImf" preferences; when none is stored, an empty
        // string is posted as userId.
        String userId = sp.getString("id", "");
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The dialog is dismissed before parsing, so it closes whether parsing succeeds or
                // throws.
                dialog.dismiss();
                try {
                    JSONObject jsonobject = new JSONObject(responseString);
                    boolean success = jsonobject.getBoolean("success");
                    if (success) {
                        JSONArray ja = jsonobject.getJSONArray("data");

                        // Each array element becomes one unchecked ContactEntity, appended in
                        // server order. getString throws when a key is missing; control then jumps
                        // to the catch, with the earlier rows already in the list but the adapter
                        // not notified.
                        for (int i = 0; i < ja.length(); i++) {
                            ContactEntity contactEntity = new ContactEntity();
                            JSONObject jo = ja.getJSONObject(i);
                            String id = jo.getString("id");
                            String contactName = jo.getString("contactName");
                            String contactAddr = jo.getString("contactAddr");
                            String contactMobile = jo.getString("contactMobile");
                            String constactPosition = jo.getString("constactPosition");

                            contactEntity.setId(id);
                            contactEntity.setContactName(contactName);
                            contactEntity.setContactAddr(contactAddr);
                            contactEntity.setContactMobile(contactMobile);
                            contactEntity.setConstactPosition(constactPosition);
                            contactEntity.setIsChecked(false);
                            contactList.add(contactEntity);

                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // When "success" is false, the server's "message" is shown and the list
                        // stays empty.
                        Utils.showShortToast(getApplicationContext(), jsonobject.getString("message"));
                    }
                } catch (JSONException e) {
                    Utils.showDataErrorToast(getApplicationContext());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A network failure also closes the dialog, so it is never left open.
                dialog.dismiss();
                Utils.showNetErrorToast(getApplicationContext());
            }
        });
    }

}
