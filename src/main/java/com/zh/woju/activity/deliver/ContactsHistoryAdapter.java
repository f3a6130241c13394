/*
 * Feeds a list view with one row per contact in a caller-supplied list, showing the name, mobile
 * number and address. Rows are inflated once and then recycled. The three text views are looked up
 * on first inflation and cached in a holder stored as the row's tag. They are reused whenever the
 * list passes that row back.
 */
package com.zh.woju.activity.deliver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zh.woju.R;
import com.zh.woju.entities.ContactEntity;

import java.util.List;

/**
 * 历史联系人列表适配器
 */
public class ContactsHistoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied. After the owner changes it, it must call notifyDataSetChanged
     * for the list to redraw.
     */
    private List<ContactEntity> contactList;

    public ContactsHistoryAdapter(Context context, List<ContactEntity> contactList) {
        this.context = context;
        this.contactList = contactList;
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_contact_history, null);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.phoneText = (TextView) convertView.findViewById(R.id.tv_tell);
            viewHolder.addrText = (TextView) convertView.findViewById(R.id.tv_addr);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ContactEntity contactEntity = contactList.get(position);
        viewHolder.nameText.setText(contactEntity.getContactName());
        viewHolder.phoneText.setText(contactEntity.getContactMobile());
        viewHolder.addrText.setText(contactEntity.getContactAddr());
        return convertView;
    }

    public class ViewHolder {
        private TextView nameText;
        private TextView phoneText;
        private TextView addrText;
    }
}
