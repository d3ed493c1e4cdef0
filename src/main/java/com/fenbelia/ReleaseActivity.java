/*
 * Provides the screen where a user publishes a trip as passenger or driver: the start and end
 * places, a departure time, a seat count and a price. Start and end places come back from
 * SetWorkLine through onActivityResult. The departure time comes from five chained NumberPickers
 * in a popup. Those pickers limit choices to a window from now to about three months ahead.
 * Choosing the driver role first checks the user's car record, from SharedPreferences or through
 * GetCarInfoTask. putTrip signs the parameter map, and publishTrip posts it, retries once after
 * re-login on code "21", stores the new trip id and opens RoadInfoActivity.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.Calendar;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Single activity that owns every view, picker and dialog of the publish screen; all clicks,
 * including those from the popup and the car dialog, go through the one onClick switch.
 */
public class ReleaseActivity extends Activity implements OnClickListener {

	/**
	 * Key handed to OSPSignUtil.sign each time a request map is signed, both for publishing and
	 * for fetching the car record.
	 */
	private static final String OSP_APP_SECRET = "YOUR_OSP_APP_SECRET";

	private Button mChengkeBtn;
	private Button mSijiBtn;

	private View mStartLayout;
	private View mEndLayout;

	private TextView mStartTextView;
	private TextView mEndTextView;

	/**
	 * Shared four-slot buffer: [0] address text, [1] longitude, [2] latitude, [3] city. It is
	 * first replaced by the array from the launching intent, then refilled before each SetWorkLine
	 * launch, and SetWorkLine results use the same slot order.
	 */
	private String[] location = new String[4];

	private ProgressDialog dialog;

	/**
	 * Id of the highlighted role button; onClick compares against it so a tap on the role already
	 * selected does nothing.
	 */
	private int mSelectId = R.id.release_role_chengke_button;

	// 乘客或车主
	private int mRole = 0; // 0 表示乘客 1表示车主

	/**
	 * Working selection copied from the pickers; mMonth is 1-based because getShowMiniteArray adds
	 * 1 to Calendar.MONTH.
	 */
	private int mYear = 0;
	/**
	 * The mThis* fields are a snapshot of "now" taken by getShowMiniteArray and used as the lower
	 * bounds of every picker.
	 */
	private int mThisYear = 0;
	private int mMonth = 0;
	private int mThisMonth = 0;
	private int mDay = 0;
	private int mThisDay = 0;
	private int mHourOfDay;
	private int mThisHour;
	/**
	 * Both minute fields hold an index into mMinuteArray (0..11), not minutes; setTime multiplies
	 * by 5 to get the minute.
	 */
	private int mMinute = 0;
	private int mThisMinute = 0;

	private String[] mMinuteArray = { "00", "05", "10", "15", "20", "25", "30",
			"35", "40", "45", "50", "55" };
	/**
	 * Either a suffix of mMinuteArray starting at the current five-minute slot, or mMinuteArray
	 * itself when any slot is allowed.
	 */
	private String[] mShowMinuteArray;

	// 最大座位数
	private String maxSeatNum = "5";

	private TextView mStartTimeTextView;
	private View mSeatLayout;
	private View mUpSeatLine;
	private TextView mSeatTextView;
	private EditText mPriceEdit;
	private Button mReleaseBtn;
	private ImageView mPlusSeat;
	private ImageView mAddSeat;

	private TextView titleMuddleText;
	private Button back;
	private View mStartTimeLayout;
	// popupWindow
	View popView;
	PopupWindow popWindow;

	// 设置开始时间popup消失时触发的半透明的背景布局
	View setTouchLayout;
	/**
	 * Dimming layer shown behind the time popup; tapping it closes the popup.
	 */
	private View mTranstantLayout;

	// 乘客起点的经度纬度
	private String startLat;

	private String startLon;

	// 乘客终点的经度纬度
	private String endLat;
	private String endLon;

	/**
	 * Used for the start and end city when no location was passed in or returned; putTrip also
	 * sends startCity as the trip's "city".
	 */
	private String startCity = "010";

	private String endCity = "010";

	/**
	 * Fallback sent when the price field is empty; it keeps the last non-empty value a publish
	 * attempt read.
	 */
	private String price = "0";

	/**
	 * Holds the time in the request format; onCreate calls setTime, so it is non-empty after
	 * start-up.
	 */
	private String mStartTime = "";

	/**
	 * Default SharedPreferences; car-related keys are prefixed with the stored userId (0 when
	 * absent), so each user keeps separate values on one device.
	 */
	private SharedPreferences sp;

	/**
	 * One dialog, built once in initDialog and reused with two layouts: isCommitCarMsgLayout when
	 * no car is on record, isCheckedLayout when a car exists but may not drive.
	 */
	private AlertDialog CommitCarDialog;
	private View isCommitCarMsgLayout;
	private TextView dialogTextView;
	private View isCheckedLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);
		getShowMiniteArray();
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("发布路线");
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		location = getIntent().getStringArrayExtra("location");
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		mChengkeBtn = (Button) findViewById(R.id.release_role_chengke_button);
		mChengkeBtn.setOnClickListener(this);
		mSijiBtn = (Button) findViewById(R.id.release_role_siji_button);
		mSijiBtn.setOnClickListener(this);

		initView();
		initPopwindow();
		initDialog();
		setTime();
		// A role of 1 saved earlier is not applied directly. The click goes through
		// isCommitCarMsg, so the driver role returns only if the car checks still pass.
		if (sp.getInt("role", 0) == 1) {
			mSijiBtn.performClick();
		}
	}

	/**
	 * Takes a fresh Calendar reading. It overwrites both the mThis* snapshot and the working
	 * fields, so callers inside picker listeners must copy the pickers back afterwards
	 * (syncPickers). The minute is reduced to a slot index by integer division: minute 37 gives 37
	 * / 5 = 7, so the shown array is mMinuteArray[7..11] = "35".."55", 12 - 7 = 5 entries. Minute
	 * 0 gives index 0 and all twelve entries.
	 */
	private void getShowMiniteArray() {
		Calendar c = Calendar.getInstance();
		mThisYear = c.get(Calendar.YEAR);
		mYear = mThisYear;
		mThisMonth = c.get(Calendar.MONTH) + 1;
		mMonth = mThisMonth;
		mThisDay = c.get(Calendar.DAY_OF_MONTH);
		mDay = mThisDay;
		mThisHour = c.get(Calendar.HOUR_OF_DAY);
		mHourOfDay = mThisHour;
		mThisMinute = c.get(Calendar.MINUTE) / 5;
		mMinute = mThisMinute;
		mShowMinuteArray = new String[mMinuteArray.length - mThisMinute];
		int j = 0;
		for (int i = mThisMinute; i < mMinuteArray.length; i++) {
			mShowMinuteArray[j] = mMinuteArray[i];
			j++;
		}
	}

	/**
	 * Copies all five picker values into the working fields. Each cascading listener ends with it
	 * because range changes clamp other pickers silently, and getShowMiniteArray may have reset
	 * the fields to the current time.
	 */
	private void syncPickers(NumberPicker npy, NumberPicker npm,
			NumberPicker npd, NumberPicker nph, NumberPicker npmin) {
		mYear = npy.getValue();
		mMonth = npm.getValue();
		mDay = npd.getValue();
		mHourOfDay = nph.getValue();
		mMinute = npmin.getValue();
	}

	/**
	 * Binds the main form. The seat row starts hidden unless mRole is already 1, and the role is 0
	 * at this point. The role buttons switch it later.
	 */
	private void initView() {
		// 半透明布局
		mTranstantLayout = findViewById(R.id.release_transtantbg_layout);
		mTranstantLayout.setOnClickListener(this);

		mStartLayout = findViewById(R.id.release_start_layout);
		mEndLayout = findViewById(R.id.release_end_layout);
		mStartLayout.setOnClickListener(this);
		mEndLayout.setOnClickListener(this);
		mStartTextView = (TextView) findViewById(R.id.release_start_location_textview);
		mEndTextView = (TextView) findViewById(R.id.release_end_location_textview);

		mStartTimeTextView = (TextView) findViewById(R.id.release_starttime_textview);
		mStartTimeLayout = findViewById(R.id.release_starttime_layout);
		mStartTimeLayout.setOnClickListener(this);

		mSeatLayout = findViewById(R.id.release_seat_layout);
		mUpSeatLine = findViewById(R.id.upseat_line);
		if (mRole == 1) {
			mSeatLayout.setVisibility(View.VISIBLE);
			mUpSeatLine.setVisibility(View.VISIBLE);
		}

		mSeatTextView = (TextView) findViewById(R.id.release_seat_textview);
		mPlusSeat = (ImageView) findViewById(R.id.plus_seatnum);
		mPlusSeat.setOnClickListener(this);
		mAddSeat = (ImageView) findViewById(R.id.add_seatnum);
		mAddSeat.setOnClickListener(this);

		mPriceEdit = (EditText) findViewById(R.id.release_price_edittext);
		// Prefills the price with "10" and puts the cursor after its two characters.
		mPriceEdit.setText("10");
		mPriceEdit.setSelection(2);

		mReleaseBtn = (Button) findViewById(R.id.release_btn);
		mReleaseBtn.setOnClickListener(this);

		// Uses the start place from the launching intent only when its address text passes
		// StringUtil.isShow. Slot 2 is latitude and slot 1 longitude, the same order used by
		// onActivityResult.
		if (StringUtil.isShow(location[0])) {
			mStartTextView.setText(location[0]);
			startLat = location[2];
			startLon = location[1];
			startCity = location[3];
		}
	}

	/**
	 * Inflates the car-record dialog once. All three of its buttons are routed to onClick
	 * (cancel_button, commit_button, cancel_check). Only commit_button opens CommitCarMsgActivity;
	 * all three cancel the dialog. setView with zero insets lets the custom layout fill the
	 * dialog.
	 */
	private void initDialog() {
		View commitCarMsg = getLayoutInflater().inflate(
				R.layout.commit_car_msg_dialog, null);
		Button mCancelBandSubmit = (Button) commitCarMsg
				.findViewById(R.id.cancel_button);
		Button mCancelBandCancel = (Button) commitCarMsg
				.findViewById(R.id.commit_button);
		Button mCancelCheck = (Button) commitCarMsg
				.findViewById(R.id.cancel_check);

		dialogTextView = (TextView) commitCarMsg
				.findViewById(R.id.car_dialog_content);
		isCommitCarMsgLayout = (View) commitCarMsg
				.findViewById(R.id.isCommitCarMsg_layout);
		isCheckedLayout = (View) commitCarMsg
				.findViewById(R.id.isChecked_layout);

		mCancelBandSubmit.setOnClickListener(this);
		mCancelBandCancel.setOnClickListener(this);
		mCancelCheck.setOnClickListener(this);
		Builder dialogBuilder = new Builder(this);
		CommitCarDialog = dialogBuilder.create();
		CommitCarDialog.setView(commitCarMsg, 0, 0, 0, 0);
		CommitCarDialog.setTitle("认证车辆信息");
	}

	/**
	 * Decides whether the driver role may be selected. Without the per-user "isCommitCarMsg" flag,
	 * it asks the server through GetCarInfoTask, whose onPostExecute makes the same decision. With
	 * the flag, it reads cached values: isChecked "1" allows driving. Otherwise a stored plate
	 * whose first character is not "京" allows driving. An empty plate, or one starting with "京",
	 * shows the dialog in its isCheckedLayout form.
	 */
	private void isCommitCarMsg() {
		if (!sp.getBoolean(sp.getInt("userId", 0) + "isCommitCarMsg", false)) {
			new GetCarInfoTask().execute();

		} else {
			if (!"1".equals(sp.getString(sp.getInt("userId", 0) + "isChecked",
					""))) {
				if (StringUtil.isShow(sp.getString(sp.getInt("userId", 0)
						+ "carNo", ""))) {
					// substring(0, 1) is reached only after StringUtil.isShow accepted the plate.
					if (!"京".equals(sp.getString(sp.getInt("userId", 0)
							+ "carNo", "").substring(0, 1))) {
						// Switching to driver persists role 1, so onCreate repeats this check on
						// the next visit; it also swaps the button colours and shows the seat row.
						Editor editor = sp.edit();
						editor.putInt("role", 1);
						editor.commit();
						mRole = 1;
						mSijiBtn.setTextColor(Color.WHITE);
						mChengkeBtn.setTextColor(Color.BLACK);
						mChengkeBtn.setBackgroundResource(R.color.whilte);
						mSijiBtn.setBackgroundResource(R.color.role_hover);
						mSelectId = R.id.release_role_siji_button;
						// 显示座位数
						mSeatLayout.setVisibility(View.VISIBLE);
						mUpSeatLine.setVisibility(View.VISIBLE);
					} else {
						// 车牌为北京车牌
						isCommitCarMsgLayout.setVisibility(View.GONE);
						isCheckedLayout.setVisibility(View.VISIBLE);
						dialogTextView.setText(R.string.car_number_msg);
						CommitCarDialog.show();
					}
				} else {
					// No stored plate: same dialog text and layout as the "京" plate case.
					isCommitCarMsgLayout.setVisibility(View.GONE);
					isCheckedLayout.setVisibility(View.VISIBLE);
					dialogTextView.setText(R.string.car_number_msg);
					CommitCarDialog.show();
				}
			} else {
				Editor editor = sp.edit();
				editor.putInt("role", 1);
				editor.commit();
				mRole = 1;
				mSijiBtn.setTextColor(Color.WHITE);
				mChengkeBtn.setTextColor(Color.BLACK);
				mChengkeBtn.setBackgroundResource(R.color.whilte);
				mSijiBtn.setBackgroundResource(R.color.role_hover);
				mSelectId = R.id.release_role_siji_button;
				// 显示座位数
				mSeatLayout.setVisibility(View.VISIBLE);
				mUpSeatLine.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressLint("NewApi")
	private void initPopwindow() {

		popView = getLayoutInflater().inflate(R.layout.activity_set_time, null);

		TextView sureStarttime = (TextView) popView
				.findViewById(R.id.sure_starttime);
		sureStarttime.setOnClickListener(this);
		final NumberPicker npy = (NumberPicker) popView.findViewById(R.id.npy);
		final NumberPicker npm = (NumberPicker) popView.findViewById(R.id.npm);
		final NumberPicker npd = (NumberPicker) popView.findViewById(R.id.npd);
		final NumberPicker nph = (NumberPicker) popView.findViewById(R.id.nph);
		final NumberPicker npmin = (NumberPicker) popView
				.findViewById(R.id.npmin);
		// The allowed window is the current month plus three. From October (month 10) onward it
		// spills into next year, so the year picker then allows mThisYear + 1. Example: month 11
		// allows months 11 and 12 of this year and 1 and 2 of the next.
		if (mThisMonth > 9) {
			npy.setMaxValue(mThisYear + 1);
		} else {
			npy.setMaxValue(mThisYear);
		}
		npy.setMinValue(mThisYear);
		npy.setValue(mThisYear);
		// Only the picker the user moves runs its listener. Ranges changed and values clamped here
		// through setMinValue/setMaxValue fire no listener, so each listener ends by reading every
		// picker back into mYear..mMinute.
		npy.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@SuppressLint("NewApi")
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				// The year listener first splits on the Gregorian leap-year rule (divisible by 4
				// but not 100, or by 400). In each half it rebuilds the month range for this year
				// or next, and sets day, hour and minute ranges by month length. Lower bounds
				// become today, this hour and this slot only while every higher picker still
				// equals now.
				mYear = npy.getValue();
				if ((npy.getValue() % 4 == 0 && npy.getValue() % 100 != 0)
						|| npy.getValue() % 400 == 0) {
					// Back on the current year: months run from mThisMonth to mThisMonth + 3
					// (capped at 12). Example: month 6 gives 6..9. setMinValue then clamps any
					// month picked from next year up to mThisMonth.
					if (mYear == mThisYear) {
						if (mThisMonth <= 9) {
							npm.setMaxValue(mThisMonth + 3);
						} else {
							npm.setMaxValue(12);
						}
						npm.setMinValue(mThisMonth);
						// The checks below read npm after its range was rebuilt, so a clamped
						// month is seen here.
						if (npm.getValue() == 1 || npm.getValue() == 3
								|| npm.getValue() == 5 || npm.getValue() == 7
								|| npm.getValue() == 8 || npm.getValue() == 10
								|| npm.getValue() == 12) {
							// Only the current month keeps today as the first day; a later month
							// opens day 1.
							if (npm.getValue() == mThisMonth) {
								npd.setMaxValue(31);
								npd.setMinValue(mThisDay);
								if (npd.getValue() == mThisDay) {
									nph.setMaxValue(23);
									nph.setMinValue(mThisHour);
									if (nph.getValue() == mThisHour) {
										// The picker is at the current hour of today, so the
										// minute range restarts at the current slot.
										// getShowMiniteArray recomputes it from the clock, and the
										// trimmed array's length, 12 - mThisMinute, matches the
										// range mThisMinute..11. NumberPicker shows
										// displayedValues[value - min], so value mThisMinute shows
										// mMinuteArray[mThisMinute].
										getShowMiniteArray();
										npmin.setMaxValue(11);
										npmin.setMinValue(mThisMinute);
										npmin.setDisplayedValues(mShowMinuteArray);
									} else {
										// Any slot is allowed. The full twelve-entry array goes in
										// before the range widens to 0..11, so the displayed array
										// is never shorter than the range.
										mShowMinuteArray = mMinuteArray;
										npmin.setDisplayedValues(mShowMinuteArray);
										npmin.setMaxValue(11);
										npmin.setMinValue(0);
									}
								} else {
									nph.setMaxValue(23);
									nph.setMinValue(0);
									mShowMinuteArray = mMinuteArray;
									npmin.setDisplayedValues(mShowMinuteArray);
									npmin.setMaxValue(11);
									npmin.setMinValue(0);
								}
							} else {
								npd.setMaxValue(31);
								npd.setMinValue(1);
								nph.setMaxValue(23);
								nph.setMinValue(0);
								mShowMinuteArray = mMinuteArray;
								npmin.setDisplayedValues(mShowMinuteArray);
								npmin.setMaxValue(11);
								npmin.setMinValue(0);
							}
						} else {
							// The 30-day months; the remaining case below is February, which this
							// leap-year branch gives 29 days.
							if (npm.getValue() == 4 || npm.getValue() == 6
									|| npm.getValue() == 9
									|| npm.getValue() == 11) {
								if (npm.getValue() == mThisMonth) {
									npd.setMaxValue(30);
									npd.setMinValue(mThisDay);
									if (npd.getValue() == mThisDay) {
										nph.setMaxValue(23);
										nph.setMinValue(mThisHour);
										if (nph.getValue() == mThisHour) {
											getShowMiniteArray();
											npmin.setMaxValue(11);
											npmin.setMinValue(mThisMinute);
											npmin.setDisplayedValues(mShowMinuteArray);
										} else {
											mShowMinuteArray = mMinuteArray;
											npmin.setDisplayedValues(mShowMinuteArray);
											npmin.setMaxValue(11);
											npmin.setMinValue(0);
										}
									} else {
										nph.setMaxValue(23);
										nph.setMinValue(0);
										mShowMinuteArray = mMinuteArray;
										npmin.setDisplayedValues(mShowMinuteArray);
										npmin.setMaxValue(11);
										npmin.setMinValue(0);
									}
								} else {
									npd.setMaxValue(30);
									npd.setMinValue(1);
									nph.setMaxValue(23);
									nph.setMinValue(0);
									mShowMinuteArray = mMinuteArray;
									npmin.setDisplayedValues(mShowMinuteArray);
									npmin.setMaxValue(11);
									npmin.setMinValue(0);
								}
							} else {
								if (npm.getValue() == mThisMonth) {
									npd.setMaxValue(29);
									npd.setMinValue(mThisDay);
									if (npd.getValue() == mThisDay) {
										nph.setMaxValue(23);
										nph.setMinValue(mThisHour);
										if (nph.getValue() == mThisHour) {
											getShowMiniteArray();
											npmin.setMaxValue(11);
											npmin.setMinValue(mThisMinute);
											npmin.setDisplayedValues(mShowMinuteArray);
										} else {
											mShowMinuteArray = mMinuteArray;
											npmin.setDisplayedValues(mShowMinuteArray);
											npmin.setMaxValue(11);
											npmin.setMinValue(0);
										}
									} else {
										nph.setMaxValue(23);
										nph.setMinValue(0);
										mShowMinuteArray = mMinuteArray;
										npmin.setDisplayedValues(mShowMinuteArray);
										npmin.setMaxValue(11);
										npmin.setMinValue(0);
									}
								} else {
									npd.setMaxValue(29);
									npd.setMinValue(1);
									nph.setMaxValue(23);
									nph.setMinValue(0);
									mShowMinuteArray = mMinuteArray;
									npmin.setDisplayedValues(mShowMinuteArray);
									npmin.setMaxValue(11);
									npmin.setMinValue(0);
								}
							}
						}
					} else {
						if (mThisMonth > 9) {
							// Next year opens only the months that carry the window past December:
							// current month 10 gives 1..1, 11 gives 1..2 and 12 gives 1..3. This
							// branch is reachable only when npy allows next year.
							npm.setMaxValue(mThisMonth + 3 - 12);
						}
						// Next year always starts at month 1. Later months get day 1 as the lower
						// bound, and hour and minute are fully open.
						npm.setMinValue(1);
						if (npm.getValue() == 1 || npm.getValue() == 3
								|| npm.getValue() == 5 || npm.getValue() == 7
								|| npm.getValue() == 8 || npm.getValue() == 10
								|| npm.getValue() == 12) {
							npd.setMaxValue(31);
							npd.setMinValue(1);
						} else {
							if (npm.getValue() == 4 || npm.getValue() == 6
									|| npm.getValue() == 9
									|| npm.getValue() == 11) {
								npd.setMaxValue(30);
								npd.setMinValue(1);
							} else {
								// February in a leap year.
								npd.setMaxValue(29);
								npd.setMinValue(1);
							}
						}
						nph.setMaxValue(23);
						nph.setMinValue(0);
						mShowMinuteArray = mMinuteArray;
						npmin.setDisplayedValues(mShowMinuteArray);
						npmin.setMaxValue(11);
						npmin.setMinValue(0);
					}
				} else {
					// Same cascade for a non-leap year; the only difference is that February ends
					// at day 28.
					if (mYear == mThisYear) {
						if (mThisMonth <= 9) {
							npm.setMaxValue(mThisMonth + 3);
						} else {
							npm.setMaxValue(12);
						}
						npm.setMinValue(mThisMonth);
						if (npm.getValue() == 1 || npm.getValue() == 3
								|| npm.getValue() == 5 || npm.getValue() == 7
								|| npm.getValue() == 8 || npm.getValue() == 10
								|| npm.getValue() == 12) {
							if (npm.getValue() == mThisMonth) {
								npd.setMaxValue(31);
								npd.setMinValue(mThisDay);
								if (npd.getValue() == mThisDay) {
									nph.setMaxValue(23);
									nph.setMinValue(mThisHour);
									if (nph.getValue() == mThisHour) {
										getShowMiniteArray();
										npmin.setMaxValue(11);
										npmin.setMinValue(mThisMinute);
										npmin.setDisplayedValues(mShowMinuteArray);
									} else {
										mShowMinuteArray = mMinuteArray;
										npmin.setDisplayedValues(mShowMinuteArray);
										npmin.setMaxValue(11);
										npmin.setMinValue(0);
									}
								} else {
									nph.setMaxValue(23);
									nph.setMinValue(0);
									mShowMinuteArray = mMinuteArray;
									npmin.setDisplayedValues(mShowMinuteArray);
									npmin.setMaxValue(11);
									npmin.setMinValue(0);
								}
							} else {
								npd.setMaxValue(31);
								npd.setMinValue(1);
								nph.setMaxValue(23);
								nph.setMinValue(0);
								mShowMinuteArray = mMinuteArray;
								npmin.setDisplayedValues(mShowMinuteArray);
								npmin.setMaxValue(11);
								npmin.setMinValue(0);
							}
						} else {
							if (npm.getValue() == 4 || npm.getValue() == 6
									|| npm.getValue() == 9
									|| npm.getValue() == 11) {
								if (npm.getValue() == mThisMonth) {
									npd.setMaxValue(30);
									npd.setMinValue(mThisDay);
									if (npd.getValue() == mThisDay) {
										nph.setMaxValue(23);
										nph.setMinValue(mThisHour);
										if (nph.getValue() == mThisHour) {
											getShowMiniteArray();
											npmin.setMaxValue(11);
											npmin.setMinValue(mThisMinute);
											npmin.setDisplayedValues(mShowMinuteArray);
										} else {
											mShowMinuteArray = mMinuteArray;
											npmin.setDisplayedValues(mShowMinuteArray);
											npmin.setMaxValue(11);
											npmin.setMinValue(0);
										}
									} else {
										nph.setMaxValue(23);
										nph.setMinValue(0);
										mShowMinuteArray = mMinuteArray;
										npmin.setDisplayedValues(mShowMinuteArray);
										npmin.setMaxValue(11);
										npmin.setMinValue(0);
									}
								} else {
									npd.setMaxValue(30);
									npd.setMinValue(1);
									nph.setMaxValue(23);
									nph.setMinValue(0);
									mShowMinuteArray = mMinuteArray;
									npmin.setDisplayedValues(mShowMinuteArray);
									npmin.setMaxValue(11);
									npmin.setMinValue(0);
								}
							} else {
								if (npm.getValue() == mThisMonth) {
									npd.setMaxValue(28);
									npd.setMinValue(mThisDay);
									if (npd.getValue() == mThisDay) {
										nph.setMaxValue(23);
										nph.setMinValue(mThisHour);
										if (nph.getValue() == mThisHour) {
											getShowMiniteArray();
											npmin.setMaxValue(11);
											npmin.setMinValue(mThisMinute);
											npmin.setDisplayedValues(mShowMinuteArray);
										} else {
											mShowMinuteArray = mMinuteArray;
											npmin.setDisplayedValues(mShowMinuteArray);
											npmin.setMaxValue(11);
											npmin.setMinValue(0);
										}
									} else {
										nph.setMaxValue(23);
										nph.setMinValue(0);
										mShowMinuteArray = mMinuteArray;
										npmin.setDisplayedValues(mShowMinuteArray);
										npmin.setMaxValue(11);
										npmin.setMinValue(0);
									}
								} else {
									npd.setMaxValue(28);
									npd.setMinValue(1);
									nph.setMaxValue(23);
									nph.setMinValue(0);
									mShowMinuteArray = mMinuteArray;
									npmin.setDisplayedValues(mShowMinuteArray);
									npmin.setMaxValue(11);
									npmin.setMinValue(0);
								}
							}
						}
					} else {
						// Next-year month cap, as in the leap-year branch: month 10 allows 1..1,
						// 11 allows 1..2, 12 allows 1..3.
						if (mThisMonth > 9) {
							npm.setMaxValue(mThisMonth + 3 - 12);
						}
						npm.setMinValue(1);
						if (npm.getValue() == 1 || npm.getValue() == 3
								|| npm.getValue() == 5 || npm.getValue() == 7
								|| npm.getValue() == 8 || npm.getValue() == 10
								|| npm.getValue() == 12) {
							npd.setMaxValue(31);
							npd.setMinValue(1);
						} else {
							if (npm.getValue() == 4 || npm.getValue() == 6
									|| npm.getValue() == 9
									|| npm.getValue() == 11) {
								npd.setMaxValue(30);
								npd.setMinValue(1);
							} else {
								npd.setMaxValue(28);
								npd.setMinValue(1);
							}
						}
						nph.setMaxValue(23);
						nph.setMinValue(0);
						mShowMinuteArray = mMinuteArray;
						npmin.setDisplayedValues(mShowMinuteArray);
						npmin.setMaxValue(11);
						npmin.setMinValue(0);
					}
				}
				syncPickers(npy, npm, npd, nph, npmin);
			}
		});
		// Initial month range: example, month 8 gives 8..11 and month 11 gives 11..12 (months 1..2
		// come from next year).
		if (mThisMonth <= 9) {
			npm.setMaxValue(mThisMonth + 3);
		} else {
			npm.setMaxValue(12);
		}

		npm.setMinValue(mThisMonth);
		npm.setValue(mThisMonth);
		npm.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				// The month listener picks the day count from the chosen month: 31, 30, or for
				// February 29 or 28 by the leap rule on the year picker's value. Today stays the
				// first day only when both month and year equal now.
				mMonth = npm.getValue();
				if (npm.getValue() == 1 || npm.getValue() == 3
						|| npm.getValue() == 5 || npm.getValue() == 7
						|| npm.getValue() == 8 || npm.getValue() == 10
						|| npm.getValue() == 12) {
					if (npm.getValue() == mThisMonth
							&& npy.getValue() == mThisYear) {
						npd.setMaxValue(31);
						npd.setMinValue(mThisDay);
						if (npd.getValue() == mThisDay) {
							nph.setMaxValue(23);
							nph.setMinValue(mThisHour);
							if (nph.getValue() == mThisHour) {
								getShowMiniteArray();
								npmin.setMaxValue(11);
								npmin.setMinValue(mThisMinute);
								npmin.setDisplayedValues(mShowMinuteArray);
							} else {
								mShowMinuteArray = mMinuteArray;
								npmin.setDisplayedValues(mShowMinuteArray);
								npmin.setMaxValue(11);
								npmin.setMinValue(0);
							}
						} else {
							nph.setMaxValue(23);
							nph.setMinValue(0);
							mShowMinuteArray = mMinuteArray;
							npmin.setDisplayedValues(mShowMinuteArray);
							npmin.setMaxValue(11);
							npmin.setMinValue(0);
						}
					} else {
						npd.setMaxValue(31);
						npd.setMinValue(1);
						nph.setMaxValue(23);
						nph.setMinValue(0);
						mShowMinuteArray = mMinuteArray;
						npmin.setDisplayedValues(mShowMinuteArray);
						npmin.setMaxValue(11);
						npmin.setMinValue(0);
					}
				} else {
					if (npm.getValue() == 4 || npm.getValue() == 6
							|| npm.getValue() == 9 || npm.getValue() == 11) {
						if (npm.getValue() == mThisMonth
								&& npy.getValue() == mThisYear) {
							npd.setMaxValue(30);
							npd.setMinValue(mThisDay);
							if (npd.getValue() == mThisDay) {
								nph.setMaxValue(23);
								nph.setMinValue(mThisHour);
								if (nph.getValue() == mThisHour) {
									getShowMiniteArray();
									npmin.setMaxValue(11);
									npmin.setMinValue(mThisMinute);
									npmin.setDisplayedValues(mShowMinuteArray);
								} else {
									mShowMinuteArray = mMinuteArray;
									npmin.setDisplayedValues(mShowMinuteArray);
									npmin.setMaxValue(11);
									npmin.setMinValue(0);
								}
							} else {
								nph.setMaxValue(23);
								nph.setMinValue(0);
								mShowMinuteArray = mMinuteArray;
								npmin.setDisplayedValues(mShowMinuteArray);
								npmin.setMaxValue(11);
								npmin.setMinValue(0);
							}
						} else {
							npd.setMaxValue(30);
							npd.setMinValue(1);
							nph.setMaxValue(23);
							nph.setMinValue(0);
							mShowMinuteArray = mMinuteArray;
							npmin.setDisplayedValues(mShowMinuteArray);
							npmin.setMaxValue(11);
							npmin.setMinValue(0);
						}
					} else {
						if ((npy.getValue() % 4 == 0 && npy.getValue() % 100 != 0)
								|| npy.getValue() % 400 == 0) {
							if (npm.getValue() == mThisMonth
									&& npy.getValue() == mThisYear) {
								npd.setMaxValue(29);
								npd.setMinValue(mThisDay);
								if (npd.getValue() == mThisDay) {
									nph.setMaxValue(23);
									nph.setMinValue(mThisHour);
									if (nph.getValue() == mThisHour) {
										getShowMiniteArray();
										npmin.setMaxValue(11);
										npmin.setMinValue(mThisMinute);
										npmin.setDisplayedValues(mShowMinuteArray);
									} else {
										mShowMinuteArray = mMinuteArray;
										npmin.setDisplayedValues(mShowMinuteArray);
										npmin.setMaxValue(11);
										npmin.setMinValue(0);
									}
								} else {
									nph.setMaxValue(23);
									nph.setMinValue(0);
									mShowMinuteArray = mMinuteArray;
									npmin.setDisplayedValues(mShowMinuteArray);
									npmin.setMaxValue(11);
									npmin.setMinValue(0);
								}
							} else {
								npd.setMaxValue(29);
								npd.setMinValue(1);
								nph.setMaxValue(23);
								nph.setMinValue(0);
								mShowMinuteArray = mMinuteArray;
								npmin.setDisplayedValues(mShowMinuteArray);
								npmin.setMaxValue(11);
								npmin.setMinValue(0);
							}
						} else {
							if (npm.getValue() == mThisMonth
									&& npy.getValue() == mThisYear) {
								npd.setMaxValue(28);
								npd.setMinValue(mThisDay);
								if (npd.getValue() == mThisDay) {
									nph.setMaxValue(23);
									nph.setMinValue(mThisHour);
									if (nph.getValue() == mThisHour) {
										getShowMiniteArray();
										npmin.setMaxValue(11);
										npmin.setMinValue(mThisMinute);
										npmin.setDisplayedValues(mShowMinuteArray);
									} else {
										mShowMinuteArray = mMinuteArray;
										npmin.setDisplayedValues(mShowMinuteArray);
										npmin.setMaxValue(11);
										npmin.setMinValue(0);
									}
								} else {
									nph.setMaxValue(23);
									nph.setMinValue(0);
									mShowMinuteArray = mMinuteArray;
									npmin.setDisplayedValues(mShowMinuteArray);
									npmin.setMaxValue(11);
									npmin.setMinValue(0);
								}
							} else {
								npd.setMaxValue(28);
								npd.setMinValue(1);
								nph.setMaxValue(23);
								nph.setMinValue(0);
								mShowMinuteArray = mMinuteArray;
								npmin.setDisplayedValues(mShowMinuteArray);
								npmin.setMaxValue(11);
								npmin.setMinValue(0);
							}
						}
					}
				}
				syncPickers(npy, npm, npd, nph, npmin);
			}
		});
		// Initial day range for the current month, starting at today. February's length follows
		// the same leap rule used in the listeners.
		if (mThisMonth == 1 || mThisMonth == 3 || mThisMonth == 5
				|| mThisMonth == 7 || mThisMonth == 8 || mThisMonth == 10
				|| mThisMonth == 12) {
			npd.setMaxValue(31);
			npd.setMinValue(mThisDay);
		} else {
			if (mThisMonth == 4 || mThisMonth == 6 || mThisMonth == 9
					|| mThisMonth == 11) {
				npd.setMaxValue(30);
				npd.setMinValue(mThisDay);
			} else {
				if ((mThisYear % 4 == 0 && mThisYear % 100 != 0)
						|| mThisYear % 400 == 0) {
					npd.setMaxValue(29);
					npd.setMinValue(mThisDay);
				} else {
					npd.setMaxValue(28);
					npd.setMinValue(mThisDay);
				}
			}
		}
		npd.setValue(mThisDay);
		npd.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				// The day listener limits hours and slots only when year, month and day all equal
				// now. Otherwise the full 0..23 and 0..11 ranges return.
				mDay = npd.getValue();
				if (npd.getValue() == mThisDay
						&& npy.getValue() == mThisYear
						&& npm.getValue() == mThisMonth) {
					nph.setMaxValue(23);
					nph.setMinValue(mThisHour);
					if (nph.getValue() == mThisHour) {
						getShowMiniteArray();
						npmin.setMaxValue(11);
						npmin.setMinValue(mThisMinute);
						npmin.setDisplayedValues(mShowMinuteArray);
					} else {
						mShowMinuteArray = mMinuteArray;
						npmin.setDisplayedValues(mShowMinuteArray);
						npmin.setMaxValue(11);
						npmin.setMinValue(0);
					}
				} else {
					nph.setMaxValue(23);
					nph.setMinValue(0);
					mShowMinuteArray = mMinuteArray;
					npmin.setDisplayedValues(mShowMinuteArray);
					npmin.setMaxValue(11);
					npmin.setMinValue(0);
				}
				syncPickers(npy, npm, npd, nph, npmin);
			}
		});

		// Hours start at the current hour, as set up for today.
		nph.setMaxValue(23);
		nph.setMinValue(mThisHour);
		nph.setValue(mThisHour);
		nph.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				// For today's current hour only slots from the current one on are allowed. Any
				// other hour opens all twelve.
				mHourOfDay = nph.getValue();
				if (nph.getValue() == mThisHour
						&& npy.getValue() == mThisYear
						&& npm.getValue() == mThisMonth
						&& npd.getValue() == mThisDay) {
					getShowMiniteArray();
					npmin.setMaxValue(11);
					npmin.setMinValue(mThisMinute);
					npmin.setDisplayedValues(mShowMinuteArray);
				} else {
					mShowMinuteArray = mMinuteArray;
					npmin.setDisplayedValues(mShowMinuteArray);
					npmin.setMaxValue(11);
					npmin.setMinValue(0);
				}
				syncPickers(npy, npm, npd, nph, npmin);
			}
		});

		// setMinValue runs first while the range is still the default; NumberPicker raises its max
		// to the new min when needed, then setMaxValue widens it to 11. Example: minute 37 gives
		// range 7..11, with index 7 shown as "35".
		npmin.setMinValue(mThisMinute);
		npmin.setMaxValue(11);
		npmin.setValue(mThisMinute);
		npmin.setDisplayedValues(mShowMinuteArray);
		// Last picker in the chain; it narrows nothing, so it only stores the slot index.
		npmin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker arg0, int arg1, int arg2) {
				mMinute = npmin.getValue();
			}
		});

		// Built non-focusable; it closes through onClick, either by a tap on the translucent
		// layout or by the confirm text, both of which also hide that layout.
		popWindow = new PopupWindow(popView,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popWindow.setAnimationStyle(R.style.usericonPopupAnimation);
	}

	/**
	 * Page timing for statistics; onResume starts and onPause ends the same page name, so the two
	 * stay paired.
	 */
	protected void onPause() {
		StatService.onPageEnd(this, "发布路线");
		super.onPause();
	}

	protected void onResume() {
		StatService.onPageStart(this, "发布路线");
		super.onResume();
	}

	/**
	 * Formats the working fields twice: once for display, and once for the request with "%20" for
	 * the space and ":00" seconds added. Hours below 10 get a leading zero. The minute is mMinute
	 * * 5, padded only for slots 0 and 1. Example: hour 8, slot 1 shows "08:05"; slot 2 gives "10"
	 * unpadded.
	 */
	private void setTime() {
		mStartTimeTextView.setText(mYear + "-" + mMonth + "-" + mDay + " "
				+ (mHourOfDay > 9 ? mHourOfDay : "0" + mHourOfDay) + ":"
				+ (mMinute > 1 ? mMinute * 5 : "0" + mMinute * 5));
		mStartTime = mYear + "-" + mMonth + "-" + mDay + "%20"
				+ (mHourOfDay > 9 ? mHourOfDay : "0" + mHourOfDay) + ":"
				+ (mMinute > 1 ? mMinute * 5 : "0" + mMinute * 5) + ":00";
	}

	@SuppressLint("ResourceAsColor")
	public void onClick(View view) {
		// Created for every click, but only the SetWorkLine cases use it.
		Intent intent = new Intent();
		switch (view.getId()) {
		// Decrements the seat count, with 1 as the lowest value; at 1 it shows a toast instead.
		case R.id.plus_seatnum:
			if (Integer.valueOf(mSeatTextView.getText().toString()) == 1) {
				SystemUtil.showToask(this, "座位数不能小于1");
			} else {
				mSeatTextView.setText(Integer.valueOf(mSeatTextView.getText()
						.toString()) <= 1 ? "1" : Integer.valueOf(mSeatTextView
						.getText().toString()) - 1 + "");
			}
			break;
		// Increments the seat count up to maxSeatNum; at the limit a toast is shown instead.
		// Example: at "5" with maxSeatNum "5", the text stays "5".
		case R.id.add_seatnum:
			if (Integer.valueOf(mSeatTextView.getText().toString()) >= Integer
					.valueOf(maxSeatNum)) {
				SystemUtil.showToask(this, "亲，咱可不是大巴车啊～没座位啦！");
			} else {
				mSeatTextView.setText(Integer.valueOf(mSeatTextView.getText()
						.toString()) > Integer.valueOf(maxSeatNum) ? maxSeatNum
						: Integer.valueOf(mSeatTextView.getText().toString()) + 1
								+ "");
			}
			break;
		case R.id.back:
			finish();
			break;
		// Tapping the dimmed background closes the popup without calling setTime, so the shown
		// time stays as it was. The pickers and working fields keep the new values.
		case R.id.release_transtantbg_layout:
			mTranstantLayout.setVisibility(View.GONE);
			popWindow.dismiss();
			break;
		// Switching to passenger needs no car check: it persists role 0, swaps the button colours
		// and hides the seat row.
		case R.id.release_role_chengke_button:
			if (mSelectId != R.id.release_role_chengke_button) {
				Editor editor = sp.edit();
				editor.putInt("role", 0);
				editor.commit();
				mRole = 0;
				mChengkeBtn.setTextColor(Color.WHITE);
				mSijiBtn.setTextColor(Color.BLACK);
				mSijiBtn.setBackgroundResource(R.color.whilte);
				mChengkeBtn.setBackgroundResource(R.color.role_hover);
				mSelectId = R.id.release_role_chengke_button;
				// 隐藏座位数
				mSeatLayout.setVisibility(View.GONE);
				mUpSeatLine.setVisibility(View.GONE);
			}
			break;
		// Driver is never set here directly; isCommitCarMsg decides, possibly after a network
		// round trip.
		case R.id.release_role_siji_button:
			if (mSelectId != R.id.release_role_siji_button) {
				isCommitCarMsg();
			}
			break;
		// Sends the current start place in the location slot order and waits for request code 2;
		// onActivityResult matches that code.
		case R.id.release_start_layout:
			intent.setClass(this, SetWorkLine.class);
			location[0] = mStartTextView.getText().toString().trim();
			location[1] = startLon;
			location[2] = startLat;
			location[3] = startCity;
			intent.putExtra("location", location);
			intent.putExtra("addressType", "1");
			startActivityForResult(intent, 2);
			break;
		// Same for the end place, with request code 3 and addressType "2".
		case R.id.release_end_layout:
			intent.setClass(this, SetWorkLine.class);
			location[0] = mEndTextView.getText().toString().trim();
			location[1] = endLon;
			location[2] = endLat;
			location[3] = endCity;
			intent.putExtra("location", location);
			intent.putExtra("addressType", "2");
			startActivityForResult(intent, 3);
			break;
		case R.id.release_starttime_layout:
			mTranstantLayout.setVisibility(View.VISIBLE);
			popWindow.showAtLocation(mStartTimeLayout, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.release_btn:
			putTrip();
			break;
		// Only the confirm text copies the picker selection into the visible and request time
		// strings.
		case R.id.sure_starttime:
			// 设置开始时间
			setTime();
			mTranstantLayout.setVisibility(View.GONE);
			popWindow.dismiss();
			break;
		case R.id.cancel_button:
			if (CommitCarDialog.isShowing()) {
				CommitCarDialog.cancel();
			}
			break;
		// Opens the car-record screen, then closes the dialog.
		case R.id.commit_button:
			Intent intentrelease = new Intent(ReleaseActivity.this,
					CommitCarMsgActivity.class);
			startActivity(intentrelease);
			if (CommitCarDialog.isShowing()) {
				CommitCarDialog.cancel();
			}
			break;
		case R.id.cancel_check:
			if (CommitCarDialog.isShowing()) {
				CommitCarDialog.cancel();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Validates in order, first start place, then end place, then time, showing one toast for the
	 * first one missing. An address counts as set when it differs from "未设置" and passes
	 * StringUtil.isShow. Network state is checked before any request work.
	 */
	private void putTrip() {
		if (!"未设置".equals((String) mStartTextView.getText())
				&& StringUtil.isShow((String) mStartTextView.getText())) {
			if (!"未设置".equals((String) mEndTextView.getText())
					&& StringUtil.isShow((String) mEndTextView.getText())) {
				if (!StringUtil.isShow(mStartTime)) {
					Toast.makeText(this, "请设置出发时间", Toast.LENGTH_SHORT).show();
				} else {
					if (SystemUtil.checkNetState(ReleaseActivity.this)) {
						// The button stays disabled and the progress dialog stays up until
						// publishTrip.onPostExecute re-enables and cancels them.
						mReleaseBtn.setEnabled(false);
						dialog = new ProgressDialog(this);
						dialog.setMessage("发布中...");
						dialog.show();
						// 获取基本参数
						Map<String, Object> paramMap = SystemUtil.getBaseMap();
						paramMap.put("sysMethod", "api.app.trip.publishTrip");

						// Seats are sent only for the driver role.
						paramMap.put("publisherRole", mRole);
						if (mRole == 1) {
							paramMap.put("seatNum", mSeatTextView.getText()
									.toString());
						}
						// Address text goes through SystemUtil.encode, while coordinates and city
						// are sent as stored.
						paramMap.put("startLocation.address", SystemUtil
								.encode(mStartTextView.getText().toString()
										.trim()));
						paramMap.put("startLocation.longitude", startLon);
						paramMap.put("startLocation.latitude", startLat);
						paramMap.put("startLocation.city", startCity);
						paramMap.put("endLocation.address", SystemUtil
								.encode(mEndTextView.getText().toString()
										.trim()));
						paramMap.put("endLocation.longitude", endLon);
						paramMap.put("endLocation.latitude", endLat);

						paramMap.put("endLocation.city", endCity);
						paramMap.put("city", startCity);
						if (StringUtil.isShow(mPriceEdit.getText().toString())) {
							price = mPriceEdit.getText().toString();
						}
						paramMap.put("price", price);
						paramMap.put("startTime", mStartTime);
						paramMap.put("tripType", "COMMON");
						paramMap.put("sysSid", sp.getString("sessionId", ""));
						// The signature is computed over the map as it stands, so every parameter
						// must be added before this call.
						paramMap.put("sysSign",
								OSPSignUtil.sign(paramMap, OSP_APP_SECRET));
						// The complete signed parameter set is carried in the URL that
						// SystemUtil.getUrl builds.
						new publishTrip().execute(SystemUtil.getUrl(paramMap));
					} else {
						SystemUtil.showToask(this, "网络异常，请检查网络");
					}
				}

			} else {
				Toast.makeText(this, "请设置终点", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, "请设置起点", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both results use the same array layout as location: address, longitude, latitude, city.
		// A result whose address fails StringUtil.isShow leaves the previous place untouched.
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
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
			if (resultCode == RESULT_OK) {
				String[] endAddress = data.getStringArrayExtra("address");
				if (StringUtil.isShow(endAddress[0])) {
					mEndTextView.setText(endAddress[0]);
					endLat = endAddress[2];
					endLon = endAddress[1];
					endCity = endAddress[3];
				}
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Posts the publish request off the UI thread and hands a string to onPostExecute. That string
	 * is the response body, the server's error code, or "" when the status was not 200 or an
	 * exception was caught.
	 */
	private class publishTrip extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httpPost = new HttpPost(params[0]);

				HttpResponse httpResp = httpClient.execute(httpPost);

				// A non-200 status leaves result as "". Parsing "" as JSON then throws, and the
				// catch returns "".
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject error = new JSONObject(result);
					// A response carrying "code" is an error. Code "21" triggers
					// SystemUtil.checkin followed by one rebuilt and re-signed retry that reads
					// the session id from preferences again. Any other code replaces result with
					// just the code, for SystemUtil.doErrorCode.
					if (!error.isNull("code")) {
						if ("21".equals(error.getString("code"))) {
							// 重新登录
							SystemUtil.checkin(ReleaseActivity.this);
							Map<String, Object> paramsMap = SystemUtil
									.getBaseMap();
							paramsMap.put("publisherRole", mRole);
							if (mRole == 1) {
								paramsMap.put("seatNum", mSeatTextView
										.getText().toString());
							}
							paramsMap.put("startLocation.address",
									SystemUtil.encode(mStartTextView.getText()
											.toString().trim()));
							paramsMap.put("startLocation.longitude", startLon);
							paramsMap.put("startLocation.latitude", startLat);
							paramsMap.put("startLocation.latitude", startLat);
							paramsMap.put("startLocation.city", startCity);
							paramsMap.put("endLocation.address",
									SystemUtil.encode(mEndTextView.getText()
											.toString().trim()));
							paramsMap.put("endLocation.longitude", endLon);
							paramsMap.put("endLocation.latitude", endLat);

							paramsMap.put("endLocation.city", endCity);
							paramsMap.put("city", startCity);
							if (StringUtil
									.isShow(mPriceEdit.getText().toString())) {
								price = mPriceEdit.getText().toString();
							}
							paramsMap.put("price", price);
							paramsMap.put("startTime", mStartTime);
							paramsMap.put("tripType", "COMMON");
							paramsMap.put("sysSid",
									sp.getString("sessionId", ""));
							paramsMap.put("sysMethod",
									"api.app.trip.publishTrip");
							paramsMap.put("sysSign", OSPSignUtil.sign(
									paramsMap, OSP_APP_SECRET));
							// The retry's body, if its status is 200, becomes the result as-is;
							// its "code" field is not examined again.
							HttpPost httpPost1 = new HttpPost(
									SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpPost1);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(
										httpResp.getEntity(), "UTF-8");
							}
						} else {
							result = error.getString("code");
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, so the client's connections are released after success,
				// error or retry.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			try {
				mReleaseBtn.setEnabled(true);
				dialog.cancel();
				// SystemUtil.doErrorCode gets the first look at the string. Only when it returns
				// false is the string treated as a JSON body.
				if (!SystemUtil.doErrorCode(ReleaseActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						boolean successful = jo.getBoolean("success");
						// On success the trip id and both coordinate pairs are stored under
						// userId-prefixed keys. The road-info screen is then started with the trip
						// id and isClose "0", and this activity finishes.
						if (successful) {
							Toast.makeText(ReleaseActivity.this, "发布成功",
									Toast.LENGTH_SHORT).show();
							Editor ed = sp.edit();
							ed.putString(sp.getInt("userId", 0) + "tripId",
									jo.getString("tripId"));
							ed.putString(sp.getInt("userId", 0) + "startLon",
									startLon);
							ed.putString(sp.getInt("userId", 0) + "startLat",
									startLat);
							ed.putString(sp.getInt("userId", 0) + "endLon",
									endLon);
							ed.putString(sp.getInt("userId", 0) + "endLat",
									endLat);
							ed.commit();
							Intent roadInfo = new Intent(ReleaseActivity.this,
									RoadInfoActivity.class);
							roadInfo.putExtra("tripId", jo.getString("tripId"));
							roadInfo.putExtra("isClose", "0");
							startActivity(roadInfo);
							finish();
						}
					} else {
						Toast.makeText(ReleaseActivity.this, "服务不可用",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				SystemUtil.showToask(ReleaseActivity.this, "数据解析异常");
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches the user's car record with a signed GET. It uses the same single re-login retry on
	 * code "21" as publishTrip, and the same "" result on failure.
	 */
	private class GetCarInfoTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("sysMethod", "api.app.car.getMyCar");
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysSign",
						OSPSignUtil.sign(paramsMap, OSP_APP_SECRET));
				HttpGet httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
				HttpResponse httpResp = httpClient.execute(httpGet);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils
							.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null) {
					JSONObject rs = new JSONObject(result);
					if (!rs.isNull("code")) {
						if ("21".equals(rs.getString("code"))) {
							// 重新登录
							SystemUtil.checkin(ReleaseActivity.this);
							paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("sysMethod", "api.app.car.getMyCar");
							paramsMap.put("sysSid",
									sp.getString("sessionId", ""));
							paramsMap
									.put("sysSign", OSPSignUtil.sign(paramsMap,
											OSP_APP_SECRET));
							HttpGet httpGet1 = new HttpGet(
									SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(httpGet1);
							if (httpResp.getStatusLine().getStatusCode() == 200) {
								result = EntityUtils.toString(httpResp
										.getEntity(), "UTF-8");
							}
						} else {
							result = rs.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		/**
		 * Runs on the UI thread. It acts only when a body comes back that SystemUtil.doErrorCode
		 * does not handle.
		 */
		protected void onPostExecute(String result) {
			try {
				if (!SystemUtil.doErrorCode(ReleaseActivity.this, result)) {
					if (StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						// A "car" object means a record exists. "isCommitCarMsg" is stored as
						// true, so later taps use isCommitCarMsg's cached branch without a network
						// call. isChecked is stored only when it passes StringUtil.isShow.
						if (!jo.isNull("car")) {
							Editor carEditor = sp.edit();
							JSONObject carInfo = jo.getJSONObject("car");
							String carNo = carInfo.getString("carNo");
							String isChecked = carInfo.getString("isChecked");
							if (StringUtil.isShow(isChecked)) {
								carEditor.putString(
										sp.getInt("userId", 0) + "isChecked",
										isChecked);
							}
							carEditor.putBoolean(
									sp.getInt("userId", 0) + "isCommitCarMsg",
									true);
							carEditor.commit();
							// Same rule as the cached branch: checked cars, or plates not starting
							// with "京", switch to driver. For an unchecked car with an empty or
							// "京" plate this path shows no dialog, so the role stays passenger.
							if ("1".equals(isChecked)) {
								Editor editor = sp.edit();
								editor.putInt("role", 1);
								editor.commit();
								mRole = 1;
								mSijiBtn.setTextColor(Color.WHITE);
								mChengkeBtn.setTextColor(Color.BLACK);
								mChengkeBtn.setBackgroundResource(R.color.whilte);
								mSijiBtn.setBackgroundResource(R.color.role_hover);
								mSelectId = R.id.release_role_siji_button;
								// 显示座位数
								mSeatLayout.setVisibility(View.VISIBLE);
								mUpSeatLine.setVisibility(View.VISIBLE);
							} else {
								if (StringUtil.isShow(carNo)) {
									if (!"京".equals(carNo.substring(0, 1))) {
										Editor editor = sp.edit();
										editor.putInt("role", 1);
										editor.commit();
										mRole = 1;
										mSijiBtn.setTextColor(Color.WHITE);
										mChengkeBtn.setTextColor(Color.BLACK);
										mChengkeBtn.setBackgroundResource(R.color.whilte);
										mSijiBtn.setBackgroundResource(R.color.role_hover);
										mSelectId = R.id.release_role_siji_button;
										// 显示座位数
										mSeatLayout.setVisibility(View.VISIBLE);
										mUpSeatLine.setVisibility(View.VISIBLE);
									}
								}
							}
						} else {
							// No car on record: the dialog switches to its commit layout so
							// commit_button can open CommitCarMsgActivity.
							dialogTextView
									.setText(R.string.tishi_commit_car_msg);
							isCommitCarMsgLayout.setVisibility(View.VISIBLE);
							isCheckedLayout.setVisibility(View.GONE);
							CommitCarDialog.show();
						}
					} else {
						// Reached when StringUtil.isShow rejects the result, for example the ""
						// returned after a failed request.
						Toast.makeText(ReleaseActivity.this, "请求超时",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				SystemUtil.showToask(ReleaseActivity.this, "数据解析异常");
				e.printStackTrace();
			}
		}
	}
}
