/*
 * A screen for publishing a trip. The user picks the start and end places in SetWorkLine, and the
 * results come back through onActivityResult under request codes 2 and 3. The user also opens a
 * departure-time popup, sets the seat count (drivers only, role 1) and enters a price. The release
 * button runs putTrip, which checks the fields, builds a signed parameter map and starts
 * publishTrip. That task posts the request, signs in again and retries once on code 21, then saves
 * the trip id and coordinates under userId-prefixed preference keys and opens MatchTripActivity.
 * The coordinate and city fields are shared by the constructor, onActivityResult, putTrip and the
 * task.
 */
package com.fenbelia.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelia.MatchTripActivity;
import com.fenbelia.R;
import com.fenbelia.SetWorkLine;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" })
public class ReleaseFragment extends Fragment implements OnClickListener {

	private View contentView, loadingLayout, mTranstantLayout, mStartLayout,
			mEndLayout, mStartTimeLayout, mSeatLayout;
	private SharedPreferences sp;
	private TextView mStartTextView, mEndTextView, mStartTimeTextView,
			mSeatTextView;
	private Button mReloadBtn, mReleaseBtn;
	private ProgressBar progressBar;
	// Role 1 shows the seat layout and adds seatNum to the request; any other value leaves both
	// out.
	private int mRole = 0;
	private int mYear = 1980;
	private int mMonth = 0;
	private int mDay = 1;
	// Start and end city codes are sent as startLocation.city, endLocation.city and city, and stay
	// at this default until a place is chosen.
	private String startCity = "010";
	private String endCity = "010";
	// location[0] = address ; location[1] = longitude ; location[2] =
	// latitude ; location[3] = city;
	private String[] location = new String[4];
	private int mHourOfDay, mMinute, thisYear;
	// maxSeatNum caps the add button. price stays "0" unless the price box is non-empty when the
	// request is built, and it keeps the last value sent after that.
	private String startLat, startLon, endLat, endLon, maxSeatNum = "5",
			price = "0";
	private ImageView mAddSeat, mPlusSeat;
	View popView;
	PopupWindow popWindow;
	private ProgressDialog dialog;
	private EditText mPriceEdit;
	// Sent unchanged as startTime in both the first request and the retry; the space between the
	// date and the time is written as the escape %20.
	private String mStartTime = "2014-11-12" + "%20" + "18:30:00";

	// With this constructor mRole stays 0 and location is an array of four null slots.
	public ReleaseFragment() {
	}

	@SuppressLint("ValidFragment")
	public ReleaseFragment(int role, String[] locations) {
		mRole = role;
		location = locations;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the fragment's container adds the returned view.
		contentView = inflater.inflate(R.layout.release_msg_layout, null);
		// Any exception here is printed and the partly wired view is still returned, so later
		// clicks may find null fields.
		try {
			// loading显示布局
			loadingLayout = contentView.findViewById(R.id.release_loading_layout);
			/*
			 * 透明设置页面
			 */
			mTranstantLayout = contentView.findViewById(R.id.release_transtantbg_layout);
			mTranstantLayout.setOnClickListener(this);
			/*
			 * 起点布局
			 */
			mStartLayout = contentView.findViewById(R.id.release_start_layout);
			/*
			 * 终点布局
			 */
			mEndLayout = contentView.findViewById(R.id.release_end_layout);
			mStartLayout.setOnClickListener(this);
			mEndLayout.setOnClickListener(this);
			/*
			 * 设置起点
			 */
			mStartTextView = (TextView) contentView.findViewById(R.id.release_start_location_textview);
			/*
			 * 设置终点
			 */
			mEndTextView = (TextView) contentView.findViewById(R.id.release_end_location_textview);
			progressBar = (ProgressBar) contentView.findViewById(R.id.loading_progress);
			/*
			 * 重新加载按钮
			 */
			mReloadBtn = (Button) contentView.findViewById(R.id.reload_button);
			mReloadBtn.setOnClickListener(this);
			/*
			 * 出发时间
			 */
			mStartTimeTextView = (TextView) contentView.findViewById(R.id.release_starttime_textview);
			mStartTimeLayout = contentView.findViewById(R.id.release_starttime_layout);
			mStartTimeLayout.setOnClickListener(this);
			/*
			 * 座位布局
			 */
			mSeatLayout = contentView.findViewById(R.id.release_seat_layout);
			/*
			 * 司机显示座位布局
			 */
			if (mRole == 1) {
				// Only drivers see the seat controls; for other roles the layout keeps its
				// declared visibility.
				mSeatLayout.setVisibility(View.VISIBLE);
			}
			mSeatTextView = (TextView) contentView.findViewById(R.id.release_seat_textview);
			mPlusSeat = (ImageView) contentView.findViewById(R.id.plus_seatnum);
			mPlusSeat.setOnClickListener(this);
			mAddSeat = (ImageView) contentView.findViewById(R.id.add_seatnum);
			mAddSeat.setOnClickListener(this);
			
			
			
			/*
			 * 价格
			 */
			mPriceEdit = (EditText) contentView.findViewById(R.id.release_price_edittext);
			/*
			 * 发布按钮
			 */
			mReleaseBtn = (Button) contentView.findViewById(R.id.release_btn);
			mReleaseBtn.setOnClickListener(this);
			// Preferences supply sessionId and userId to the request and to the success handler.
			sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Prefills the start from the constructor array: slot 1 is longitude and slot 2 is
			// latitude, so they go to startLon and startLat.
			if (StringUtil.isShow(location[0])) {
				mStartTextView.setText(location[0]);
				startLat = location[2];
				startLon = location[1];
				startCity = location[3];
			}
			// Built here so that a click on the start-time row can show it at once.
			initPopwindow();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {

		} finally {
			System.gc();
		}
		return contentView;
	}
	/*
	 * 设置时间浮窗初始化设置
	 */
	private void initPopwindow() {
		// The popup is created non-focusable, so an outside tap does not close it; the transparent
		// layer opened with it closes it through onClick.
		popView = getActivity().getLayoutInflater().inflate(
				R.layout.activity_set_time, null);
		NumberPicker npy = (NumberPicker) popView.findViewById(R.id.npy);
		NumberPicker npm = (NumberPicker) popView.findViewById(R.id.npm);
		NumberPicker npd = (NumberPicker) popView.findViewById(R.id.npd);
		NumberPicker nph = (NumberPicker) popView.findViewById(R.id.nph);
		NumberPicker npmin = (NumberPicker) popView.findViewById(R.id.npmin);
		popWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		popWindow.setAnimationStyle(R.style.usericonPopupAnimation);
		
	}
	/*
	 * 网络状态检查
	 */
	private void taskInit() {
		// network
		if (!SystemUtil.checkNetState(getActivity())) {
			// Runs only when there is no network; it swaps the spinner for the reload button so
			// the user can retry.
			loadingLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(getActivity(), "网络异常,请检查网络");
		}
	}

	// Checks the start, the end and the time in that order, and shows the toast for the first one
	// missing. A field counts as missing when it still shows the "未设置" placeholder or fails
	// StringUtil.isShow.
	private void putTrip() {
		// validate parameters
		if (!"未设置".equals((String) mStartTextView.getText()) && StringUtil.isShow((String) mStartTextView.getText())) {
			if (!"未设置".equals((String) mEndTextView.getText()) && StringUtil.isShow((String) mEndTextView.getText())) {
				if (!"未设置".equals((String) mStartTimeTextView.getText()) && StringUtil.isShow((String) mStartTimeTextView.getText())) {
					if (SystemUtil.checkNetState(getActivity())) {
						// protect button
						mReleaseBtn.setEnabled(false);
						dialog = new ProgressDialog(getActivity());
						dialog.setMessage("发布中...");
						dialog.show();
						// sysMethod is set first and sysSign last, so the signature covers every
						// other entry; a parameter added after signing would not be covered.
						Map<String, Object> paramMap = SystemUtil.getBaseMap();
						paramMap.put("sysMethod", "api.app.trip.publishTrip");
						paramMap.put("publisherRole", mRole);
						if (mRole == 1)
							paramMap.put("seatNum", mSeatTextView.getText()
									.toString());
						// Addresses go through SystemUtil.encode, while coordinates and city codes
						// are sent as they are.
						paramMap.put("startLocation.address", SystemUtil
								.encode(mStartTextView.getText().toString()
										.trim()));
						paramMap.put("startLocation.longitude", startLon);
						paramMap.put("startLocation.latitude", startLat);
						paramMap.put("startLocation.latitude", startLat);
						paramMap.put("startLocation.city", startCity);
						paramMap.put("endLocation.address", SystemUtil
								.encode(mEndTextView.getText().toString().trim()));
						paramMap.put("endLocation.longitude", endLon);
						paramMap.put("endLocation.latitude", endLat);
						paramMap.put("endLocation.city", endCity);
						paramMap.put("city", startCity);
						if (StringUtil.isShow(mPriceEdit.getText().toString())) {
							price = mPriceEdit.getText().toString();
						}
						paramMap.put("price", price);
						paramMap.put("startTime", mStartTime);
						paramMap.put("tripType", "1");
						// Falls back to an empty session id when none is stored.
						paramMap.put("sysSid", sp.getString("sessionId", ""));
						paramMap.put("sysSign", OSPSignUtil.sign(paramMap,
								"YOUR_OSP_SIGN_SECRET"));
						// The parameters travel inside the URL built by getUrl; the task posts it
						// with no body.
						new publishTrip().execute(SystemUtil.getUrl(paramMap));
					} else {
						SystemUtil.showToask(getActivity(), "网络异常，请检查网络");
					}
				} else {
					Toast.makeText(getActivity(), "请设置出发时间", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(getActivity(), "请设置终点", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(getActivity(), "请设置起点", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_button:
			// Shows the spinner again and rechecks the network; when the network is back nothing
			// else resets the layout here.
			progressBar.setVisibility(View.VISIBLE);
			mReloadBtn.setVisibility(View.GONE);
			taskInit();
			break;
		case R.id.release_start_layout:
			Intent intentStart = new Intent();
			intentStart.setClass(getActivity(), SetWorkLine.class);
			// Loads the current start into the shared array so that SetWorkLine opens with it;
			// request code 2 is matched in onActivityResult.
			location[0] = mStartTextView.getText().toString().trim();
			location[1] = startLon;
			location[2] = startLat;
			location[3] = startCity;
			intentStart.putExtra("location", location);
			intentStart.putExtra("addressType", "1");
			startActivityForResult(intentStart, 2);
			break;
		case R.id.release_end_layout:
			Intent intentEnd = new Intent();
			intentEnd.setClass(getActivity(), SetWorkLine.class);
			// Same as the start, but with the end values, addressType "2" and request code 3.
			location[0] = mEndTextView.getText().toString().trim();
			location[1] = endLon;
			location[2] = endLat;
			location[3] = endCity;
			intentEnd.putExtra("location", location);
			intentEnd.putExtra("addressType", "2");
			startActivityForResult(intentEnd, 3);
			break;
		case R.id.release_starttime_layout:
			// The transparent layer goes up together with the popup so that a tap on it can close
			// both.
			mTranstantLayout.setVisibility(View.VISIBLE);
			popWindow.showAtLocation(mStartTimeLayout, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.plus_seatnum:
			// At 1 the decrement is refused; otherwise, for example, "3" becomes "2". Text that is
			// not a number makes Integer.valueOf throw.
			if (Integer.valueOf(mSeatTextView.getText().toString()) == 1) {
				SystemUtil.showToask(getActivity(), "座位数不能小于1");
			} else {
				mSeatTextView
						.setText(Integer.valueOf(mSeatTextView.getText()
								.toString()) <= 1 ? "1"
								: (Integer.valueOf(mSeatTextView.getText()
								.toString()) - 1) + "");
			}
			break;
		case R.id.add_seatnum:
			// With maxSeatNum "5", a count of 5 is refused and a count of 4 becomes "5".
			if (Integer.valueOf(mSeatTextView.getText().toString()) >= Integer
					.valueOf(maxSeatNum)) {
				SystemUtil.showToask(getActivity(), "亲，咱可不是大巴车啊～没座位啦！");
			} else {
				mSeatTextView
						.setText(Integer.valueOf(mSeatTextView.getText()
								.toString()) > Integer.valueOf(maxSeatNum) ? maxSeatNum
								: (Integer.valueOf(mSeatTextView.getText()
								.toString()) + 1) + "");
			}
			break;
			
		case R.id.release_btn:
			putTrip();
			break;
		case R.id.release_transtantbg_layout:
			mTranstantLayout.setVisibility(View.GONE);
			popWindow.dismiss();
			break;
		}
	}
	/*
	 * 定位结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resultCode of -1 is Activity.RESULT_OK. The returned "address" array has the same slot
		// order as location, and an empty address keeps the previous choice.
		switch (requestCode) {
		case 2:
			if (resultCode == -1) {
				String[] startAddress = data.getStringArrayExtra("address");
				if (StringUtil.isShow(startAddress[0])) {
					mStartTextView.setText(startAddress[0]);
					startLat = startAddress[2];
					startLon = startAddress[1];
					startCity = startAddress[3];
				}
			}
			break;
		case 3:
			if (resultCode == -1) {
				String[] endAddress = data.getStringArrayExtra("address");
				if (StringUtil.isShow(endAddress[0])) {
					mEndTextView.setText(endAddress[0]);
					endLat = endAddress[2];
					endLon = endAddress[1];
					endCity = endAddress[3];
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/*
	 * 网络请求保存数据
	 */
	private class publishTrip extends AsyncTask<String, Integer, String> {
		/**
		 * Runs on a background thread and returns either the response body or a bare error code
		 * string.
		 */
		@Override
		protected String doInBackground(String... url) {
			// Stays empty if the status is not 200; parsing "" then throws, so the task returns
			// "", which onPostExecute reports as an unavailable service when doErrorCode does not
			// handle it.
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httpPost = new HttpPost(url[0]);
				HttpResponse httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject error = new JSONObject(result);
					// A body with a code field is handled here: "21" leads to a new sign-in and
					// one rebuilt request, and any other code replaces result with just that code
					// for doErrorCode.
					if (!error.isNull("code")) {
						// code 21: session expired, check in again and retry once
						if ("21".equals(error.getString("code"))) {
							// sessionId is read from preferences again after checkin, so the retry
							// uses any new session stored there.
							SystemUtil.checkin(getActivity());
							Map<String, Object> paramsMap = SystemUtil
									.getBaseMap();
							paramsMap.put("publisherRole", mRole);
							if (mRole == 1)
								paramsMap.put("seatNum", mSeatTextView
										.getText().toString());
							paramsMap.put("startLocation.address", SystemUtil
									.encode(mStartTextView.getText().toString()
											.trim()));
							paramsMap.put("startLocation.longitude", startLon);
							paramsMap.put("startLocation.latitude", startLat);
							paramsMap.put("startLocation.latitude", startLat);
							paramsMap.put("startLocation.city", startCity);
							paramsMap.put("endLocation.address", SystemUtil
									.encode(mEndTextView.getText().toString()
											.trim()));
							paramsMap.put("endLocation.longitude", endLon);
							paramsMap.put("endLocation.latitude", endLat);
							paramsMap.put("endLocation.city", endCity);
							paramsMap.put("city", startCity);
							if (StringUtil.isShow(mPriceEdit.getText()
									.toString())) {
								price = mPriceEdit.getText().toString();
							}
							paramsMap.put("price", price);
							paramsMap.put("startTime", mStartTime);
							paramsMap.put("tripType", "1");
							paramsMap.put("sysSid",
									sp.getString("sessionId", ""));
							paramsMap.put("sysMethod",
									"api.app.trip.publishTrip");
							// The retry map is signed again after all its entries are in place,
							// with sysMethod added just before signing.
							paramsMap.put("sysSign", OSPSignUtil.sign(
									paramsMap, "YOUR_OSP_SIGN_SECRET"));
							HttpPost retryPost = new HttpPost(SystemUtil
									.getUrl(paramsMap));
							// Only one retry is made; its body is returned without checking its
							// code.
							httpResp = httpClient.execute(retryPost);
							if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								result = EntityUtils.toString(
										httpResp.getEntity(), "UTF-8");
							}
						} else {
							result = error.getString("code");
						}
					}
				}
			} catch (Exception e) {
				// An exception keeps whatever result held at that point, for example the first
				// body if the retry fails.
				e.printStackTrace();
			} finally {
				// Releases the client's connections on every path, including after errors.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			try {
				// enable button
				mReleaseBtn.setEnabled(true);
				dialog.cancel();
				// When doErrorCode returns true it has dealt with the result; otherwise the result
				// is parsed as a publish response.
				if (!SystemUtil.doErrorCode(getActivity(), result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						// A response with success false shows nothing and stays on this screen.
						boolean successful = jo.getBoolean("success");
						if (successful) {
							Toast.makeText(getActivity(), "发布成功",
									Toast.LENGTH_SHORT).show();
							Editor ed = sp.edit();
							// Keys are prefixed with the stored int userId, or 0 if there is none;
							// userId 42 gives "42tripId", "42startLon" and so on.
							ed.putString(sp.getInt("userId", 0) + "tripId", jo.getString("tripId"));
							ed.putString(sp.getInt("userId", 0) + "startLon", startLon);
							ed.putString(sp.getInt("userId", 0) + "startLat", startLat);
							ed.putString(sp.getInt("userId", 0) + "endLon", endLon);
							ed.putString(sp.getInt("userId", 0) + "endLat", endLat);
							ed.commit();
							// Opens the matching screen with type "1" and the new trip id.
							Intent driverTrip = new Intent(getActivity(), MatchTripActivity.class);
							driverTrip.putExtra("type", "1");
							driverTrip.putExtra("tripId", jo.getString("tripId"));
							startActivity(driverTrip);
						}
					} else {
						Toast.makeText(getActivity(), "服务不可用",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// Covers a missing success or tripId field and JSON that is not valid.
				SystemUtil.showToask(getActivity(), "数据解析异常");
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
}
