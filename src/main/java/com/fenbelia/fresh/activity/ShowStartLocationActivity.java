/*
 * Shows where to board one bus turn: it requests the turn's details by turnId, then fills in the
 * address, plate and departure text and centres the Baidu map on the boarding point with a marker.
 * The reply is parsed on a worker thread into turnInfo and shown through mHandler. The activity's
 * lifecycle callbacks are forwarded to the MapView.
 */
package com.fenbelia.fresh.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.fenbelia.R;
import com.fenbelia.fresh.base.SessionActivity;
import com.fenbelia.fresh.parse.ResponseMessage;
import com.fenbelia.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * 上车地点：班次的上车地址、时间和地图上的位置
 */
public class ShowStartLocationActivity extends SessionActivity {

	private static final int GET_TURN = 1;

	private int turnId;
	private JSONObject turnInfo;
	private TextView tvAddress, tvTime, tvCarNo;
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_start_location);
		initProcedure();
	}

	@Override
	public void initParam() {
		// 0 when the caller passes no turnId.
		turnId = getIntent().getIntExtra("turnId", 0);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title_muddle_text)).setText("上车地点");
		tvAddress = (TextView) findViewById(R.id.start_location_textview);
		tvTime = (TextView) findViewById(R.id.start_time_textview);
		tvCarNo = (TextView) findViewById(R.id.text_car_number);
		mapView = (MapView) findViewById(R.id.map);
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void initValue() {
		showLoadingDialog();
		send(GET_TURN);
	}

	@Override
	protected void send(int requestCode) {
		Map<String, Object> m = getBaseParams();
		m.put("turnId", turnId);
		m.put("sysMethod", "api.app.bus.getTurnInfo");
		post(m, requestCode);
	}

	@Override
	public void onCallBackFromThread(String result, final int requestCode) {
		final ResponseMessage resp = new ResponseMessage() {
			@Override
			protected void parseBody(JSONObject obj) {
				// Kept as the raw JSON object; showTurn reads its fields by key.
				turnInfo = (JSONObject) obj.get("turnInfo");
			}
		};
		resp.parse(result);
		if (resent(resp, requestCode)) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				closeLoadingDialog();
				// A reply that lacks turnInfo is also treated as an error.
				if (resp.isSuccess() && turnInfo != null) {
					showTurn();
				} else {
					showError(resp, "服务不可用");
				}
			}
		});
	}

	private void showTurn() {
		// String.valueOf turns a missing key into the text null rather than failing.
		tvAddress.setText(String.valueOf(turnInfo.get("startAddress")));
		tvCarNo.setText(String.valueOf(turnInfo.get("carNo")));
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String time = "";
		if (StringUtil.isShow(String.valueOf(turnInfo.get("startTime")))) {
			// startTime and readyTime are millisecond values, formatted as HH:mm in the device
			// time zone.
			time = sdf.format(new Date(Long.parseLong(turnInfo.get("startTime").toString()))) + " 发车";
		}
		if (StringUtil.isShow(String.valueOf(turnInfo.get("readyTime")))) {
			// Appended to the departure text; when there is no startTime, the text starts with
			// this part.
			time += "，请于" + sdf.format(new Date(Long.parseLong(turnInfo.get("readyTime").toString()))) + "前到达";
		}
		tvTime.setText(time);
		// startLat and startLon must be present and numeric; the map is centred there at zoom 16,
		// and the start marker is placed on the same point.
		LatLng point = new LatLng(Double.parseDouble(turnInfo.get("startLat").toString()),
				Double.parseDouble(turnInfo.get("startLon").toString()));
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().target(point).zoom(16).build()));
		mapView.getMap().addOverlay(BitmapDescriptorFactory.fromResource(R.drawable.icon_qidian), point);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Baidu MapView needs the activity's resume, pause and destroy calls forwarded to it.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}
}
