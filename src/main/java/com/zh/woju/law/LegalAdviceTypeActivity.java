/*
 * Lists the consultation types from Mconfig.legalTypeList(). Tapping one returns its list position
 * as "k" and its label as "v" with RESULT_OK, then finishes. The caller converts "k" into a server
 * code, so the order of this list determines which code each label maps to.
 */
package com.zh.woju.law;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zh.woju.R;
import com.zh.woju.pub.Mconfig;
import com.zh.woju.pub.extendsclass.MyActivity;

import java.util.List;

public class LegalAdviceTypeActivity extends MyActivity {
	private ListView typeListview;
	private List<String> mTypeList;
	private typeAdapter adapter;
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_legal_advice_type);
		
		
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("咨询分类");
		mTypeList = Mconfig.legalTypeList();
		typeListview = (ListView) findViewById(R.id.legal_advice_type_listview);
		adapter = new typeAdapter(this, mTypeList);
		typeListview.setAdapter(adapter);
	}

	@Override
	public void initData() {
		
	}
	
	/**
	 * Adapter over the label list; each row shows one label in listitem_legal_advice_type.
	 */
	public class typeAdapter extends BaseAdapter{
		private List<String> typeList;
		LayoutInflater mInflater;
		
		public typeAdapter(Context context, List<String> typeList){
			this.typeList = typeList;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return typeList.size();
		}

		@Override
		public Object getItem(int position) {
			return typeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			// Inflates a new row on every call and never uses convertView, so rows are not
			// recycled.
			View view = mInflater.inflate(R.layout.listitem_legal_advice_type, null);
			TextView typeText = (TextView) view.findViewById(R.id.listitem_legal_advice_type);
			typeText.setText(typeList.get(position));
			return view;
		}

	}

	@Override
	public void setSpecialListener() {
		// Uses typeListview, which initModule assigns, so the listener can only be attached after
		// that.
		typeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent toBack = new Intent();
				toBack.putExtra("k", position);
				// mTypeList is the same list the adapter shows, so position indexes the label that
				// was tapped.
				toBack.putExtra("v", mTypeList.get(position));
				setResult(RESULT_OK, toBack);
				finish();
			}
		});
	}
}
