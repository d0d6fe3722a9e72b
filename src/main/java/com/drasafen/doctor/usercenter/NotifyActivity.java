/*
 * Shows a notification list screen: onCreate sets the layout and title, fills notices with two
 * fixed entries, then binds a NotifyAdapter to the list view. The adapter reads the notices list
 * for its row count and items, and it reuses recycled row views. Row content is set only by
 * toggling the order block and the push text according to position.
 */
package com.drasafen.doctor.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasafen.doctor.BaseActivity;
import com.drasafen.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class NotifyActivity extends BaseActivity {
	
	private ListView listView;
	private NotifyAdapter adapter; 
	/**
	 * Backing rows for the adapter; its size is the row count, so it must be filled before the
	 * list view asks for rows.
	 */
	private List notices;
	
	private void initData(){
		notices=new ArrayList();
		notices.add("new");
		notices.add("old");
	}
	
	private void initViews(){
		listView=(ListView) findViewById(R.id.lv_notify);
		adapter=new NotifyAdapter();
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notify);
		titleText.setText(R.string.notify);
		// initData runs before initViews because setting the adapter lets the list call getCount,
		// which reads notices.
		initData();
		initViews();
	}
	
	
	private class NotifyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return notices.size();
		}

		@Override
		public Object getItem(int position) {
			return notices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Inflated without a parent, so the row's root layout parameters from notify_item
				// are not applied against the list.
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.notify_item, null);
			}
			TextView time = (TextView) convertView.findViewById(R.id.tv_notify_time);
			TextView push = (TextView) convertView.findViewById(R.id.tv_notify_push);
			LinearLayout order = (LinearLayout) convertView.findViewById(R.id.ll_order);
			TextView title = (TextView) convertView.findViewById(R.id.tv_notify_title);
			TextView content = (TextView) convertView.findViewById(R.id.tv_notify_content);
			// Position 1 hides the order block and shows the push text; every other row shows the
			// order block, whatever a recycled view had.
			if(position==1){
				order.setVisibility(View.GONE);
				push.setVisibility(View.VISIBLE);
			} else {
				order.setVisibility(View.VISIBLE);
				push.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
}
