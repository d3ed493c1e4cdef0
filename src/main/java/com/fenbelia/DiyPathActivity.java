package com.fenbelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SubmitTask;
import com.fenbelia.utils.SystemUtil;

import java.util.Map;


/**
 * 定制路线：选起点、终点（SetWorkLine）和发车时间，提交为新的定制线路
 */
public class DiyPathActivity extends Activity implements View.OnClickListener {

	private TextView mStartText, mEndText, mTimeText;
	private Button mCommit;
	/** SetWorkLine 返回的地址：名称、经度、纬度、城市 */
	private String[] mStart = new String[4], mEnd = new String[4];
	private NumberPicker nph, npmin;
	private AlertDialog mTimeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_path);
		((TextView) findViewById(R.id.title_muddle_text)).setText("定制路线");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.start_layout).setOnClickListener(this);
		findViewById(R.id.end_layout).setOnClickListener(this);
		findViewById(R.id.time_layout).setOnClickListener(this);
		mStartText = (TextView) findViewById(R.id.tv_start_position);
		mEndText = (TextView) findViewById(R.id.tv_end_position);
		mTimeText = (TextView) findViewById(R.id.tv_start_time);
		mCommit = (Button) findViewById(R.id.btn_commit);
		mCommit.setOnClickListener(this);

		View timeView = getLayoutInflater().inflate(R.layout.diy_set_time, null);
		nph = (NumberPicker) timeView.findViewById(R.id.nph);
		nph.setMinValue(0);
		nph.setMaxValue(23);
		nph.setValue(8);
		// 分钟按 5 分钟一档，取值是档位下标
		npmin = (NumberPicker) timeView.findViewById(R.id.npmin);
		npmin.setMinValue(0);
		npmin.setMaxValue(11);
		npmin.setDisplayedValues(new String[] { "00", "05", "10", "15", "20",
				"25", "30", "35", "40", "45", "50", "55" });
		timeView.findViewById(R.id.sure_starttime).setOnClickListener(this);
		mTimeDialog = new AlertDialog.Builder(this).setView(timeView).create();
	}

	private void pickAddress(String[] location, String addressType, int requestCode) {
		Intent intent = new Intent(this, SetWorkLine.class);
		intent.putExtra("location", location);
		intent.putExtra("addressType", addressType);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.start_layout:
			pickAddress(mStart, "1", 1);
			break;
		case R.id.end_layout:
			pickAddress(mEnd, "2", 2);
			break;
		case R.id.time_layout:
			mTimeDialog.show();
			break;
		case R.id.sure_starttime:
			mTimeText.setText(String.format("%02d:%02d", nph.getValue(), npmin.getValue() * 5));
			mTimeDialog.dismiss();
			break;
		case R.id.btn_commit:
			if (!StringUtil.isShow(mStart[0])) {
				SystemUtil.showToask(this, "请选择起点");
			} else if (!StringUtil.isShow(mEnd[0])) {
				SystemUtil.showToask(this, "请选择终点");
			} else if (mTimeText.getText().length() == 0) {
				SystemUtil.showToask(this, "请选择发车时间");
			} else if (SystemUtil.checkNetState(this)) {
				new SubmitTask(this, params(), "提交成功", mCommit).execute();
			} else {
				SystemUtil.showToask(this, "网络异常，请检查网络");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			String[] address = data.getStringArrayExtra("address");
			if (requestCode == 1) {
				mStart = address;
				mStartText.setText(address[0]);
			} else if (requestCode == 2) {
				mEnd = address;
				mEndText.setText(address[0]);
			}
		}
	}

	private Map<String, Object> params() {
		Map<String, Object> paramMap = SystemUtil.getBaseMap();
		// 先编码（getUrl 不再编码已编码的值）
		paramMap.put("startAddress", SystemUtil.encode(mStart[0]));
		paramMap.put("endAddress", SystemUtil.encode(mEnd[0]));
		paramMap.put("startTime", mTimeText.getText().toString());
		paramMap.put("sysMethod", "api.app.bus.customeline.addCustomeLine");
		return paramMap;
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "定制路线");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "定制路线");
		super.onResume();
	}
}
