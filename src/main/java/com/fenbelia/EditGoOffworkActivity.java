/*
 * Shows and saves the user's recurring off-work (OFF_WORK) trip. onCreate binds the views, wires
 * one shared click listener, builds the car-verification dialog, applies the stored role and
 * starts taskInit. The GetWorkTrip task loads the saved trip, fills the form and caches its id and
 * coordinates in SharedPreferences. Edits stay in activity fields that every handler shares: the
 * cycles weekday flags with their sun1..sun7 parity counters, mRole/mSelectId, and the start/end
 * coordinates and cities, which the location and remark screens update through onActivityResult.
 * putTrip validates the form and signs the parameters, then AddWrokTrip posts them; on success it
 * caches the trip and finishes with RESULT_OK.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * find() binds the view fields and initCarDialog() creates CommitCarDialog, both inside onCreate
 * before any task starts, so the click handler and AsyncTask callbacks use them already set.
 */
@TargetApi(11)
public class EditGoOffworkActivity extends Activity{
	//接口签名密钥
	private static final String APP_SECRET = "YOUR_APP_SECRET";
	private RelativeLayout remarkLayout;
	private View repeatcycleLayout;
	private View endLayout;
	private View startLayout;
	private TextView department_time;
	private TextView set_remark_text;
	private TextView detailcycle;
	private TextView aboutstart;
	private TextView aboutend;
	private TextView title_muddle_text;
	private View departuretimeLayout;
	private Button mReloadBtn;
	private Button back;
	private Button mChengkeBtn;
	private Button mSijiBtn;
	private ImageView addSeat;
	private ImageView plusSeat;
	private TextView mSeatNum;
	private EditText mPriceEd;
	private SharedPreferences sp;
	private View mSeatLayout;
	private View mUpSeatLine;
	private AlertDialog CommitCarDialog;
	private TextView tvZhouYi;
	private TextView tvZhouEr;
	private TextView tvZhouSan;
	private TextView tvZhouSi;
	private TextView tvZhouWu;
	private TextView tvZhouLiu;
	private TextView tvZhouRi;
	private View loadingLayout;
	/**
	 * Default city code, used until GetWorkTrip or the start-location picker replaces it; it is
	 * sent both as startLocation.city and as the top-level city parameter.
	 */
	private String startCity = "010";
	private Button mSave;
	/**
	 * Coordinates stay null until a trip is loaded or a location is picked, and are put into the
	 * request maps as they are.
	 */
	private String startLon;
	private String startLat;
	private String endLon;
	private String endLat;
	private String endCity = "010";
	private ProgressDialog dialog;
	private String userId;
	/**
	 * Filled from workTrip.tripId and cached under "<userId>offWorkId" after a load and after a
	 * successful save.
	 */
	private String mTripId;
	/**
	 * Defaults to 18:00. mMinute is a picker index from 0 to 11, not a minute count; the minute is
	 * mMinute*5, so index 7 means 35.
	 */
	private int mHourOfDay = 18;
	private int mMinute = 0;
	private View setTouchLayout;
	//点击事件监听
	private class onClistenerImple implements View.OnClickListener{

		@Override
		public void onClick(View v) {

			switch(v.getId()){
			// Retry after a failed load: the spinner is shown again, the retry button hidden, and
			// the same load is rerun.
			case R.id.reload_button:
				progressBar.setVisibility(View.VISIBLE);
				mReloadBtn.setVisibility(View.GONE);
				taskInit();
				break;
			case R.id.gowork_remark_layout:
				// Request code 4; the current remark is passed so the Remark screen can prefill
				// it, and onActivityResult case 4 reads the reply.
				Intent intent5 = new Intent(EditGoOffworkActivity.this,Remark.class);
				intent5.putExtra("myinfo", "");
				intent5.putExtra("remark", set_remark_text.getText().toString());
				startActivityForResult(intent5, 4);
				break;
			case R.id.gooffwork_departure_time_layout:
				initDialog();
				break;
				
			// Weekday toggle by counter parity: an even sun1 selects Monday ("1", highlighted), an
			// odd one clears it, and the counter then increases. setOldCycle sets sun1 to 1 for a
			// loaded Monday, so the first tap clears it. The summary label is rebuilt, with "未设置"
			// when no day is left.
			case R.id.tv_zhouyi:
				if(sun1%2==0){
					tvZhouYi.setBackgroundResource(R.drawable.shaixuan_bg_hover);
					cycles[0] = "1";
				}else {
					cycles[0] = "0";
					tvZhouYi.setBackgroundResource(R.drawable.chose_bg_hover);
				}
				if(StringUtil.isShow(showCycles())){
					detailcycle.setText(showCycles());
				}else {
					detailcycle.setText("未设置");
				}
				sun1++;
				break;
			// Same parity toggle on cycles[1] with sun2; each weekday case below repeats it with
			// its own index and counter.
			case R.id.tv_zhouer:
				if(sun2%2==0){
					tvZhouEr.setBackgroundResource(R.drawable.shaixuan_bg_hover);
					cycles[1] = "1";
				}else {
					cycles[1] = "0";
					tvZhouEr.setBackgroundResource(R.drawable.chose_bg_hover);
				}
				if(StringUtil.isShow(showCycles())){
					detailcycle.setText(showCycles());
				}else {
					detailcycle.setText("未设置");
				}
				sun2++;
				break;
			case R.id.tv_zhousan:
				if(sun3%2==0){
					tvZhouSan.setBackgroundResource(R.drawable.shaixuan_bg_hover);
					cycles[2] = "1";
				}else {
					cycles[2] = "0";
					tvZhouSan.setBackgroundResource(R.drawable.chose_bg_hover);
				}
				if(StringUtil.isShow(showCycles())){
					detailcycle.setText(showCycles());
				}else {
					detailcycle.setText("未设置");
				}
				sun3++;
				break;
			case R.id.tv_zhousi:
				if(sun4%2==0){
					tvZhouSi.setBackgroundResource(R.drawable.shaixuan_bg_hover);
					cycles[3] = "1";
				}else {
					cycles[3] = "0";
					tvZhouSi.setBackgroundResource(R.drawable.chose_bg_hover);
				}
				if(StringUtil.isShow(showCycles())){
					detailcycle.setText(showCycles());
				}else {
					detailcycle.setText("未设置");
				}
				sun4++;
				break;
			case R.id.tv_zhouwu:
				if(sun5%2==0){
					tvZhouWu.setBackgroundResource(R.drawable.shaixuan_bg_hover);
					cycles[4] = "1";
				}else {
					cycles[4] = "0";
					tvZhouWu.setBackgroundResource(R.drawable.chose_bg_hover);
				}
				if(StringUtil.isShow(showCycles())){
					detailcycle.setText(showCycles());
				}else {
					detailcycle.setText("未设置");
				}
				sun5++;
				break;
			case R.id.tv_zhouliu:
				if(sun6%2==0){
					tvZhouLiu.setBackgroundResource(R.drawable.shaixuan_bg_hover);
					cycles[5] = "1";
				}else {
					cycles[5] = "0";
					tvZhouLiu.setBackgroundResource(R.drawable.chose_bg_hover);
				}
				if(StringUtil.isShow(showCycles())){
					detailcycle.setText(showCycles());
				}else {
					detailcycle.setText("未设置");
				}
				sun6++;
				break;
			case R.id.tv_zhouri:
				if(sun7%2==0){
					tvZhouRi.setBackgroundResource(R.drawable.shaixuan_bg_hover);
					cycles[6] = "1";
				}else {
					cycles[6] = "0";
					tvZhouRi.setBackgroundResource(R.drawable.chose_bg_hover);
				}
				if(StringUtil.isShow(showCycles())){
					detailcycle.setText(showCycles());
				}else {
					detailcycle.setText("未设置");
				}
				sun7++;
				break;
			// The shared location array carries address, longitude, latitude and city in that
			// order, the same order onActivityResult reads back from the picker's "address" array.
			// addressType "2" with request code 3 marks the end point.
			case R.id.gowork_endloc_layout:
				Intent intentEnd = new Intent();
				intentEnd.setClass(EditGoOffworkActivity.this, SetWorkLine.class);
				location[0] = (String)aboutend.getText();
				location[1] = endLon;
				location[2] = endLat;
				location[3] = endCity;
				intentEnd.putExtra("location", location);
				intentEnd.putExtra("addressType", "2");
				startActivityForResult(intentEnd,3);
				break;
			// Start point: addressType "1", request code 2, handled by onActivityResult case 2.
			case R.id.gowork_start_layout:
				Intent intentStart = new Intent();
				intentStart.setClass(EditGoOffworkActivity.this, SetWorkLine.class);
				location[0] = (String)aboutstart.getText();
				location[1] = startLon;
				location[2] = startLat;
				location[3] = startCity;
				intentStart.putExtra("location", location);
				intentStart.putExtra("addressType", "1");
				startActivityForResult(intentStart,2);
				break;
			// Opens the car-details screen and closes the verification dialog; the two cases after
			// it only close the dialog.
			case R.id.commit_button:
				Intent intentrelease = new Intent(EditGoOffworkActivity.this,CommitCarMsgActivity.class);
				startActivity(intentrelease);
				if(CommitCarDialog.isShowing()){
					CommitCarDialog.cancel();
				}
				break;
			case R.id.cancel_button:
				if(CommitCarDialog.isShowing()){
					CommitCarDialog.cancel();
				}
				break;
			case R.id.cancel_check:
				if(CommitCarDialog.isShowing()){
					CommitCarDialog.cancel();
				}
				break;
			case R.id.gowork_info_tripinfo_usericon:
				Intent intent = new Intent(EditGoOffworkActivity.this,
						PersonalCenterActivity.class);
				intent.putExtra("userId", userId+"");
				startActivity(intent);
				break;
			// The title-bar button is the save button, relabelled "保存" in find().
			case R.id.title_right_button:
				putTrip();
				break;
			case R.id.sure_starttime:
				// Pads single-digit values with a leading zero: hour 9 with index 1 gives "09:05",
				// hour 18 with index 7 gives "18:35". The minute test is on the index, so only
				// indices 0 and 1 take the explicit "0".
				department_time.setText((mHourOfDay>9?mHourOfDay:("0"+mHourOfDay)) + ":" + (mMinute>1?mMinute*5:("0"+mMinute*5)));
				mTranstantLayout.setVisibility(View.GONE);
				// The confirm button and the overlay tap both hide the translucent overlay
				// together with the time popup, so neither is left showing.
				popWindow.dismiss();
				break;
			case R.id.back:
				finish();
				break;
			case R.id.add_seatnum:
				// Increments the seat count up to maxSeatNum (from preferences, default "5"). From
				// 4 a tap gives 5; at 5 the toast is shown and the count stays.
				if(Integer.valueOf(mSeatNum.getText().toString())>=Integer.valueOf(maxSeatNum)){
					SystemUtil.showToask(EditGoOffworkActivity.this, "亲，咱可不是大巴车啊～没座位啦！");
				}else {
					mSeatNum.setText(Integer.valueOf(mSeatNum.getText().toString())>Integer.valueOf(maxSeatNum)?maxSeatNum:String.valueOf(Integer.valueOf(mSeatNum.getText().toString())+1));
				}
				break;
			case R.id.plus_seatnum:
				// Decrements with a floor of 1: from 3 a tap gives 2; at 1 only the toast is
				// shown.
				if(Integer.valueOf(mSeatNum.getText().toString())==1){
					SystemUtil.showToask(EditGoOffworkActivity.this, "座位数不能小于1");
				}else {
					mSeatNum.setText(Integer.valueOf(mSeatNum.getText().toString())<=1?"1":String.valueOf(Integer.valueOf(mSeatNum.getText().toString())-1));

				}
				break;
			// Runs only when passenger is not already selected. It swaps the button colours and
			// hides the seat row, because putTrip always sends seatNum "1" for passengers.
			case R.id.release_role_chengke_button:
				if(mSelectId!=R.id.release_role_chengke_button){
					mRole="PASSENGER";
					mChengkeBtn.setTextColor(0xFFFFFFFF);
					mSijiBtn.setTextColor(0xFF000000);
					mSijiBtn.setBackgroundResource(R.color.whilte);
					mChengkeBtn.setBackgroundResource(R.color.role_hover);
					mSelectId=R.id.release_role_chengke_button;
					mSeatLayout.setVisibility(View.GONE);
					mUpSeatLine.setVisibility(View.GONE);
				}
				break;
			case R.id.release_role_siji_button:
				//判断是否提交车辆信息
				if(mSelectId!=R.id.release_role_siji_button){
					isCommitCarMsg();
				}
				break;
			// The translucent overlay lies under the non-focusable time popup, so a tap outside
			// the popup lands here and closes it.
			case R.id.release_transtantbg_layout:
				mTranstantLayout.setVisibility(View.GONE);
				popWindow.dismiss();
				break;
			}

		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_towork);
		sp = PreferenceManager.getDefaultSharedPreferences(EditGoOffworkActivity.this);
		// Starting role comes from the intent; GetWorkTrip later overwrites it with the loaded
		// trip's publisherRole.
		mOldRole = getIntent().getStringExtra("role");
		// Order matters: views must be bound before listener() uses them, and initCarDialog must
		// run before the performClick below, because that click can reach isCommitCarMsg, which
		// uses the dialog and its views.
		find();
		listener();
		initCarDialog();
		
		// A stored role of 0 keeps the passenger layout. Any other value simulates a driver tap,
		// which goes through the car check, and takes the seat limit from "<userId>seatNum",
		// default "5".
		if(sp.getInt("role", 0)==0){
			mSeatText.setText("所需座位");
		}else {
			mSijiBtn.performClick();
			mSeatText.setText("剩余座位");
			maxSeatNum = sp.getString(sp.getInt("userId", 0)+"seatNum", "5");
		}
		taskInit();
		// A touch anywhere on the content root moves focus to that root, taking it away from the
		// price field. Returning false lets the touch reach the other handlers.
		setTouchLayout = findViewById(android.R.id.content);
		setTouchLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setTouchLayout.setFocusable(true);  
				setTouchLayout.setFocusableInTouchMode(true);
				setTouchLayout.requestFocus();
				return false;

			}
		});
		
	}
	PopupWindow mCommitCarPW;
	View popView;
	PopupWindow popWindow;
	@SuppressLint("NewApi")
	@TargetApi(11)
	public void initDialog() {
		View setStartTime =  getLayoutInflater().inflate(R.layout.set_time_dialog, null);
		final NumberPicker nph = (NumberPicker)setStartTime.findViewById(R.id.nph);
		final NumberPicker npmin = (NumberPicker)setStartTime.findViewById(R.id.npmin);
		TextView sureStarttime = (TextView)setStartTime.findViewById(R.id.sure_starttime);
		sureStarttime.setOnClickListener(new onClistenerImple());
		nph.setMaxValue(23);
		nph.setMinValue(0);
		nph.setValue(mHourOfDay);
		nph.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mHourOfDay = nph.getValue();
			}
		});

		npmin.setMinValue(0);
		npmin.setMaxValue(11);
		npmin.setValue(mMinute);
		// The twelve labels replace the raw indices 0..11, one per five minutes, matching the
		// mMinute*5 arithmetic in the confirm handler.
		npmin.setDisplayedValues(new String[]{"00","05","10","15","20","25","30","35","40","45","50","55"});
		npmin.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mMinute = npmin.getValue();
			}
		});
		// A non-focusable popup does not close itself on an outside tap; the overlay made visible
		// below does that.
		popWindow = new PopupWindow(setStartTime,LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT,false);  
		//供弹出框动画    
		popWindow.setAnimationStyle(R.style.usericonPopupAnimation);
		mTranstantLayout.setVisibility(View.VISIBLE);
		popWindow.showAtLocation(departuretimeLayout, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * Kept as a string and parsed with Integer.valueOf at each comparison in the seat buttons.
	 */
	private String maxSeatNum = "5";
	/**
	 * Id of the highlighted role button; both role cases compare against it so that re-tapping the
	 * active role does nothing.
	 */
	private int mSelectId = R.id.release_role_chengke_button;
	/**
	 * Sent as customerRole; the code only ever assigns "PASSENGER" or "DRIVER".
	 */
	private String mRole ="PASSENGER";
	private String mOldRole = "";
	private View mTranstantLayout;
	//提交车辆信息提示框
	private View isCommitCarMsgLayout;
	private TextView dialogTextView;
	private View isCheckedLayout;
	/**
	 * One dialog with two alternative inner layouts: isCommitCarMsgLayout when no car is on file
	 * and isCheckedLayout when the car is not yet verified. Callers set which is visible and the
	 * message text before calling show().
	 */
	private void initCarDialog() {
		View commitCarMsg = getLayoutInflater().inflate(R.layout.commit_car_msg_dialog, null);
		Button mCancelBandSubmit = (Button) commitCarMsg.findViewById(R.id.cancel_button);
		Button mCancelBandCancel = (Button) commitCarMsg.findViewById(R.id.commit_button);
		Button mCancelCheck = (Button) commitCarMsg.findViewById(R.id.cancel_check);
		dialogTextView = (TextView) commitCarMsg.findViewById(R.id.car_dialog_content);
		isCommitCarMsgLayout = commitCarMsg.findViewById(R.id.isCommitCarMsg_layout);
		isCheckedLayout = commitCarMsg.findViewById(R.id.isChecked_layout);

		mCancelBandSubmit.setOnClickListener(new onClistenerImple());
		mCancelBandCancel.setOnClickListener(new onClistenerImple());
		mCancelCheck.setOnClickListener(new onClistenerImple());
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EditGoOffworkActivity.this);
		CommitCarDialog = dialogBuilder.create();
		CommitCarDialog.setView(commitCarMsg, 0, 0, 0, 0);
		CommitCarDialog.setTitle("认证车辆信息");

	}
	 /**
	  * The car state is cached in preferences keyed by user id. Without the
	  * "<userId>isCommitCarMsg" flag, GetCarInfoTask fetches it and decides in onPostExecute.
	  * Otherwise isChecked "1" selects driver directly, and any other value goes through the
	  * licence-plate test below.
	  */
	 private void isCommitCarMsg() {
		 if(!sp.getBoolean(sp.getInt("userId", 0)+"isCommitCarMsg", false)){
			 //从服务器端拉数据保存在本地
			 new GetCarInfoTask().execute();
		 }else {
			 //获取是否认证
			 if(!"1".equals(sp.getString(sp.getInt("userId", 0)+"isChecked", ""))){
				 // A non-empty plate whose first character is not "京" selects driver even without
				 // verification; an empty plate or one starting with "京" gets the car_number_msg
				 // dialog instead.
				 if(StringUtil.isShow(sp.getString(sp.getInt("userId", 0)+"carNo", ""))&&!"京".equals(sp.getString(sp.getInt("userId", 0)+"carNo", "").substring(0, 1))){
						mRole="DRIVER";
						mSijiBtn.setTextColor(0xFFFFFFFF);
						mChengkeBtn.setTextColor(0xFF000000);
						mChengkeBtn.setBackgroundResource(R.color.whilte);
						mSijiBtn.setBackgroundResource(R.color.role_hover);
						mSelectId=R.id.release_role_siji_button;
						mSeatLayout.setVisibility(View.VISIBLE);
						mUpSeatLine.setVisibility(View.VISIBLE);
				 }else {
					 isCommitCarMsgLayout.setVisibility(View.GONE);
					 isCheckedLayout.setVisibility(View.VISIBLE);
					 dialogTextView.setText(R.string.car_number_msg);
					 CommitCarDialog.show();
				 }
			 }else {
				mRole="DRIVER";
				mSijiBtn.setTextColor(0xFFFFFFFF);
				mChengkeBtn.setTextColor(0xFF000000);
				mChengkeBtn.setBackgroundResource(R.color.whilte);
				mSijiBtn.setBackgroundResource(R.color.role_hover);
				mSelectId=R.id.release_role_siji_button;
				mSeatLayout.setVisibility(View.VISIBLE);
				mUpSeatLine.setVisibility(View.VISIBLE);
			}
		 }
	}
	/**
	 * Seven "0"/"1" flags, index 0 Monday through index 6 Sunday, sent as
	 * weekDay.mon..weekDay.sun. onActivityResult case 1 replaces the whole array.
	 */
	private String[] cycles = new String[]{"0","0","0","0","0","0","0"} ;
	/**
	 * Scratch array reused by both location pickers, always refilled just before it is sent.
	 */
	private String[] location = new String[4];
	private ProgressBar progressBar;
	private void find(){
		mTranstantLayout = findViewById(R.id.release_transtantbg_layout);
		set_remark_text = (TextView)findViewById(R.id.set_remark_text);
		department_time = (TextView)findViewById(R.id.department_time);
		detailcycle = (TextView)findViewById(R.id.detailcycle);
		title_muddle_text = (TextView)findViewById(R.id.title_muddle_text);
		back = (Button)findViewById(R.id.back);
		aboutend = (TextView)findViewById(R.id.gowork_aboutend);
		aboutstart = (TextView)findViewById(R.id.gowork_aboutstart);

		departuretimeLayout = findViewById(R.id.gooffwork_departure_time_layout);
		repeatcycleLayout = findViewById(R.id.gowork_cycle_layout);
		remarkLayout = (RelativeLayout)findViewById(R.id.gowork_remark_layout);
		startLayout = findViewById(R.id.gowork_start_layout);
		mSave = (Button)findViewById(R.id.title_right_button);
		// The save button gets its label and listener here, not in listener().
		mSave.setText("保存");
		mSave.setOnClickListener(new onClistenerImple());
		endLayout = findViewById(R.id.gowork_endloc_layout);
		tvZhouYi = (TextView) findViewById(R.id.tv_zhouyi);
		tvZhouEr = (TextView) findViewById(R.id.tv_zhouer);
		tvZhouSan = (TextView) findViewById(R.id.tv_zhousan);
		tvZhouSi = (TextView) findViewById(R.id.tv_zhousi);
		tvZhouWu = (TextView) findViewById(R.id.tv_zhouwu);
		tvZhouLiu = (TextView) findViewById(R.id.tv_zhouliu);
		tvZhouRi = (TextView) findViewById(R.id.tv_zhouri);
		addSeat = (ImageView) findViewById(R.id.add_seatnum);
		plusSeat = (ImageView) findViewById(R.id.plus_seatnum);
		mSeatNum = (TextView) findViewById(R.id.gowork_seatnum);
		mSeatText = (TextView) findViewById(R.id.gowork_seat_text);
		mPriceEd = (EditText) findViewById(R.id.gowork_tv_newPrice);
		mSeatLayout = findViewById(R.id.seat_left_layout);
		mUpSeatLine = findViewById(R.id.upseat_line);
		mChengkeBtn = (Button)findViewById(R.id.release_role_chengke_button);
		mChengkeBtn.setOnClickListener(new onClistenerImple());
		mSijiBtn = (Button)findViewById(R.id.release_role_siji_button);
		mSijiBtn.setOnClickListener(new onClistenerImple());
		loadingLayout = findViewById(R.id.gowork_loading_layout);
		progressBar = (ProgressBar)findViewById(R.id.loading_progress);
		mReloadBtn = (Button)findViewById(R.id.reload_button);
	}
	private TextView mSeatText;
	private void listener(){
		// listener() also sets the page title, so it must run after find() has bound
		// title_muddle_text.
		title_muddle_text.setText("下班");
		mTranstantLayout.setOnClickListener(new onClistenerImple());
		back.setOnClickListener(new onClistenerImple());
		departuretimeLayout.setOnClickListener(new onClistenerImple());
		repeatcycleLayout.setOnClickListener(new onClistenerImple());
		remarkLayout.setOnClickListener(new onClistenerImple());
		startLayout.setOnClickListener(new onClistenerImple());
		endLayout.setOnClickListener(new onClistenerImple());
		addSeat.setOnClickListener(new onClistenerImple());
		plusSeat.setOnClickListener(new onClistenerImple());
		mReloadBtn.setOnClickListener(new onClistenerImple());
		tvZhouYi.setOnClickListener(new onClistenerImple());
		tvZhouEr.setOnClickListener(new onClistenerImple());
		tvZhouSan.setOnClickListener(new onClistenerImple());
		tvZhouSi.setOnClickListener(new onClistenerImple());
		tvZhouWu.setOnClickListener(new onClistenerImple());
		tvZhouLiu.setOnClickListener(new onClistenerImple());
		tvZhouRi.setOnClickListener(new onClistenerImple());
	}
	/**
	 * Loads the saved trip. With no network the spinner is swapped for the retry button and no
	 * request is made.
	 */
	private void taskInit(){
		if(SystemUtil.checkNetState(EditGoOffworkActivity.this)){

			Map<String,Object> paramsMap = SystemUtil.getBaseMap();

			paramsMap.put("sysMethod", "api.app.trip.getWorkTrip");
			paramsMap.put("tripType", "OFF_WORK");
			paramsMap.put("sysSid",sp.getString("sessionId", ""));
			// The signature is computed over the map as it stands, so sysSign must be the last
			// parameter added.
			paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, APP_SECRET));

			new GetWorkTrip().execute(SystemUtil.getUrl(paramsMap));

		}else {
			progressBar.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			SystemUtil.showToask(EditGoOffworkActivity.this,"网络异常，请检查网络");
		}
	}
	/**
	 * Submits the trip whose parameters putTrip encoded into the URL. If the JSON reply has code
	 * "21", it calls SystemUtil.checkin, rebuilds the same parameters from the current views with
	 * a fresh session id and signature, and posts once more. Any other code is returned as the
	 * result for doErrorCode; a reply without a code is returned whole.
	 */
	private class AddWrokTrip extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) { 
			String result ="";
			HttpPost mHttpPost = null;
			HttpClient httpClient = new DefaultHttpClient(); 

			try { 
				mHttpPost = new HttpPost(params[0]);
				HttpResponse httpResp = httpClient.execute(mHttpPost); 
				if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				// result starts as "", so a non-200 reply reaches the JSON parse as an empty
				// string. That parse throws, the catch logs it, and "" is returned, which
				// onPostExecute reports as a timeout.
				if(result!=null){
					JSONObject error = new JSONObject(result);
					if (!error.isNull("code")) {
						if ("21".equals(error.getString("code"))) {
							SystemUtil.checkin(EditGoOffworkActivity.this);
							Map<String,Object> paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("sysMethod", "api.app.trip.addWrokTrip");
							paramsMap.put("tripType", "OFF_WORK");
							paramsMap.put("customerRole", mRole);
							paramsMap.put("startLocation.address", SystemUtil.encode((String)aboutstart.getText()));
							paramsMap.put("startLocation.longitude", startLon);
							paramsMap.put("startLocation.latitude", startLat);
							paramsMap.put("startLocation.city", startCity);
							paramsMap.put("endLocation.address", SystemUtil.encode((String)aboutend.getText()));
							paramsMap.put("endLocation.longitude", endLon);
							paramsMap.put("endLocation.latitude", endLat);
							paramsMap.put("endLocation.city", endCity);
							paramsMap.put("weekDay.mon", cycles[0]);
							paramsMap.put("weekDay.tues",cycles[1]);
							paramsMap.put("weekDay.wed",cycles[2]);
							paramsMap.put("weekDay.thur", cycles[3]);
							paramsMap.put("weekDay.fri",cycles[4]);
							paramsMap.put("weekDay.sat", cycles[5]);
							paramsMap.put("weekDay.sun", cycles[6]);
							paramsMap.put("city", startCity);
							if(StringUtil.isShow(mPriceEd.getText().toString())){
								paramsMap.put("price", Integer.valueOf(mPriceEd.getText().toString()));
							}
							paramsMap.put("startTime",department_time.getText().toString().trim()+":00");
							if("PASSENGER".equals(mRole)){
								paramsMap.put("seatNum","1");
							}else {
								paramsMap.put("seatNum", mSeatNum.getText().toString());
							}
							paramsMap.put("remark",set_remark_text.getText().toString());
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, APP_SECRET));

							mHttpPost = new HttpPost(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(mHttpPost); 
							if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
								result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");

							}
						}else {
							result = error.getString("code");
						}

					}
				}
			} catch (Exception e) { 
				e.printStackTrace(); 
			} finally {
				// The client is shut down in finally, so its connections are released on success,
				// error and exception alike.
				httpClient.getConnectionManager().shutdown();
			} 

			return result; 
		} 

		@SuppressLint("SimpleDateFormat")
		@Override  
		protected void onPostExecute(String result) {
			// The save button is re-enabled and the progress dialog closed before any outcome, so
			// neither stays locked after a failure.
			try { 
				mSave.setEnabled(true);
				dialog.cancel();
				// doErrorCode receives the raw result first; the JSON is parsed only when it
				// returns false.
				if(!SystemUtil.doErrorCode(EditGoOffworkActivity.this, result)){
					if(StringUtil.isShow(result)) { 
						JSONObject jo = new JSONObject(result);
						boolean successful = jo.getBoolean("success");

						if(successful){
							Toast.makeText(EditGoOffworkActivity.this, "保存成功", Toast.LENGTH_SHORT).show();

							SharedPreferences.Editor ed = sp.edit();
							// The trip id and both endpoints are cached under keys prefixed with
							// the user id, e.g. user 42 gives "42offWorkId". GetWorkTrip writes the
							// same keys after loading.
							ed.putString(sp.getInt("userId", 0)+"offWorkId",mTripId);
							ed.putString(sp.getInt("userId", 0)+"offWorkStartLon",startLon);
							ed.putString(sp.getInt("userId", 0)+"offWorkStartLat",startLat);
							ed.putString(sp.getInt("userId", 0)+"offWorkEndLon",endLon);
							ed.putString(sp.getInt("userId", 0)+"offWorkEndLat",endLat);
							ed.commit();

							// RESULT_OK tells the caller that the trip was saved before this
							// screen closes.
							EditGoOffworkActivity.this.setResult(RESULT_OK);
							EditGoOffworkActivity.this.finish();
						}else {
							Toast.makeText(EditGoOffworkActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
						}

					}else {
						Toast.makeText(EditGoOffworkActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) { 
				Toast.makeText(EditGoOffworkActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace(); 

			} 
			super.onPostExecute(result);



		} 

	}
	/**
	 * Fetches the user's car with the same single retry on code "21" as the trip tasks, using a
	 * GET to api.app.car.getMyCar.
	 */
	private class GetCarInfoTask extends AsyncTask<String, Integer, String> {
		@Override 
		protected String doInBackground(String... params) { 
			String result ="";
			HttpClient httpClient = new DefaultHttpClient(); 
			try { 
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				//车辆认证
				paramsMap.put("sysMethod", "api.app.car.getMyCar");
				paramsMap.put("sysSid", sp.getString("sessionId", ""));
				paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,APP_SECRET));

				HttpGet mHttpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
				HttpResponse httpResp = httpClient.execute(mHttpGet); 
				if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if(result!=null){
					JSONObject rs = new JSONObject(result);
					if (!rs.isNull("code")) {
						if ("21".equals(rs.getString("code"))) {
							SystemUtil.checkin(EditGoOffworkActivity.this);
							paramsMap = SystemUtil.getBaseMap();
							//车辆认证
							paramsMap.put("sysMethod", "api.app.car.getMyCar");
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, APP_SECRET));
							mHttpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(mHttpGet); 
							if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
								result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
							}
						}else {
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

		@Override  
		protected void onPostExecute(String result) {
			try { 
				if(!SystemUtil.doErrorCode(EditGoOffworkActivity.this, result)){
					if(StringUtil.isShow(result)) { 
						JSONObject jo = new JSONObject(result);
						// With a car on file, isChecked is stored only when non-empty, and the
						// committed flag is always set, so later driver taps take the cached path
						// in isCommitCarMsg. Without a car, the dialog shows the "commit car
						// details" layout.
						if(!jo.isNull("car")){
							SharedPreferences.Editor carEditor = sp.edit();
							JSONObject carInfo = jo.getJSONObject("car");
							String carNo = carInfo.getString("carNo");
							String isChecked = carInfo.getString("isChecked");
							if(StringUtil.isShow(isChecked)){
								carEditor.putString(sp.getInt("userId", 0)+"isChecked", isChecked);
							}

							carEditor.putBoolean(sp.getInt("userId", 0)+"isCommitCarMsg", true);
							carEditor.commit();
							// Verified cars and plates not starting with "京" select driver; any
							// other car leaves the role unchanged and shows no dialog.
							if("1".equals(isChecked)){
								mRole="DRIVER";
								mSijiBtn.setTextColor(0xFFFFFFFF);
								mChengkeBtn.setTextColor(0xFF000000);
								mChengkeBtn.setBackgroundResource(R.color.whilte);
								mSijiBtn.setBackgroundResource(R.color.role_hover);
								mSelectId=R.id.release_role_siji_button;
								mSeatLayout.setVisibility(View.VISIBLE);
								mUpSeatLine.setVisibility(View.VISIBLE);
							}else if(StringUtil.isShow(carNo)&&!"京".equals(carNo.substring(0, 1))) {
								mRole="DRIVER";
								mSijiBtn.setTextColor(0xFFFFFFFF);
								mChengkeBtn.setTextColor(0xFF000000);
								mChengkeBtn.setBackgroundResource(R.color.whilte);
								mSijiBtn.setBackgroundResource(R.color.role_hover);
								mSelectId=R.id.release_role_siji_button;
								mSeatLayout.setVisibility(View.VISIBLE);
								mUpSeatLine.setVisibility(View.VISIBLE);
							}
						}else {
							dialogTextView.setText(R.string.tishi_commit_car_msg);
							isCommitCarMsgLayout.setVisibility(View.VISIBLE);
							isCheckedLayout.setVisibility(View.GONE);
							CommitCarDialog.show();
						}

					}else {
						Toast.makeText(EditGoOffworkActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) { 
				e.printStackTrace(); 

			} 



		} 

	}
	/**
	 * Keeps result in a field of the task instance. Codes other than "21" are returned at once,
	 * and the finally block still shuts the client down.
	 */
	private class GetWorkTrip extends AsyncTask<String, Integer, String> {
		String result ="";
		@Override 
		protected String doInBackground(String... params) { 
			HttpClient httpClient = new DefaultHttpClient(); 

			try { 

				HttpGet mHttpGet = new HttpGet(params[0]);
				HttpResponse httpResp = httpClient.execute(mHttpGet); 
				if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if(result!=null){

					JSONObject error = new JSONObject(result);
					if (!error.isNull("code")) {
						if ("21".equals(error.getString("code"))) {
							SystemUtil.checkin(EditGoOffworkActivity.this);
							Map<String,Object> paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("sysMethod", "api.app.trip.getWorkTrip");
							paramsMap.put("tripType", "OFF_WORK");
							paramsMap.put("sysSid", sp.getString("sessionId", ""));
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, APP_SECRET));

							mHttpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
							httpResp = httpClient.execute(mHttpGet); 
							if(httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
								result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
							}
						}else {
							return error.getString("code");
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

		@Override  
		protected void onPostExecute(String result) {
			try {
				// doErrorCode returning true shows the retry button; an empty reply shows it as
				// well, with a "service unavailable" toast.
				if(!SystemUtil.doErrorCode(EditGoOffworkActivity.this, result)){
					if(StringUtil.isShow(result)) {
						// The loading overlay is hidden only when a non-empty reply arrives, so it
						// stays visible on the failure paths.
						loadingLayout.setVisibility(View.GONE);
						JSONObject jo = new JSONObject(result);
						if(!jo.isNull("workTrip")){
							JSONObject tripInfo = jo.getJSONObject("workTrip");
							// publisherRole "1" restores the stored seat count and simulates a
							// driver tap, which runs the car check in isCommitCarMsg.
							mOldRole = tripInfo.getString("publisherRole");
							mTripId = tripInfo.getString("tripId");
							if(StringUtil.isShow(tripInfo.getString("startTime"))){
								// Formats the timestamp as HH:mm:ss and drops the first ":00":
								// "18:30:00" gives "18:30" and "18:00:00" gives "18:00". putTrip
								// appends ":00" again when saving.
								department_time.setText(SystemUtil.TimeStamp2Date(tripInfo.getString("startTime"), "HH:mm:ss").replaceFirst(":00", ""));
							}
							if(StringUtil.isShow(tripInfo.getString("remark"))){
								set_remark_text.setText(tripInfo.getString("remark"));
							}
							JSONObject startLocation = tripInfo.getJSONObject("startLocation");
							JSONObject endLocation = tripInfo.getJSONObject("endLocation");
							if("1".equals(mOldRole)){
								mSeatNum.setText(tripInfo.getString("seatNum"));
								mSijiBtn.performClick();
							}
							aboutstart.setText(startLocation.getString("address"));
							aboutend.setText(endLocation.getString("address"));
							startLat = startLocation.getString("latitude");
							startLon = startLocation.getString("longitude");
							startCity = startLocation.getString("city");
							endLat = endLocation.getString("latitude");
							endLon = endLocation.getString("longitude");
							endCity = endLocation.getString("city");
							
							// Caches the loaded trip under the same user-prefixed keys that
							// AddWrokTrip writes after a save.
							SharedPreferences.Editor ed = sp.edit();
							ed.putString(sp.getInt("userId", 0)+"offWorkId",mTripId);
							ed.putString(sp.getInt("userId", 0)+"offWorkStartLon",startLon);
							ed.putString(sp.getInt("userId", 0)+"offWorkStartLat",startLat);
							ed.putString(sp.getInt("userId", 0)+"offWorkEndLon",endLon);
							ed.putString(sp.getInt("userId", 0)+"offWorkEndLat",endLat);
							ed.commit();
							
							JSONObject  weeks = tripInfo.getJSONObject("weekDay");
							cycles[0] = weeks.getString("mon");
							cycles[1] = weeks.getString("tues");
							cycles[2] = weeks.getString("wed");
							cycles[3] = weeks.getString("thur");
							cycles[4] = weeks.getString("fri");
							cycles[5] = weeks.getString("sat");
							cycles[6] = weeks.getString("sun");

							if(StringUtil.isShow(showCycles())){
								detailcycle.setText(showCycles());
							}else {
								detailcycle.setText("未设置");
							}
							// Brings the parity counters and highlights into line with the loaded
							// flags, so the first tap on a loaded day clears it.
							setOldCycle();
							if(StringUtil.isShow(tripInfo.getString("price"))){
								mPriceEd.setText(tripInfo.getString("price"));
								// Places the cursor after the loaded price.
								mPriceEd.setSelection(tripInfo.getString("price").length());
							}

						}


					}else {
						progressBar.setVisibility(View.GONE);
						mReloadBtn.setVisibility(View.VISIBLE);
						Toast.makeText(EditGoOffworkActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
					}
				}else {
					progressBar.setVisibility(View.GONE);
					mReloadBtn.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) { 
				// Any missing JSON key or parse error lands here; the form keeps whatever fields
				// were filled before the failure.
				Toast.makeText(EditGoOffworkActivity.this, "数据解析异常", Toast.LENGTH_SHORT).show();
				e.printStackTrace(); 

			} 



		} 


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every request code other than 4 shows "设置未成功" when the result is not RESULT_OK; code 4
		// also shows it for an empty remark.
		switch (requestCode) {
		case 1://重复周期
			if (resultCode == RESULT_OK) {
				cycles = data.getStringArrayExtra("detailcycle");
				String detailcycle2 = showCycles();
				if(StringUtil.isShow(detailcycle2)){
					detailcycle.setText(detailcycle2);
				}else {
					detailcycle.setText("未设置");
				}

			} else {
				SystemUtil.showToask(EditGoOffworkActivity.this,"设置未成功");
			}
			break;
		case 2://起点
			if (resultCode == RESULT_OK) {
				// The returned array uses the same order as the location extra: 0 address, 1
				// longitude, 2 latitude, 3 city. A blank address leaves all the start fields
				// unchanged.
				String[] startAddress = data.getStringArrayExtra("address");
				if(StringUtil.isShow(startAddress[0])){
					aboutstart.setText(startAddress[0]);
					startLat = startAddress[2];
					startLon = startAddress[1];
					startCity = startAddress[3];
				}
				break;
			}else {
				SystemUtil.showToask(EditGoOffworkActivity.this,"设置未成功");
			}
			break;
		case 3://终点
			if (resultCode == RESULT_OK) {
				// Same index order as the start case; a blank address keeps the previous end
				// point.
				String[] endAddress = data.getStringArrayExtra("address");
				if(StringUtil.isShow(endAddress[0])){
					aboutend.setText(endAddress[0]);
					endLat = endAddress[2];
					endLon = endAddress[1];
					endCity = endAddress[3];
				}
			} else {
				SystemUtil.showToask(EditGoOffworkActivity.this,"设置未成功");
			}
			break;
		case 4://备注
			if (resultCode == RESULT_OK&&StringUtil.isShow(data.getStringExtra("remark"))) {
				set_remark_text.setText(data.getStringExtra("remark"));
			}else {
				SystemUtil.showToask(EditGoOffworkActivity.this,"设置未成功");
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	//拼接选择的星期的字符串
	private String showCycles() {
		String cycle = "";
		if("1".equals(cycles[0])){
			cycle += "一，";
		}
		if("1".equals(cycles[1])){
			cycle += "二，";
		}
		if("1".equals(cycles[2])){
			cycle += "三，";
		}
		if("1".equals(cycles[3])){
			cycle += "四，";
		}
		if("1".equals(cycles[4])){
			cycle += "五，";
		}
		if("1".equals(cycles[5])){
			cycle += "六，";
		}
		if("1".equals(cycles[6])){
			cycle += "日，";
		}
		if(cycle.length()>0){
			cycle = cycle.substring(0,cycle.lastIndexOf("，"));
		}
		return cycle;
	}
	//获取屏幕单击事件，用于关闭键盘
	@Override 
	public boolean onTouchEvent(MotionEvent event) {  
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(mPriceEd.getWindowToken(),0);  
		return super.onTouchEvent(event);   
	}
	/**
	 * Per-weekday parity counters: an even value means the next tap selects that day, an odd value
	 * means it clears it.
	 */
	int sun1 = 0;
	int sun2 = 0;
	int sun3 = 0;
	int sun4 = 0;
	int sun5 = 0;
	int sun6 = 0;
	int sun7 = 0;
	/**
	 * Touches only days flagged "1", setting their counter to 1 and highlighting them; the other
	 * days keep their counters and backgrounds.
	 */
	private void setOldCycle(){
		if("1".equals(cycles[0])){
			sun1 = 1;
			tvZhouYi.setBackgroundResource(R.drawable.shaixuan_bg_hover);
		}
		if("1".equals(cycles[1])){
			sun2 = 1;
			tvZhouEr.setBackgroundResource(R.drawable.shaixuan_bg_hover);
		}
		if("1".equals(cycles[2])){
			sun3 = 1;
			tvZhouSan.setBackgroundResource(R.drawable.shaixuan_bg_hover);
		}
		if("1".equals(cycles[3])){
			sun4 = 1;
			tvZhouSi.setBackgroundResource(R.drawable.shaixuan_bg_hover);
		}
		if("1".equals(cycles[4])){
			sun5 = 1;
			tvZhouWu.setBackgroundResource(R.drawable.shaixuan_bg_hover);
		}
		if("1".equals(cycles[5])){
			sun6 = 1;
			tvZhouLiu.setBackgroundResource(R.drawable.shaixuan_bg_hover);
		}
		if("1".equals(cycles[6])){
			sun7 = 1;
			tvZhouRi.setBackgroundResource(R.drawable.shaixuan_bg_hover);
		}
	}
	@Override
	protected void onPause() {
		// The page name matches the one passed to onPageStart in onResume, so the statistics
		// service pairs the two calls.
		StatService.onPageEnd(EditGoOffworkActivity.this, "下班主页面");
		super.onPause();
	}
	@Override
	protected void onResume() {
		StatService.onPageStart(EditGoOffworkActivity.this, "下班主页面");
		super.onResume();
	}
	/**
	 * Requires start, end and departure time to be non-empty and not the "未设置" placeholder,
	 * checked in that order with one toast for the first one missing. Save stays disabled and the
	 * progress dialog open until AddWrokTrip's onPostExecute.
	 */
	private void putTrip(){
		if (!"未设置".equals(aboutstart.getText().toString().trim())&&StringUtil.isShow(aboutstart.getText().toString().trim())){
			if (!"未设置".equals(aboutend.getText().toString().trim())&&StringUtil.isShow(aboutend.getText().toString().trim())){
				if (!"未设置".equals(department_time.getText().toString().trim())&&StringUtil.isShow(department_time.getText().toString().trim())){
					if (SystemUtil.checkNetState(EditGoOffworkActivity.this)){
						mSave.setEnabled(false);
						dialog = new ProgressDialog(EditGoOffworkActivity.this);
						dialog.setMessage("发布中...");
						dialog.show();
						Map<String,Object> paramsMap = SystemUtil.getBaseMap();

						paramsMap.put("sysMethod", "api.app.trip.addWrokTrip");
						paramsMap.put("tripType", "OFF_WORK");
						paramsMap.put("customerRole", mRole);
						paramsMap.put("startLocation.address", SystemUtil.encode((String)aboutstart.getText()));
						paramsMap.put("startLocation.longitude", startLon);
						paramsMap.put("startLocation.latitude", startLat);
						paramsMap.put("startLocation.city", startCity);
						paramsMap.put("endLocation.address", SystemUtil.encode((String)aboutend.getText()));
						paramsMap.put("endLocation.longitude", endLon);
						paramsMap.put("endLocation.latitude", endLat);
						paramsMap.put("endLocation.city", endCity);
						paramsMap.put("weekDay.mon", cycles[0]);
						paramsMap.put("weekDay.tues",cycles[1]);
						paramsMap.put("weekDay.wed",cycles[2]);
						paramsMap.put("weekDay.thur", cycles[3]);
						paramsMap.put("weekDay.fri",cycles[4]);
						paramsMap.put("weekDay.sat", cycles[5]);
						paramsMap.put("weekDay.sun", cycles[6]);
						paramsMap.put("city", startCity);
						// A price is sent only when the field is non-empty, parsed as an Integer.
						if(StringUtil.isShow(mPriceEd.getText().toString())){
							paramsMap.put("price", Integer.valueOf(mPriceEd.getText().toString()));
						}
						// Restores the seconds removed when the time was displayed: "18:35" is
						// sent as "18:35:00".
						paramsMap.put("startTime",department_time.getText().toString().trim()+":00");
						// Passengers always send one seat; drivers send the counter's value.
						if("PASSENGER".equals(mRole)){
							paramsMap.put("seatNum","1");
						}else {
							paramsMap.put("seatNum", mSeatNum.getText().toString());
						}
						paramsMap.put("remark",set_remark_text.getText().toString());
						paramsMap.put("sysSid", sp.getString("sessionId", ""));
						paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, APP_SECRET));
						//执行任务发布顺风车这一请求

						new AddWrokTrip().execute(SystemUtil.getUrl(paramsMap));

					}else {
						SystemUtil.showToask(EditGoOffworkActivity.this,"网络异常，请检查网络");

					}
				}else {
					Toast.makeText(EditGoOffworkActivity.this, "请设置终时间", Toast.LENGTH_SHORT).show();
				}

			}else {
				Toast.makeText(EditGoOffworkActivity.this, "请设置终点", Toast.LENGTH_SHORT).show();
			}

		}else {
			Toast.makeText(EditGoOffworkActivity.this, "请设置起点", Toast.LENGTH_SHORT).show();
		}
	}
}
