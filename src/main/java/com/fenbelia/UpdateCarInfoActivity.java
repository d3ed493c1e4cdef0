/*
 * Lets a user edit the saved car details (plate prefix and number, model, colour, seat count,
 * engine number) and send them to the server. initView builds the views and two popups: a grid of
 * plate prefixes and a list of seat counts. setData fills the form from preferences. Saving checks
 * the fields, builds a signed parameter map and runs AddCar off the UI thread. On success AddCar
 * writes the values back under the same userId-prefixed keys that setData reads, then closes the
 * screen.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.adapter.CityGirdAdapter;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UpdateCarInfoActivity extends Activity implements
		View.OnClickListener {
	
	private TextView mAboutname;
	private ImageView mXiaoSanJiao;
	private Button mBack, mSave, mCancel;
	private EditText mCarNo, mCarType, mCarColor, mPowerNum;
	
	private GridView mGridView;
	private View mPopView,mNumPopView,mNumberClickLayout,mSetTouchLayout;
	private PopupWindow mPopWin, mPopWindow;
	private TextView mTitleMuddleText,mNumberText;
	private TextView mFive,mSeven,mEleven,mFiften,mFiftyFive;
	/**
	 * mInfo holds the last prefix picked from the grid; carId is read from preferences and sent
	 * back unchanged in the save request.
	 */
	private String mInfo,carId;
	/**
	 * Full plate: loaded from preferences, rebuilt on save as prefix plus the edit text, and
	 * stored again by AddCar after a successful save.
	 */
	private String carNo;
	private SharedPreferences sp;
	/**
	 * Plate-prefix characters shown in the popup grid; tapping a cell copies that cell's text into
	 * mAboutname, not a value looked up from this array.
	 */
	private String[] city = { "京","津","沪", "渝",  "冀", "豫" ,"云","辽","黑","湘","皖","鲁","新","苏","浙","赣","鄂","桂","甘","晋","蒙","陕","吉","闽","贵","粤","青","藏", "川","宁", "琼","台",};
	private String mAboutName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.update_carinfo);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
	    // initView must run first, because setData writes into the views it looks up.
	    initView();
	    setData();
	    mSetTouchLayout = findViewById(android.R.id.content);
	    // A touch on the root content view pulls focus away from the edit texts; returning false
	    // lets the touch continue to other handlers.
	    mSetTouchLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//触摸时获取焦点
				mSetTouchLayout.setFocusable(true);
				mSetTouchLayout.setFocusableInTouchMode(true);
				mSetTouchLayout.requestFocus();
				return false;
			}
			
		});
	}
	
	private void initView() {
		mAboutname = (TextView) findViewById(R.id.tv_aboutname);
		mAboutname.setOnClickListener(this);
		mXiaoSanJiao = (ImageView) findViewById(R.id.chepai_jiantou_img);
		mXiaoSanJiao.setOnClickListener(this);
		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mCarColor= (EditText) findViewById(R.id.ed_carcolor);
		mCarNo   = (EditText) findViewById(R.id.carNo);
		mCarNo.setOnClickListener(this);
		mCarType= (EditText) findViewById(R.id.cartype);
		mPowerNum= (EditText) findViewById(R.id.ed_powernum);
		
		mSave = (Button) findViewById(R.id.title_right_button);
		mTitleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		
		mSave.setText("保存");
		mSave.setOnClickListener(this);
		mTitleMuddleText.setText("车辆信息");
		mTitleMuddleText.setOnClickListener(this);
		
		mNumberClickLayout = findViewById(R.id.number_layout);
		mNumberClickLayout.setOnClickListener(this);
		
		// The popup layouts are inflated without a parent, so their children must be found through
		// mPopView and mNumPopView, not through findViewById.
		mPopView = LayoutInflater.from(this).inflate(R.layout.myxiao, null);
		
		mCancel = (Button) mPopView.findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		
		mGridView = (GridView) mPopView.findViewById(R.id.city);
		mGridView.setAdapter(new CityGirdAdapter(this, city));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int arg2, long arg3) {
				TextView city = (TextView) view
						.findViewById(R.id.grid_item_textview);
				mInfo = city.getText().toString();
				mAboutname.setText(mInfo);
				mPopWin.dismiss();
			}

		});
		mPopWin = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		
		mNumPopView = getLayoutInflater().inflate(R.layout.number_select, null);
		mPopWindow = new PopupWindow(mNumPopView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that a touch outside the seat popup can dismiss it.
		mPopWindow.setBackgroundDrawable(new PaintDrawable());
		
		mNumberText = (TextView) findViewById(R.id.number_textview);
		mFive = (TextView) mNumPopView.findViewById(R.id.five);
		mSeven = (TextView) mNumPopView.findViewById(R.id.seven);
		mEleven = (TextView) mNumPopView.findViewById(R.id.eleven);
		mFiften = (TextView) mNumPopView.findViewById(R.id.fiften);
		mFiftyFive = (TextView) mNumPopView.findViewById(R.id.fiftyfive);
		mFive.setOnClickListener(this);
		mEleven.setOnClickListener(this);
		mSeven.setOnClickListener(this);
		mFiften.setOnClickListener(this);
		mFiftyFive.setOnClickListener(this);
		mFive.setOnTouchListener(new ButtonOnTouchListener());
		mEleven.setOnTouchListener(new ButtonOnTouchListener());
		mSeven.setOnTouchListener(new ButtonOnTouchListener());
		mFiften.setOnTouchListener(new ButtonOnTouchListener());
		mFiftyFive.setOnTouchListener(new ButtonOnTouchListener());
	}

	private void setData() {
		// Keys are the int userId joined to a field name, for example userId 42 gives "42carId";
		// with no stored userId the prefix is 0, giving "0carId".
		carId = sp.getString(sp.getInt("userId", 0) + "carId", "");
		// The default is the current carNo, so a missing key keeps the old value; if both are null
		// the plate views are left untouched.
		carNo = sp.getString(sp.getInt("userId", 0) + "carNo", carNo);
		if (carNo != null) {
			// The first character is the prefix shown in the selector and the rest goes to the
			// edit text; "京A12345" splits into "京" and "A12345".
			mAboutname.setText(carNo.substring(0, 1));
			mCarNo.setText(carNo.substring(1));	
		}
		// Each default is the view's current text, so a key that is missing leaves the shown value
		// as it is.
		mCarType.setText(sp.getString(sp.getInt("userId", 0) + "carModel", mCarType.getText().toString()));
		mCarColor.setText(sp.getString(sp.getInt("userId", 0) + "carColor", mCarColor.getText().toString()));
		mNumberText.setText(sp.getString(sp.getInt("userId", 0) + "seatNum", mNumberText.getText().toString()));
		mPowerNum.setText(sp.getString(sp.getInt("userId", 0) + "engineNo", mPowerNum.getText().toString()));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_button://保存
			// Checks run in order and the first failure shows its toast and returns, so the user
			// sees only one message per tap.
			mAboutName = mAboutname.getText().toString();
			// The plate is the prefix label plus the typed rest, and the empty check applies to
			// this combined string.
			carNo = mAboutName + mCarNo.getText().toString();
			if (StringUtil.isEmpty(carNo)) {
				SystemUtil.showToask(this, "请输入车牌号");
				return;
			}
			if (!StringUtil.isCarNoValid(carNo)) {
				SystemUtil.showToask(this, "车牌号格式不正确");
				return;
			}
			if(!StringUtil.isShow(mCarType.getText().toString())){
				SystemUtil.showToask(this, "请输入品牌");
				return;
			}
			if(!StringUtil.isShow(mCarColor.getText().toString())){
				SystemUtil.showToask(this, "请输入颜色");
				return;
			}
			if(!StringUtil.isShow(mPowerNum.getText().toString())){
				SystemUtil.showToask(this, "请输入发动机号");
				return;
			}
			if(SystemUtil.checkNetState(this)){
				Map<String, Object> paramsMap=SystemUtil.getBaseMap();
		    	paramsMap.put("carId", carId);
				paramsMap.put("carNo",carNo);
				paramsMap.put("carModel", mCarType.getText().toString());
				paramsMap.put("seatNum", mNumberText.getText().toString());
				paramsMap.put("engineNo", mPowerNum.getText().toString());
				paramsMap.put("carColor", mCarColor.getText().toString());
				paramsMap.put("sysSid",sp.getString("sessionId", ""));
				paramsMap.put("sysMethod", "api.app.car.modCar");
				// The signature is computed last, over every parameter already in the map, and
				// only then added as sysSign.
				paramsMap.put("sysSign",OSPSignUtil.sign(paramsMap, "YOUR_SIGN_SECRET"));
				// The signed map becomes the request URL; AddCar runs the request on a background
				// thread.
				new AddCar().execute(SystemUtil.getUrl(paramsMap));
			}else{
				SystemUtil.showToask(this, "网络异常，请检查网络");
			}
			break;
		case R.id.tv_aboutname:
			// The prefix text and the arrow open the same popup, anchored at the bottom of the
			// arrow's window.
			mPopWin.showAtLocation(mXiaoSanJiao, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.chepai_jiantou_img:
			mPopWin.showAtLocation(mXiaoSanJiao, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.number_layout:
			mPopWindow.showAsDropDown(mNumberClickLayout);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.cancel:
			mPopWin.dismiss();
			break;
		case R.id.five:
			// Each seat option copies its own label, so whatever text the layout shows is what
			// gets saved as seatNum.
			mNumberText.setText(mFive.getText());
			mPopWindow.dismiss();
			break;
		case R.id.seven:
			mNumberText.setText(mSeven.getText());
			mPopWindow.dismiss();
			break;
		case R.id.eleven:
			mNumberText.setText(mEleven.getText());
			mPopWindow.dismiss();
			break;
		case R.id.fiften:
			mNumberText.setText(mFiften.getText());
			mPopWindow.dismiss();
			break;
		case R.id.fiftyfive:
			mNumberText.setText(mFiftyFive.getText());
			mPopWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that no view consumes closes the prefix popup and hides the soft keyboard.
		if (mPopWin != null) {
			if (mPopWin.isShowing()) {
				mPopWin.dismiss();
			}

		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mCarColor.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}
	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "修改车辆信息");
		super.onPause();
	}
	@Override
	protected void onResume() {
		// setData runs on every resume, so values reload from preferences and replace any unsaved
		// edits on return to this screen.
		setData();
		StatService.onPageStart(this, "修改车辆信息");
		super.onResume();
	}
	/**
	 * Sends one modify-car request and returns the response body, or just the error code; it
	 * retries once after a session re-login.
	 */
	private class AddCar extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// If the status is not 200, result stays empty, parsing it throws, the exception is
			// caught and "" is returned; onPostExecute then shows the timeout toast.
			String result = "";
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpGet httpPost=new HttpGet(params[0]);                              
				HttpResponse httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(),
							HTTP.UTF_8);
					Log.e("setPwd result", result);
				}
				if(result!=null){
    				JSONObject error = new JSONObject(result);  
    		    	if(!error.isNull("code")){
    		    		if("21".equals(error.getString("code"))){//session失效，重新登录后再提交
    		    			// After re-login the same parameters are rebuilt with the sessionId
    		    			// read fresh from preferences, signed again and sent once more on the
    		    			// same client.
    		    			SystemUtil.checkin(UpdateCarInfoActivity.this);
	        				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(UpdateCarInfoActivity.this);
	        				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
		    				paramsMap.put("carId", carId);
		    				paramsMap.put("carNo",carNo);
		    				paramsMap.put("carModel", mCarType.getText().toString());
		    				paramsMap.put("carColor", mCarColor.getText().toString());
		    				paramsMap.put("seatNum", mNumberText.getText().toString());
		    				paramsMap.put("engineNo", mPowerNum.getText().toString());
		    				paramsMap.put("sysSid",sp.getString("sessionId", ""));
		    				paramsMap.put("sysMethod", "api.app.car.modCar");
		    				paramsMap.put("sysSign",OSPSignUtil.sign(paramsMap, "YOUR_SIGN_SECRET"));
		    				HttpGet gets=new HttpGet(SystemUtil.getUrl(paramsMap));
		    				HttpResponse httpResponses=httpClient.execute(gets);
	        				if(httpResponses.getStatusLine().getStatusCode()==200){
	        					result = EntityUtils.toString(httpResponses.getEntity(), "UTF-8");
	        				}
    		    		}else{
    		    			// For any other code, result becomes just the code string, which
    		    			// onPostExecute passes to doErrorCode.
    		    			result = error.getString("code");
    		    		}
    		    	}
    			}
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The connection manager is shut down on both the success and the exception path.
                httpClient.getConnectionManager().shutdown();
            }
			return result;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			
            try {
				// The body is treated as a reply only when doErrorCode returns false for it.
				if(!SystemUtil.doErrorCode(UpdateCarInfoActivity.this, result)){
					if(StringUtil.isShow(result)){
						JSONObject jsonObject=new JSONObject(result);
						// A missing "success" key throws, and the catch below swallows it, so the
						// screen stays open with no message.
						boolean success=jsonObject.getBoolean("success");
						if(success){
							SystemUtil.showToask(UpdateCarInfoActivity.this, "车辆信息修改成功");
		                	SharedPreferences.Editor ed = sp.edit();
		                	// Sets the isCommitCarMsg flag and saves under the same keys setData
		                	// reads; commit writes them synchronously before finish closes the
		                	// screen.
		                	ed.putBoolean(sp.getInt("userId", 0) + "isCommitCarMsg", true);
		                	ed.putString(sp.getInt("userId", 0)+"seatNum", mNumberText.getText().toString());//座位数
		                	ed.putString(sp.getInt("userId", 0)+"engineNo", mPowerNum.getText().toString());//发动机号
		                	ed.putString(sp.getInt("userId", 0)+"carColor", mCarColor.getText().toString());//颜色
		                	ed.putString(sp.getInt("userId", 0)+"carModel", mCarType.getText().toString());//品牌
		                	ed.putString(sp.getInt("userId", 0)+"carNo", carNo);//车牌号
		                	ed.commit();
		                	finish();
						}
					}else{
						// An empty result, from a non-200 status or a failed request, is reported
						// as a timeout.
						Toast.makeText(UpdateCarInfoActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Darkens a seat option while it is pressed and restores it on release; returning false lets
	 * the click listener still fire.
	 */
	private class ButtonOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.color.text_dark);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.color.under_line);
			}
			return false;
		}

	}
}
