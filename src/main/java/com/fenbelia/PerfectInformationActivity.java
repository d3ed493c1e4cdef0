/*
 * Lets a user complete a registration profile with a nickname, sex, birthday and an optional head
 * picture, then opens CarworkMainActivity. The title bar, the form widgets and the picture dialog
 * all send their clicks to onClick. For a picture, the user picks from the gallery or takes a
 * camera shot that is then cropped. Every picture path returns to onActivityResult under the
 * PIC_FROM＿LOCALPHOTO code and reads the same file at photoUri. That file is encoded into two
 * Base64 fields, which UploadIconTask posts. setRegistInfo sends the profile as a signed GET and,
 * on success, stores the returned account in preferences; each task retries once after
 * SystemUtil.checkin when the server answers code "21".
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;
import com.fenbelia.cache.ImageLoader;
import com.fenbelia.utils.FileUtils;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.utils.XmppRunnable;
import com.fenbelia.view.RoundImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 完善资料
 */
public class PerfectInformationActivity extends Activity implements View.OnClickListener{
	private RoundImageView mUserHead;
	private TextView mSetHeadTextView;
	private EditText edNickname;
	private ImageButton rdMan,rdWoman;
	/**
	 * nickname is captured on save and read again by the retry in setRegistInfo. password comes
	 * from the launching intent's "password" extra and is later stored and passed to XmppRunnable.
	 */
	private String nickname,password;
	private SharedPreferences sp;
	private TextView titleText;
	private TextView edAge;
	private Button back;
	/**
	 * "1" is set by the man button and "0" by the woman button, so the default matches the woman
	 * choice.
	 */
	private String mSex = "0";
	private Button mTitleRightButton;
	/**
	 * Written only in onDateSet as year-month-day, with a 1-based month and no zero padding. For
	 * example, picker month 0 and day 5 in year Y gives "Y-1-5". It stays null until a date is
	 * picked.
	 */
	private String mBirthday;
	
	private ProgressDialog dialog;
	/**
	 * Set by miniBitmapToBase64 and shown in mUserHead by UploadIconTask only after a successful
	 * upload.
	 */
	private Bitmap miniBitmap = null;
	/**
	 * Points at the single shared file upload.jpeg. Camera output and crop output both go there,
	 * so results are read from this Uri and not from the returned intent.
	 */
	private Uri photoUri;
	private AlertDialog mUpdateIconDialog;
	private Button mUserIconPhoteGraph;
	private Button mUserIconPhote;
	private Button mUserIconExit;
	private Window mUpdateIconWindow;
	private View mSetAgeLayout;
	/**
	 * The crop launched after a camera shot reuses the PIC_FROM＿LOCALPHOTO code, so both picture
	 * paths finish in one branch.
	 */
	private final int PIC_FROM_CAMERA = 1;
	private final int PIC_FROM＿LOCALPHOTO = 0;
	/*装图片的*/
	private String miniBitmapWord,bitmapWord;
	private int thisYear;// 记录今年的年份
	/**
	 * The month is 0-based, as DatePicker expects. onDateSet overwrites these, so reopening the
	 * picker starts at the last chosen date.
	 */
	private int mYear = 1980,mMonth = 0,mDay = 1;// 日期选择器显示的默认日子
	private String age = "0";// 计算生成年龄
	private View setTouchLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_information);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		thisYear = Calendar.getInstance().get(Calendar.YEAR);
		password = getIntent().getStringExtra("password");
		// Keeps age consistent with the picker's default year 1980 until onDateSet replaces it.
		age = thisYear - 1980 + "";
		initView();
		initPw();
		setTouchLayout = findViewById(android.R.id.content);
		// Any touch that reaches the content view makes the root focusable and gives it focus,
		// which takes focus away from the nickname field.
		setTouchLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setTouchLayout.setFocusable(true);  
				setTouchLayout.setFocusableInTouchMode(true);  
				setTouchLayout.requestFocus();  
				// Returning false leaves the event unconsumed, so the normal touch handling still
				// runs.
				return false;
			}
		});
	}
	public void initView() {
		titleText = (TextView) findViewById(R.id.title_muddle_text);
		titleText.setText("完善资料");
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		mTitleRightButton = (Button) findViewById(R.id.title_right_button);
		mTitleRightButton.setText("保存");
		mTitleRightButton.setOnClickListener(this);
		mSetHeadTextView = (TextView) findViewById(R.id.set_userhead_textview);
		mSetHeadTextView.setOnClickListener(this);
		mUserHead = (RoundImageView) findViewById(R.id.user_head);
		mUserHead.setOnClickListener(this);
		edNickname = (EditText) findViewById(R.id.ed_nickname);
		edNickname.setOnClickListener(this);
		edAge = (TextView) findViewById(R.id.ed_age);
		rdMan = (ImageButton) findViewById(R.id.perfect_man_imagebtn);
		rdMan.setOnClickListener(this);
		rdWoman = (ImageButton) findViewById(R.id.perfect_woman_imagebtn);
		rdWoman.setOnClickListener(this);
		mSetAgeLayout = (View)findViewById(R.id.setage_layout);
		mSetAgeLayout.setOnClickListener(this); 
	}
	
	/**
	 * 初始化上传头像对话框
	 */
	private void initPw() {
		// Builds the picture-source dialog once and keeps its window for onClick to size. The
		// progress dialog cannot be cancelled by the user. It is closed only by decodeUriAsBitmap
		// when there is no network, or by UploadIconTask.onPostExecute.
		View popView = this.getLayoutInflater().inflate(
				R.layout.upload_usericon_dialog, null);
		mUserIconPhoteGraph = (Button) popView.findViewById(R.id.usericon_pw_photograph);// 照相
		mUserIconPhote = (Button) popView.findViewById(R.id.usericon_pw_photo);// 相册
		mUserIconExit = (Button) popView.findViewById(R.id.usericon_pw_exit);// 退出
		mUserIconPhoteGraph.setOnClickListener(this);
		mUserIconPhote.setOnClickListener(this);
		mUserIconExit.setOnClickListener(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mUpdateIconDialog = builder.create();
		mUpdateIconWindow = mUpdateIconDialog.getWindow();
		// Anchors the dialog at the bottom of the screen; onClick sets its full width each time it
		// is shown.
		mUpdateIconWindow.setGravity(Gravity.BOTTOM);
		mUpdateIconDialog.setView(popView, 0, 0, 0, 0);
		dialog = new ProgressDialog(this);
		dialog.setMessage("头像上传中...");
		dialog.setCancelable(false);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_button: // 完善资料
			// Checks run in order: nickname first, then birthday text. The first failure shows a
			// toast and sends nothing.
			nickname = edNickname.getText().toString().trim();
			if(StringUtil.isEmpty(nickname)){
				SystemUtil.showToask(this, "请输入昵称");
				break;
			}
			// In the shown code edAge is written only by onDateSet, so this check requires the
			// user to pick a date.
			if("".equals(edAge.getText().toString().trim())){
				SystemUtil.showToask(this, "请设置生日");
			} else {
				if(SystemUtil.checkNetState(this)){
					Map<String,Object> paramsMap = SystemUtil.getBaseMap();
					paramsMap.put("nickname", nickname);
					paramsMap.put("sex", mSex);
					paramsMap.put("age", age);
					paramsMap.put("birthday", mBirthday);
					paramsMap.put("sysSid", sp.getString("sessionId",""));
					paramsMap.put("sysMethod", "api.app.regist.setRegistInfo");
					// The signature is computed over the map as it stands at this point, so
					// sysSign goes in last. Any parameter added afterwards would not be covered by
					// it.
					paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap ,"YOUR_SIGN_SECRET"));
					new setRegistInfo().execute(SystemUtil.getUrl(paramsMap));
				} else {
					SystemUtil.showToask(this, "网络异常，请检查网络");
				}
			}
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.user_head: // 设置头像
			mUpdateIconDialog.show();
			// The layout is applied to the stored window after show(), so the dialog spans the
			// screen width.
			mUpdateIconWindow.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			break;
		case R.id.set_userhead_textview:
			mUpdateIconDialog.show();
			mUpdateIconWindow.setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			break;
		case R.id.perfect_man_imagebtn: // 男
			// Each sex button sets the code and swaps the images on both buttons, so exactly one
			// of them appears selected.
			mSex = "1";
			rdWoman.setImageResource(R.drawable.btn_nv);
			rdMan.setImageResource(R.drawable.btn_nan);
			break;
		case R.id.perfect_woman_imagebtn: // 女
			mSex = "0";
			rdMan.setImageResource(R.drawable.btn_nan_2);
			rdWoman.setImageResource(R.drawable.btn_nv_2);
			break;
		case R.id.setage_layout:
			DatePickerDialog dialog1 = new DatePickerDialog(PerfectInformationActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						// 获取用户选择的年月日
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int day) {
							// Age is the plain difference of years, with month and day ignored. A
							// birthday late in the chosen year therefore still counts as a full
							// year.
							age = thisYear - year + "";// 计算年龄
							mBirthday = year + "-" + (month + 1) + "-" + day;
							edAge.setText(mBirthday);
							mYear = year;
							mMonth = month;
							mDay = day;
						}
					}, mYear, mMonth, mDay);
			DatePicker dp1 = dialog1.getDatePicker();
			// Limits selection to the range from 1 January, 100 years before the current year, up
			// to 31 December of the current year.
			dp1.setMinDate(SystemUtil.Date2TimeStamp((thisYear - 100) + "年1月1日", "yyyy年MM月dd日"));
			dp1.setMaxDate(SystemUtil.Date2TimeStamp((thisYear) + "年12月31日", "yyyy年MM月dd日"));
			Window window = dialog1.getWindow();
			// Keeps the soft keyboard hidden while the date dialog is open.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			window.setGravity(Gravity.BOTTOM);
			dialog1.show();
			break;
		case R.id.usericon_pw_photograph:
			// The button stays disabled until onActivityResult, or the catch block in
			// doHandlerPhoto, enables it again. This stops a second launch before the first
			// returns.
			mUserIconPhoteGraph.setEnabled(false);
			doHandlerPhoto(PIC_FROM_CAMERA); // 用户点击了从照相机获取
			break;
		case R.id.usericon_pw_photo:
			mUserIconPhote.setEnabled(false);
			doHandlerPhoto(PIC_FROM＿LOCALPHOTO);
			break;
		case R.id.usericon_pw_exit:
			if (mUpdateIconDialog.isShowing()) {
				mUpdateIconDialog.cancel();
			}
			break;
		}
	}
	// 处理图片
	private void doHandlerPhoto(int type) {
		try {
			// Creates the upload directory and file ahead of time so the camera and crop
			// activities have an existing target to write into.
			File plantDir = new File(Environment.getExternalStorageDirectory(),
					"/upload");
			if (!plantDir.exists()) {
				plantDir.mkdirs();
			}
			File PHOTO_DIR = new File(plantDir, "upload.jpeg");
			if (!PHOTO_DIR.exists()) { // 看看是否存在 文件名
				PHOTO_DIR.createNewFile();
			}
			photoUri = Uri.fromFile(PHOTO_DIR);
			if (type == PIC_FROM＿LOCALPHOTO) { // 图库选图
				// Gallery pick and crop happen in one step through the crop extras on
				// ACTION_GET_CONTENT.
				Intent intent = getCropImageIntent();
				startActivityForResult(intent, PIC_FROM＿LOCALPHOTO);
			} else {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full image straight into photoUri. Its result only
				// triggers cropping of that file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, PIC_FROM_CAMERA);
			}
		} catch (Exception e) {
			Log.i("HandlerPicError", "处理图片出现错误");
			mUserIconPhoteGraph.setEnabled(true);
			mUserIconPhote.setEnabled(true);
			SystemUtil.showToask(this, "处理图片出现错误");
		}
	}
	
	public Intent getCropImageIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		setIntentParams(intent);
		return intent;
	}
	private void cropImageUriByTakePhoto() {
		// Crops the camera's file in place. The result comes back under PIC_FROM＿LOCALPHOTO, just
		// like a gallery crop.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		setIntentParams(intent);
		startActivityForResult(intent, PIC_FROM＿LOCALPHOTO);
	}
	private void setIntentParams(Intent intent) {
		// Requests a 1:1 crop scaled to 600 by 600 and saved as PNG into photoUri.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// With return-data false, the cropped image is written to EXTRA_OUTPUT instead of being
		// returned inside the intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		switch (requestCode) {
		case PIC_FROM＿LOCALPHOTO:
			try {
				mUserIconPhote.setEnabled(true);
				// A null data intent counts as a cancelled crop. resultCode is not checked in this
				// branch.
				if ((photoUri == null) || (data == null)) {
					SystemUtil.showToask(this, "取消设置");
					break;
				}
				mUpdateIconDialog.cancel();
				dialog.show();
				// Runs the Base64 encoding on the UI thread while the non-cancelable progress
				// dialog is visible.
				decodeUriAsBitmap(photoUri);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			break;
		case PIC_FROM_CAMERA:
			try {
				mUserIconPhoteGraph.setEnabled(true);
				// If the user backs out of the camera, no crop is started; the button is already
				// enabled again above.
				if (resultCode != RESULT_OK) {
					break;
				}
				cropImageUriByTakePhoto();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	private void decodeUriAsBitmap(final Uri uri) {
		FileOutputStream fos = null;
		try {
			if (SystemUtil.checkNetState(this)) {
				// The thumbnail is encoded first because that call also sets miniBitmap, which the
				// upload result later displays. Both strings must be ready before the task starts.
				miniBitmapWord = miniBitmapToBase64(uri); 
				bitmapWord = BitmapToBase64(uri); 
				Map<String,Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("sysMethod", "api.app.user.setHeadPic");
				paramsMap.put("sysSid", sp.getString("sessionId",""));
				paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap ,"YOUR_SIGN_SECRET"));
				new UploadIconTask().execute(SystemUtil.getUrl(paramsMap));
			} else {
				dialog.cancel();
				SystemUtil.showToask(this, "网络异常，请检查网络");
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 原图装base64
	 * @param uri
	 */
	private String BitmapToBase64(Uri uri) {
		String result = "";
		ByteArrayOutputStream baosBm = new ByteArrayOutputStream();
		InputStream is2;
		try {
			is2 = this.getContentResolver().openInputStream(uri);
			byte[] buff = new byte[1024];
			int hasread = 0;
			try {
				// Copies the file's raw bytes in 1024-byte chunks until read returns no more data.
				while ((hasread = is2.read(buff)) > 0) {
					baosBm.write(buff, 0, hasread);
					baosBm.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			is2.close();
			baosBm.close();
			// Base64.DEFAULT inserts line breaks. The method returns "" if opening or reading the
			// stream throws.
			result = Base64.encodeToString(baosBm.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 缩率图装base64
	 * @param uri
	 */
	private String miniBitmapToBase64(Uri uri) {
		String bitmapWord = "";
		ByteArrayOutputStream baosBm = new ByteArrayOutputStream();
		InputStream is1;
		try {
			is1 = this.getContentResolver().openInputStream(uri);
			// FileUtils.getBitmapByBytes takes two separate streams over the same Uri, so it is
			// opened twice.
			InputStream is3 = this.getContentResolver().openInputStream(uri);
			miniBitmap = FileUtils.getBitmapByBytes(is1, is3);
			is1.close();
			is3.close();
			if (miniBitmap != null) {
				// Re-encodes the decoded thumbnail as PNG. If decoding gave null, the method
				// returns "".
				miniBitmap.compress(Bitmap.CompressFormat.PNG, 100, baosBm);
				baosBm.flush();
				baosBm.close();
				bitmapWord = Base64.encodeToString(baosBm.toByteArray(), Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baosBm != null) {
					baosBm.flush();
					baosBm.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmapWord;
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard for touches that no child view consumed.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edNickname.getWindowToken(), 0);  
		return super.onTouchEvent(event);
	}
	
	private class setRegistInfo extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... param) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				// Sends the signed profile URL built in onClick. A non-200 status leaves result as
				// "".
				HttpGet httpPost = new HttpGet(param[0]);
				HttpResponse httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
					Log.e("setPwd result",result);
				}
				if(result!=null){
					// An empty body cannot be parsed here and ends in the catch block, so the task
					// returns "".
					JSONObject error = new JSONObject(result);
					if (!error.isNull("code")) {
						// For code "21", the task calls SystemUtil.checkin and then rebuilds and
						// re-signs the request. The sessionId is read from preferences again, and
						// the request is sent exactly once more.
						if("21".equals(error.getString("code"))){
							SystemUtil.checkin(PerfectInformationActivity.this);
							SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PerfectInformationActivity.this);
							Map<String,Object> paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("nickname", nickname);
							paramsMap.put("sex", mSex);
							paramsMap.put("age", age);
							paramsMap.put("birthday", mBirthday);
							paramsMap.put("sysSid", sp.getString("sessionId",""));
							paramsMap.put("sysMethod", "api.app.regist.setRegistInfo");
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap ,"YOUR_SIGN_SECRET"));
							
							HttpGet get = new HttpGet(SystemUtil.getUrl(paramsMap));
							HttpResponse response = httpClient.execute(get);
							if(response.getStatusLine().getStatusCode() == 200){
								result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
							} 
						} else {
							// Any other code replaces the body with the bare code string, which
							// onPostExecute passes to SystemUtil.doErrorCode.
							result = error.getString("code");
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

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String result) {
			try {
				// The response is handled here only when SystemUtil.doErrorCode returns false. An
				// empty result falls to the "服务不可用" toast.
				if(!SystemUtil.doErrorCode(PerfectInformationActivity.this, result)){
					if(StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						boolean successful = jo.getBoolean("success");
						// accountInfo is read before success is checked. A response without it
						// throws into the catch block, with no toast and no navigation.
						JSONObject userInfo = jo.getJSONObject("accountInfo");
						if(successful){
							// Push registration uses the api_key meta-data value, and the bind
							// flag is set before the account is stored.
							PushManager.startWork(getApplicationContext(),
					                0,
					                SystemUtil.getMetaValue(PerfectInformationActivity.this, "api_key"));
							SystemUtil.setBind(getApplicationContext(), true);
							String[] up = {userInfo.getString("id").trim(),password};
							new XmppRunnable(SystemUtil.getHandler(PerfectInformationActivity.this),1000,up);  
							SharedPreferences.Editor spEditor = sp.edit();
							// Per-user keys are the numeric id followed by a field name. For
							// example, id 42 gives "42isLogined" and "42nickname".
							spEditor.putBoolean(userInfo.getInt("id") + "isLogined", true);
							spEditor.putInt("userId", userInfo.getInt("id"));
							
							// When carInfo is present, the car flag is set and each car field is
							// copied only if StringUtil.isShow accepts its value.
							if (!jo.isNull("carInfo")){
								spEditor.putBoolean(userInfo.getInt("id") + "isCommitCarMsg", true);
								JSONObject carInfo = jo.getJSONObject("carInfo");
								if (StringUtil.isShow(carInfo.getString("carId"))) {
									spEditor.putString(userInfo.getInt("id") + "carId", carInfo.getString("carId"));
								}
								if (StringUtil.isShow(carInfo.getString("engineNo"))) {
									spEditor.putString(userInfo.getInt("id") + "engineNo", carInfo.getString("engineNo"));
								}
								if (StringUtil.isShow(carInfo.getString("carNo"))) {
									spEditor.putString(userInfo.getInt("id") + "carNo", carInfo.getString("carNo"));
								}
								if (StringUtil.isShow(carInfo.getString("carModel"))) {
									spEditor.putString(userInfo.getInt("id") + "carModel", carInfo.getString("carModel"));
								}
								if (StringUtil.isShow(carInfo.getString("carColor"))) {
									spEditor.putString(userInfo.getInt("id") + "carColor", carInfo.getString("carColor"));
								}
								if (StringUtil.isShow(carInfo.getString("seatNum"))) {
									spEditor.putString(userInfo.getInt("id") + "seatNum", carInfo.getString("seatNum"));
								}
								if (StringUtil.isShow(carInfo.getString("isChecked"))) {
									spEditor.putString(userInfo.getInt("id") + "isChecked", carInfo.getString("isChecked"));
								}
							}
							//登录信息
							if (StringUtil.isShow(userInfo.getString("mobile"))) {
								spEditor.putString(userInfo.getInt("id") + "mobile", userInfo.getString("mobile"));
							}
							if (StringUtil.isShow(userInfo.getString("nickname"))) {
								spEditor.putString(userInfo.getInt("id") + "nickname", userInfo.getString("nickname"));
							}
							if (StringUtil.isShow(userInfo.getString("sex"))) {
								spEditor.putString(userInfo.getInt("id") + "sex", userInfo.getString("sex"));
							}
							if (StringUtil.isShow(userInfo.getString("headIcon"))) {
								spEditor.putString(userInfo.getInt("id") + "headIcon", userInfo.getString("headIcon"));
							}
							if (StringUtil.isShow(userInfo.getString("headPath"))) {
								spEditor.putString(userInfo.getInt("id") + "headPath", userInfo.getString("headPath"));
							}
							// phoneNum and password are written unconditionally, unlike the mobile
							// key above, which is written only when StringUtil.isShow accepts the
							// value.
							spEditor.putString(userInfo.getInt("id") + "phoneNum", userInfo.getString("mobile"));
							spEditor.putString(userInfo.getInt("id") + "password", password);
							if (StringUtil.isShow(userInfo.getString("age"))) {
								spEditor.putString(userInfo.getInt("id") + "age", userInfo.getString("age"));
							}
							if (StringUtil.isShow(userInfo.getString("birthday"))) {
								// The birthday from the server is passed through
								// SystemUtil.TimeStamp2Date with the pattern "yyyy-MM-dd" before
								// it is stored.
								spEditor.putString(userInfo.getInt("id") + "birthday", SystemUtil.TimeStamp2Date(userInfo.getString("birthday"), "yyyy-MM-dd"));
							}
							// commit() writes synchronously, so the stored account is in place
							// before CarworkMainActivity starts.
							spEditor.commit();
							Toast.makeText(PerfectInformationActivity.this, "完善资料成功", Toast.LENGTH_SHORT).show();
							Intent intentmain = new Intent(PerfectInformationActivity.this, CarworkMainActivity.class);
							// CLEAR_TOP removes activities above an existing CarworkMainActivity
							// instance in the task.
							intentmain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intentmain);
						}
					} else {
						Toast.makeText(PerfectInformationActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
		
	}
	
	private class UploadIconTask extends AsyncTask<String, Integer, String> {
		/**
		 * Starts as "", so a non-200 answer or an exception before assignment yields "" and the
		 * "请求超时" toast.
		 */
		String result = "";
		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httpPost = new HttpPost(params[0]);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// Both images are sent as form fields with a "png@" prefix before the Base64 text.
				parameters.add(new BasicNameValuePair("photo","png@" + bitmapWord));
				parameters.add(new BasicNameValuePair("headIcon","png@" + miniBitmapWord));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(parameters,
							HTTP.UTF_8));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				HttpResponse httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResp.getEntity(),
							HTTP.UTF_8);
				}
				if(result!=null){
					JSONObject error = new JSONObject(result);
					if (!error.isNull("code")) {
						if("21".equals(error.getString("code"))){
							SystemUtil.checkin(PerfectInformationActivity.this);
							Map<String,Object> paramsMap = SystemUtil.getBaseMap();
							paramsMap.put("sysMethod", "api.app.user.setHeadPic");
							paramsMap.put("sysSid", sp.getString("sessionId",""));
							paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap ,"YOUR_SIGN_SECRET"));
							// The retry re-signs with the session read after checkin but reuses
							// the same form parameters.
							HttpPost postagn = new HttpPost(SystemUtil.getUrl(paramsMap));
							try {
								postagn.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
							httpResp = httpClient.execute(postagn);
							if(httpResp.getStatusLine().getStatusCode() == 200){
	    	 					result = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
	    	 				}
						} else {
							result = error.getString("code");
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
				// The progress dialog is closed first, so it goes away on every outcome that
				// reaches this method.
				dialog.cancel();
				if(!SystemUtil.doErrorCode(PerfectInformationActivity.this, result)){
					if(StringUtil.isShow(result)) {
						JSONObject jo = new JSONObject(result);
						// Success needs a non-null "success" field that is true. Otherwise the
						// "上传头像失败" toast is shown.
						if(!jo.isNull("success") && jo.getBoolean("success")){
							if (miniBitmap != null) {
								// The thumbnail is passed through SystemUtil.cutBitmap before it
								// is shown in the round head view.
								miniBitmap = SystemUtil.cutBitmap(miniBitmap);
								mUserHead.setImageBitmap(miniBitmap);
							}
							// Clears the image cache, presumably so later loads of the head
							// picture do not reuse an older cached image.
							ImageLoader.getInstence(PerfectInformationActivity.this).clearCache();
							Toast.makeText(PerfectInformationActivity.this, "上传头像成功",Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PerfectInformationActivity.this, "上传头像失败",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(PerfectInformationActivity.this, "请求超时",Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	@Override
	protected void onPause() {
		// StatService.onPageStart and onPageEnd use the same page label, so resume and pause
		// bracket each visit.
		StatService.onPageEnd(this,"完善资料");  
		super.onPause();
	}
	@Override
	protected void onResume() {
		StatService.onPageStart(this,"完善资料");  
		super.onResume();
	}
	
}
