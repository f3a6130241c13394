/*
 * Lets the owner review saved contacts, tick some or all of them, and delete the ticked ones on
 * the server; a header button opens ContactAddActivity. contactList is shared with
 * ContactsDelAdapter. The adapter's row checkboxes and the select-all box both write the entities'
 * isChecked flag, and deleteSelected reads it. onResume clears the list and refetches it through
 * getContactsData, so contacts added elsewhere appear on return. A deletion removes rows locally
 * at once and sends one delContacts request per removed id; the list is not refetched after those
 * requests finish.
 */
package com.zh.woju.activity.deliver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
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
 * 货主管理联系人
 */
public class ContactMrgActivity extends MyActivity {
    /**
     * Built from the runtime class name and used as the tag for every log call in this class.
     */
    private final String TAG = ContactMrgActivity.this.getClass().getName();
    private List<ContactEntity> contactList;
    private ListView contactListview;
    private ContactsDelAdapter adapter;
    private CheckBox allBox;
    private Button btn_delete;
    private LinearLayout ll_ok;
    private ImageView iv_ok;
    private FilletDialog dialog;

    @Override
    public void onCreate() {
        // Any exception in this setup is only logged, so the activity keeps running with whatever
        // steps came before the failure.
        try {
            setContentView(R.layout.activity_contactmrg);
            //禁止虚拟键盘自动弹出
            Window window = getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
            iv_ok = (ImageView) findViewById(R.id.iv_ok);
            ll_ok.setVisibility(View.VISIBLE);
            // The shared header button is turned into an add button by giving it the add icon.
            iv_ok.setImageResource(R.mipmap.ic_add);
            ll_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ContactMrgActivity.this, ContactAddActivity.class);
                    startActivity(intent);
                }
            });
        }catch (Exception ex)
        {
            Log.e(TAG,ex.getMessage());
        }
    }

    @Override
    protected void onResume() {
        // Same clear-then-refetch as the history screen; contactList must already have been
        // created by initModule.
        contactList.clear();
        getContactsData();
        super.onResume();
    }

    @Override
    public void initModule() {
        setBackButton();
        setMyTitle("管理联系人");
        contactList = new ArrayList<>();
        btn_delete = (Button) findViewById(R.id.btn_delete);
        // Both the delete button and the select-all box send their clicks to this class's onClick
        // switch.
        btn_delete.setOnClickListener(this);
        contactListview = (ListView) findViewById(R.id.lv_constactmrg);
        adapter = new ContactsDelAdapter(this, contactList);
        contactListview.setAdapter(adapter);
        allBox = (CheckBox) findViewById(R.id.contact_del_all_box);
        allBox.setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    @Override
    public void setSpecialListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_del_all_box: {
                // The box's new state is copied onto every entity, and then one notify redraws all
                // rows. Ticking rows one by one never updates this box.
                if (allBox.isChecked()) {
                    for (int i = 0; i < contactList.size(); i++) {
                        contactList.get(i).setIsChecked(true);
                    }

                } else {
                    for (int i = 0; i < contactList.size(); i++) {
                        contactList.get(i).setIsChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            }
            case R.id.btn_delete: {
                deleteSelected();
                break;
            }

            default: {
                break;
            }

        }
        // After the local handling, every click is also passed on to the base class.
        super.onClick(v);
    }

    /**
     * 获取选中的Id去删除（网上和本地删除）
     */
    private void deleteSelected() {
        // The index steps back after each removal so the next item, which has shifted into slot i,
        // is not skipped. Example: [A✓, B✓, C]: at i=0, A is removed and i becomes -1, then 0; B
        // now sits at 0 and is removed the same way; C is unticked and kept.
        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).getIsChecked()) {
                String id = contactList.get(i).getId();
                // The request runs in the background, and the row is removed here whatever the
                // server later answers.
                delContacts(id);
                contactList.remove(i);
                i--;
            }

        }
        // Cleared because every row left in the list is now unticked.
        allBox.setChecked(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * 从网上获取所有历史联系人
     */
    public void getContactsData() {
        if (dialog==null)
        {
            dialog= Mdialog.createFilletDialog(this);
        }else {
            dialog.show();
        }
        String url = "https://www.server.example/api/contacts/contactsList.json";
        SharedPreferences sp = getSharedPreferences("accountImf", Context.MODE_PRIVATE);
        // An empty string is posted when no id is stored.
        String userId = sp.getString("id", "");
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        // Writes the user id being queried to the log.
        Log.i(TAG, userId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                try {
                    JSONObject jsonobject = new JSONObject(responseString);
                    boolean success = jsonobject.getBoolean("success");
                    if (success) {
                        JSONArray ja = jsonobject.getJSONArray("data");

                        // Unlike the history screen, setConstactPosition is never called here,
                        // because management rows show only name, phone and address.
                        for (int i = 0; i < ja.length(); i++) {
                            ContactEntity contactEntity = new ContactEntity();
                            JSONObject jo = ja.getJSONObject(i);
                            String id = jo.getString("id");
                            String contactName = jo.getString("contactName");
                            String contactAddr = jo.getString("contactAddr");
                            String contactMobile = jo.getString("contactMobile");
                            contactEntity.setId(id);
                            contactEntity.setContactName(contactName);
                            contactEntity.setContactAddr(contactAddr);
                            contactEntity.setContactMobile(contactMobile);
                            contactEntity.setIsChecked(false);
                            contactList.add(contactEntity);

                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // When the server reports failure, its "message" is shown and the list
                        // stays empty.
                        Utils.showShortToast(getApplicationContext(), jsonobject.getString("message"));
                    }
                } catch (JSONException e) {
                    Utils.showDataErrorToast(getApplicationContext());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Utils.showNetErrorToast(getApplicationContext());
            }
        });
    }

    /**
     * 删除选中的联系人（网上）
     *
     * @param id 联系人id
     */
    public void delContacts(String id) {
        // Deletes exactly one contact by id; deleteSelected calls this once for each ticked row.
        String url = "https://www.server.example/api/contacts/contactsDel.json";
        RequestParams params = new RequestParams();
        params.put("id", id);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    JSONObject jsonobject = new JSONObject(responseString);
                    boolean success = jsonobject.getBoolean("success");
                    // Only a failure is reported; a successful delete is silent because the row
                    // has already left the list.
                    if (!success) {
                        Utils.showShortToast(getApplicationContext(), jsonobject.getString("message"));

                    }
                } catch (JSONException e) {
                    Utils.showDataErrorToast(getApplicationContext());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                // On a network failure a toast is shown, but the row stays removed from the local
                // list until the next refetch.
                Utils.showNetErrorToast(getApplicationContext());
            }
        });
    }


}
