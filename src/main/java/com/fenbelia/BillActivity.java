/*
 * Shows a ticket for a ride line and, when one is passed, its return line. Both come as serialized
 * LineInfo objects in the SingleTurnInfo and BackTurnInfo intent extras. onCreate reads the
 * extras, initView binds the title bar, back button and the ten text views, and loadContent fills
 * them. The return block rl_back_line is made visible only when a return LineInfo is present.
 */
package com.fenbelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbelia.entity.LineInfo;

public class BillActivity extends Activity {
	private TextView tvTitle;
	private RelativeLayout rlHeader,rlBackLine;
	private Button btnBack;
	private TextView tvCarNum,tvStartPosition,tvEndPosition,tvStartTime,tvTimeLong;
	private TextView tvCarNumBack,tvStartPositionBack,tvEndPositionBack,tvStartTimeBack,tvTimeLongBack;
	/**
	 * Either field is null when its extra is absent, and loadContent checks each one separately.
	 */
	private LineInfo singleLineInfo,backLineInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		singleLineInfo=(LineInfo) getIntent().getSerializableExtra("SingleTurnInfo");
		backLineInfo=(LineInfo) getIntent().getSerializableExtra("BackTurnInfo");
		// initView must run first because loadContent writes into the views it binds.
		initView();
		loadContent();
	}

	private void initView() {
		rlHeader = (RelativeLayout)findViewById(R.id.title_layout);
		// The title and back button are looked up inside the header layout, not the whole window.
		tvTitle = (TextView)rlHeader.findViewById(R.id.title_muddle_text);
		tvTitle.setText("票据");
		rlBackLine=(RelativeLayout) findViewById(R.id.rl_back_line);
		btnBack = (Button)rlHeader.findViewById(R.id.back);
		btnBack.setBackgroundResource(R.drawable.btn_return);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvCarNum=(TextView) findViewById(R.id.tv_car_number);
		tvStartPosition=(TextView)findViewById(R.id.tv_start_position);
		tvEndPosition=(TextView)findViewById(R.id.tv_end_position);
		tvStartTime=(TextView)findViewById(R.id.tv_start_time);
		tvTimeLong=(TextView) findViewById(R.id.tv_time_long);
		tvCarNumBack=(TextView) findViewById(R.id.tv_car_number_back);
		tvStartPositionBack=(TextView)findViewById(R.id.tv_start_position_back);
		tvEndPositionBack=(TextView)findViewById(R.id.tv_end_position_back);
		tvStartTimeBack=(TextView)findViewById(R.id.tv_start_time_back);
		tvTimeLongBack=(TextView) findViewById(R.id.tv_time_long_back);
	}

	public void loadContent() {
		try {
			if (singleLineInfo!=null) {
				// Appending "" makes setText receive a String whatever type the getter returns. A
				// null value shows as the text "null".
				tvCarNum.setText(singleLineInfo.getCarNo()+"");
				tvStartPosition.setText(singleLineInfo.getStartAddress()+"");
				tvEndPosition.setText(singleLineInfo.getEndAddress()+"");
				tvStartTime.setText(singleLineInfo.getStartTime()+"");
				// For example, a time length of 25 shows as 约25分钟到.
				tvTimeLong.setText("约"+singleLineInfo.getTimeLong()+"分钟到");
			}
			if (backLineInfo!=null) {
				// The return block is made visible only here, when a return line exists.
				rlBackLine.setVisibility(View.VISIBLE);
				tvCarNumBack.setText(backLineInfo.getCarNo()+"");
				tvStartPositionBack.setText(backLineInfo.getStartAddress()+"");
				tvEndPositionBack.setText(backLineInfo.getEndAddress()+"");
				tvStartTimeBack.setText(backLineInfo.getStartTime()+"");
				tvTimeLongBack.setText("约"+backLineInfo.getTimeLong()+"分钟到");
			}
		} catch (Exception e) {
			// A failure part-way is only logged, so fields filled before it keep their text.
			e.printStackTrace();
		}

	}

	/**
	 * Always reports two rows. Each row inflates a fresh bus_item with its checkbox hidden, and
	 * convertView is not reused.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			// No data is attached to rows, so item lookups return null and every id is 0.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(BillActivity.this, R.layout.bus_item, null);
			view.findViewById(R.id.bus_checkbox).setVisibility(View.GONE);
			return view;
		}
	}
}
