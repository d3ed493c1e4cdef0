/*
 * Shows a titled list of bus orders in a ListView that has an inflated header row and is backed by
 * a BusOrderAdapter. The list starts empty and nothing here fills it. Tapping any row, header
 * included, opens OrderDetailsActivity with no extras, so the detail screen is not told which
 * order was chosen.
 */
package com.fenbelia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelia.adapter.BusOrderAdapter;
import com.fenbelia.entity.BusOrderInfo;

import java.util.ArrayList;
import java.util.List;

public class BusOrderActivity extends FragmentActivity {

	private View title;
	private ListView lvList;
	private List<BusOrderInfo> datas;
	private BusOrderAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_order);
		initView();
	}

	private void initView() {
		
		lvList = (ListView) findViewById(R.id.lv_list);
		
		title = findViewById(R.id.titlebar);
		TextView text = (TextView) title.findViewById(R.id.title_muddle_text);
		text.setText("班车订单");
		
		// The header is added before setAdapter, which older Android versions require for header
		// views. It also shifts every click position by one relative to datas.
		lvList.addHeaderView(LayoutInflater.from(this).inflate(R.layout.view_layout_bus_order_list_header, null));
		
		datas = new ArrayList<BusOrderInfo>();
		adapter = new BusOrderAdapter(this,datas);
		
		lvList.setAdapter(adapter);
		
		lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BusOrderActivity.this, OrderDetailsActivity.class);
				startActivity(intent);
			}

		});
	}
	
}
