/*
 * Binds each ContactEntity to a row showing name, phone, address and a checkbox, and reuses row
 * views through a ViewHolder. The list is the same one the owning activity fills and edits, so the
 * activity calls notifyDataSetChanged after changing it. Tapping a row's checkbox flips that
 * entity's isChecked flag, which the activity later reads to decide which contacts to delete.
 */
package com.zh.woju.activity.deliver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zh.woju.R;
import com.zh.woju.entities.ContactEntity;

import java.util.List;

/**
 * 管理联系人列表适配器
 */
public class ContactsDelAdapter extends BaseAdapter {
    private Context context;
    private List<ContactEntity> contactList;

    public ContactsDelAdapter(Context context, List<ContactEntity> contactList) {
        this.context = context;
        this.contactList = contactList;
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.contactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id, so ids shift whenever earlier rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when nothing is being recycled; its four views are cached in
        // the tag so recycled rows skip the findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_contacts_del, null);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.listitem_contacts_del_name_text);
            viewHolder.phoneText = (TextView) convertView.findViewById(R.id.listitem_contacts_del_phone_text);
            viewHolder.addrText = (TextView) convertView.findViewById(R.id.listitem_contacts_del_addr_text);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.listitem_contacts_del_box);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ContactEntity contactEntity = contactList.get(position);
        viewHolder.nameText.setText(contactEntity.getContactName());
        viewHolder.phoneText.setText(contactEntity.getContactMobile());
        viewHolder.addrText.setText(contactEntity.getContactAddr());
        // The tick always comes from the entity, so a recycled row does not keep the previous
        // item's state.
        viewHolder.checkBox.setChecked(contactEntity.getIsChecked());
        //监听改变
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is inverted, true to false and false to true, and the list is redrawn
                // so the box matches it.
                boolean selected = contactEntity.getIsChecked();
                if (selected) {
                    contactEntity.setIsChecked(false);
                    notifyDataSetChanged();
                } else {
                    contactEntity.setIsChecked(true);
                    notifyDataSetChanged();
                }
            }
        });


        return convertView;
    }

    /**
     * Caches the four child views of one inflated row.
     */
    public class ViewHolder {
        private TextView nameText;
        private TextView phoneText;
        private TextView addrText;
        private CheckBox checkBox;

    }
}
