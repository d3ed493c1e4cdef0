/*
 * Screen where a signed-in user views and edits their profile (nickname, sex, birthday and derived
 * age, signature, avatar), with an extra car-details entry shown to users whose role is 1. setData
 * fills the widgets from default SharedPreferences under keys prefixed with the stored userId, and
 * runs in both onCreate and onResume. One click listener routes every button. Saving sends a
 * signed GET through ModUserInfoTask and writes the values back to preferences on success. The
 * avatar path goes camera or gallery, then a crop writing to photoUri, then onActivityResult, then
 * two Base64 encodings and a signed POST in UploadIconTask.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fenbelia.cache.ImageLoader;
import com.fenbelia.utils.FileUtils;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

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
import org.apache.http.HttpStatus;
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

public class UserInfoActivity extends Activity {
	private Button mSave;// 保存
	private TextView titleMuddleText;
	private Button back;
	private View mUserIconLayout;// 设置头像与昵称之间的layout
	private ImageButton rdMan;// 设置男性
	private ImageButton rdWoman;// 设置女性
	private View ageLayout;// 设置年龄layout
	private View sijiCarLayout;// 司机车信息layout
	private EditText mNickname;// 昵称
	private TextView mPhoneNum;// 手机号码
	private EditText mUnderWrite;// 个性签名
	private TextView mTvAge;// 显示年龄
	private View mSetTouchLayout;
	/**
	 * Sex code sent to the server and keyed in preferences: "1" male, "0" female; setData may
	 * leave it empty when no sex is stored.
	 */
	private String mSex = "0";
	/**
	 * Age in years as a string, the current year minus the birth year; setData may replace it with
	 * the stored value.
	 */
	private String age = "0";
	private ImageView mUserImg;// 用户头像ImageView
	private final int PIC_FROM_CAMERA = 1;// 相机拍照
	private final int PIC_FROM＿LOCALPHOTO = 0;// 选取图片
	private ProgressDialog dialog;
	/**
	 * File Uri of upload/upload.jpeg on external storage, set by doHandlerPhoto and used as camera
	 * output, crop input and crop output, then read by decodeUriAsBitmap.
	 */
	private Uri photoUri;
	View mTransationLayout;// 透明背景的layout,当弹出pop的时候将其设置为可见的以达到背景全黑效果
	PopupWindow popWindow;// 更换头像的PopupWindow
	View popView;// 上传头像的PopupWindow布局
	/**
	 * Base64 of the full image and of the reduced image, set by decodeUriAsBitmap before
	 * UploadIconTask starts and read by that task's background thread.
	 */
	private String bitmapWord, miniBitmapWord;
	/**
	 * Reduced bitmap from miniBitmapToBase64, shown in mUserImg once the upload succeeds.
	 */
	private Bitmap miniBitmap = null;// 上传的小图
	private Button mUserIconPhoteGraph;// popwindow中的相机
	private Button mUserIconPhote;// popwindow中的相册
	private Button mUserIconExit;// popwindow推出按钮
	/**
	 * Birth date fields, with mMonth counted from 1; setData keeps these defaults when the stored
	 * value is 0 or absent.
	 */
	private int mYear = 1980;// 出生年
	private int mMonth = 1;// 出生月
	private int mDay = 1;// 出生日
	private int mThisYear;// 当前年
	/**
	 * Birthday text as "year-month-day" without zero padding, e.g. "1990-3-5"; empty until stored
	 * or picked.
	 */
	private String mBirthday;

	/**
	 * Default preferences holding the session (userId, sessionId, role) and the per-user profile
	 * under keys like userId 42 plus "nickname" giving "42nickname".
	 */
	private SharedPreferences sp;

	/**
	 * Binds every clickable view to a ButtonOnClickListener, builds the avatar popup, then loads
	 * stored values; any exception while binding is only printed, which leaves the rest of the
	 * screen unbound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		mSetTouchLayout = findViewById(android.R.id.content);
		// Touching the empty content area moves focus onto the root view so the edit texts lose
		// it; returning false lets the touch continue to onTouchEvent, which hides the keyboard.
		mSetTouchLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSetTouchLayout.setFocusable(true);
				mSetTouchLayout.setFocusableInTouchMode(true);
				mSetTouchLayout.requestFocus();
				return false;
			}
		});
		mThisYear = Calendar.getInstance().get(Calendar.YEAR);
		sp = PreferenceManager.getDefaultSharedPreferences(UserInfoActivity.this);
		// Default age for the default birth year 1980, used unless setData finds a stored "age".
		age =  ""+ (mThisYear-1980);
		try {
			mSave = (Button) findViewById(R.id.title_right_button);
			titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
			back = (Button) findViewById(R.id.back);
			back.setOnClickListener(new ButtonOnClickListener());
			mSave.setText("保存");
			mSave.setOnClickListener(new ButtonOnClickListener());
			titleMuddleText.setText("个人资料");
			titleMuddleText.setOnClickListener(new ButtonOnClickListener());
			mUserIconLayout = findViewById(R.id.set_userhead_textview);
			mUserIconLayout.setOnClickListener(new ButtonOnClickListener());
			rdMan = (ImageButton) findViewById(R.id.perfect_man_imagebtn);
			rdMan.setOnClickListener(new ButtonOnClickListener());
			rdWoman = (ImageButton) findViewById(R.id.perfect_woman_imagebtn);
			rdWoman.setOnClickListener(new ButtonOnClickListener());
			sijiCarLayout = findViewById(R.id.siji_car_msg);
			sijiCarLayout.setOnClickListener(new ButtonOnClickListener());
			ageLayout = findViewById(R.id.age_layout);
			ageLayout.setOnClickListener(new ButtonOnClickListener());
			mUserImg = (ImageView) findViewById(R.id.user_head);
			mUserImg.setOnClickListener(new ButtonOnClickListener());
			mNickname = (EditText) findViewById(R.id.set_nickName_edit);
			mTvAge = (TextView) findViewById(R.id.tv_setAge);
			mUnderWrite = (EditText) findViewById(R.id.tv_setUnderwrite);
			mPhoneNum = (TextView) findViewById(R.id.tv_setPhone);
			mTransationLayout = findViewById(R.id.transtantbg_layout);
			mTransationLayout.setOnClickListener(new ButtonOnClickListener());
			initPw();//初始化popupwindow
			setData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the avatar popup once with the camera, album and close buttons; the false argument
	 * makes it non-focusable, and it is only shown when the avatar row is clicked.
	 */
	private void initPw() {
		popView = getLayoutInflater().inflate(R.layout.upload_usericon_dialog, null);// 初始化上传头像的PopupWindow
		mUserIconPhoteGraph = (Button)popView.findViewById(R.id.usericon_pw_photograph);
		mUserIconPhote = (Button)popView.findViewById(R.id.usericon_pw_photo);
		mUserIconExit = (Button)popView.findViewById(R.id.usericon_pw_exit);
		mUserIconPhoteGraph.setOnClickListener(new ButtonOnClickListener());
		mUserIconPhote.setOnClickListener(new ButtonOnClickListener());
		mUserIconExit.setOnClickListener(new ButtonOnClickListener());
		popWindow = new PopupWindow(popView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, false);
		popWindow.setAnimationStyle(R.style.usericonPopupAnimation);
	}

	/**
	 * Reloads the widgets from preferences, so on each resume the fields show stored values again,
	 * and any edit not yet saved is replaced.
	 */
	private void setData() {
		if(1 == sp.getInt("role", 0)){
			sijiCarLayout.setVisibility(View.VISIBLE);
		}
		// A non-empty stored avatar URL goes through ImageLoader; otherwise a built-in drawable is
		// chosen, the male one only when the stored sex is "1".
		String headIcon = sp.getString(sp.getInt("userId", 0)+"headIcon", "");
		if(StringUtil.isShow(headIcon)){//如果头像链接不为空
			ImageLoader.getInstence(UserInfoActivity.this).DisplayImage(headIcon, mUserImg, false);
		}else{
			Bitmap bmp = null;
			if("1".equals(sp.getString(sp.getInt("userId", 0)+"sex", ""))){//如果用户性别为男性用户
				bmp = SystemUtil.decodeResource(bmp, getResources(), R.drawable.icon_touxiang);
			}else{
				bmp = SystemUtil.decodeResource(bmp, getResources(), R.drawable.icon_touxiang_nv);
			}
			mUserImg.setImageBitmap(bmp);// 头像
		}
		
		// The current widget text is the default, so a missing key leaves the field as it is.
		mNickname.setText(sp.getString(sp.getInt("userId", 0)+"nickname", mNickname.getText().toString()));//昵称

		// Sex "0" gives both buttons the "_2" images; any other value, including empty, gives both
		// the plain images, matching what the two sex buttons set on click.
		mSex = sp.getString(sp.getInt("userId", 0)+"sex", "");// 性别,"1"是男,"0"是女
		if ("0".equals(mSex)) {
			rdWoman.setImageResource(R.drawable.btn_nv_2);
			rdMan.setImageResource(R.drawable.btn_nan_2);
		} else {
			rdMan.setImageResource(R.drawable.btn_nan);
			rdWoman.setImageResource(R.drawable.btn_nv);
		}
		/* 设置时间 start */
		if(sp.getInt(sp.getInt("userId", 0)+"year", 0)!=0){
			// Each birth date part replaces its default only when the stored int is non-zero,
			// since 0 is the getInt fallback.
			mYear = sp.getInt(sp.getInt("userId", 0)+"year", 0);
		}
		
		if(sp.getInt(sp.getInt("userId", 0)+"month", 0)!=0){
			mMonth = sp.getInt(sp.getInt("userId", 0)+"month", 0);// 默认出生月
		}
		
		if(sp.getInt(sp.getInt("userId", 0)+"day", 0)!=0){
			mDay = sp.getInt(sp.getInt("userId", 0)+"day", 0);// 默认出生日
		}
		
		age = sp.getString(sp.getInt("userId", 0)+"age", age);
		
		// The birthday text is replaced only when a non-empty birthday is stored, so the layout's
		// placeholder text stays until one is picked or saved.
		mBirthday = sp.getString(sp.getInt("userId", 0)+"birthday", "");// 出生年月日
		if(StringUtil.isShow(mBirthday))mTvAge.setText(mBirthday);
		/* 设置时间 end */
		mUnderWrite.setText(sp.getString(sp.getInt("userId", 0)+"signature", mUnderWrite.getText().toString()));//个性签名
		mPhoneNum.setText(sp.getString(sp.getInt("userId", 0)+"mobile", mPhoneNum.getText().toString()));//手机号码
	}

	/**
	 * One listener shared by every clickable view, including the popup's buttons, dispatching on
	 * view id.
	 */
	private class ButtonOnClickListener implements OnClickListener {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_right_button:// 保存
				// Save requires a non-empty nickname and a birthday text other than the
				// placeholder; each failed check shows a toast and leaves the switch without
				// sending.
				if (StringUtil.isEmpty(mNickname.getText().toString().trim())) {
					SystemUtil.showToask(UserInfoActivity.this, "请输入昵称");
					break;
				}
				if("请选择生日".equals(mTvAge.getText().toString().trim())){
					SystemUtil.showToask(UserInfoActivity.this, "请选择生日");
					break;
				}
				if (SystemUtil.checkNetState(UserInfoActivity.this)) {
					Map<String, Object> paramsMap = SystemUtil.getBaseMap();
					paramsMap.put("userId", sp.getInt("userId", 0));
					paramsMap.put("nickname", mNickname.getText().toString().trim());// 昵称
					paramsMap.put("age", age);
					paramsMap.put("sex", mSex);// 1是男0是女
					paramsMap.put("signAture", mUnderWrite.getText().toString().trim());
					paramsMap.put("birthday", mBirthday);// 出生年月日
					paramsMap.put("sysSid",sp.getString("sessionId", ""));
					paramsMap.put("sysMethod", "api.app.user.modUserInfo");
					// The signature is computed over the map, so it is put after every other
					// parameter; a later put would not be covered.
					paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_CHANNEL_SECRET"));
					// The response is handled on the UI thread in ModUserInfoTask.onPostExecute,
					// which stores the values and closes the screen on success.
					new ModUserInfoTask().execute(SystemUtil.getUrl(paramsMap));
				} else {
					SystemUtil.showToask(UserInfoActivity.this, "网络异常，请检查网络");
					break;
				}
				break;
			case R.id.back:
				UserInfoActivity.this.finish();
				break;
			case R.id.user_head://跳转到大图预览
				// The large preview opens only when a non-empty headPath is stored for this user;
				// otherwise the click does nothing.
				if(StringUtil.isShow(sp.getString(sp.getInt("userId", 0)+"headPath", ""))){
					Intent intentPic = new Intent(UserInfoActivity.this, BigPicActivity.class);
					intentPic.putExtra("headPath", sp.getString(sp.getInt("userId", 0)+"headPath", ""));
					startActivity(intentPic);
				}
				break;
			case R.id.set_userhead_textview:// 上传头像
				// The full-screen layout behind the popup is shown with it, and clicking that
				// layout or the close button hides both.
				mTransationLayout.setVisibility(View.VISIBLE);
				popWindow.showAtLocation(mTransationLayout, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.perfect_man_imagebtn:// 选择为男
				mSex = "1";
				rdWoman.setImageResource(R.drawable.btn_nv);
				rdMan.setImageResource(R.drawable.btn_nan);
				break;
			case R.id.perfect_woman_imagebtn:// 选择为女
				mSex = "0";
				rdMan.setImageResource(R.drawable.btn_nan_2);
				rdWoman.setImageResource(R.drawable.btn_nv_2);
				break;
			case R.id.transtantbg_layout:
				mTransationLayout.setVisibility(View.GONE);
				popWindow.dismiss();
				break;
			case R.id.usericon_pw_photograph://自拍
				// The button stays disabled until onActivityResult or the error path in
				// doHandlerPhoto enables it again, so a double tap cannot start two captures.
				mUserIconPhoteGraph.setEnabled(false);//防止连续点击
				doHandlerPhoto(PIC_FROM_CAMERA);
				break;
			case R.id.usericon_pw_photo://选择相册
				mUserIconPhote.setEnabled(false);//防止连续点击
				doHandlerPhoto(PIC_FROM＿LOCALPHOTO);
				break;
			case R.id.usericon_pw_exit://关闭上传头像的popupwindow
				mTransationLayout.setVisibility(View.GONE);
				popWindow.dismiss();
				break;
			/* 或取年龄 start */
			case R.id.age_layout:
				// DatePickerDialog uses months from 0, so it opens at mMonth - 1, and the chosen
				// month is stored plus 1.
				DatePickerDialog datePickerDialog = new DatePickerDialog(UserInfoActivity.this, new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year, int month, int day) {
						// Age counts only years: a birth year two below mThisYear gives "2"
						// whatever the month and day.
						age = mThisYear - year + "";
						mBirthday = year+"-"+(month+1)+"-"+day;
						mTvAge.setText(mBirthday);// 日期
						// 保存选择时间
						mYear = year;
						mMonth = month+1;
						mDay = day;
					}
				}, mYear, mMonth - 1, mDay);// mYear, mMonth, mDay， 默认设置时间

				// The picker allows 1 January a hundred years before the current year up to 31
				// December of the current year, both given to SystemUtil.Date2TimeStamp as strings
				// in the pattern passed with them.
				DatePicker dp = datePickerDialog.getDatePicker();// 得到时间选择器
				dp.setMinDate(SystemUtil.Date2TimeStamp(mThisYear-100+"年1月1日", "yyyy年MM月dd日"));// 最早可选一百年前
				dp.setMaxDate(SystemUtil.Date2TimeStamp(mThisYear+"年12月31日", "yyyy年MM月dd日"));// 最晚可选今年年底
				Window window = datePickerDialog.getWindow();
				// Keeps the keyboard hidden while the dialog is open, and the dialog sits at the
				// bottom of the screen.
				window.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 强制隐藏键盘
				window.setGravity(Gravity.BOTTOM);

				datePickerDialog.show();
				break;
			/* 或取年龄 end */
			case R.id.siji_car_msg:
				// Users who have not yet submitted car details get the submit screen; the others
				// get the edit screen.
				if(!sp.getBoolean(sp.getInt("userId", 0)+"isCommitCarMsg", false)){//如果未提交车辆信息
					Intent msijiCar = new Intent(UserInfoActivity.this, CommitCarMsgActivity.class);
					startActivity(msijiCar);
				}else{//已经提交车辆信息，跳转到信息修改页面
					Intent msijiCar = new Intent(UserInfoActivity.this, UpdateCarInfoActivity.class);
					startActivity(msijiCar);
				}
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * 获取头像图片（拍照或从相册选择）
	 */
	private void doHandlerPhoto(int type) {
		// Makes sure upload/upload.jpeg exists on external storage and points photoUri at it, then
		// starts the gallery picker with crop, or the camera writing into that file; results
		// arrive in onActivityResult under the matching request code.
		try {
			File pictureFileDir = new File(Environment.getExternalStorageDirectory(), "/upload");
			// 如果目录不存在，则创建目录
			if (!pictureFileDir.exists()) {
				pictureFileDir.mkdirs();
			}
			File picFile = new File(pictureFileDir, "upload.jpeg");
			// 判断文件是否存在，若不存在，则创建新文件
			if(!picFile.exists())
				picFile.createNewFile();
			photoUri = Uri.fromFile(picFile);// 转换为Uti
			
			if (type == PIC_FROM＿LOCALPHOTO) {
				Intent intent = getCropImageIntent();
				startActivityForResult(intent, PIC_FROM＿LOCALPHOTO);
			} else {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(cameraIntent, PIC_FROM_CAMERA);
			}

		} catch (Exception e) {
			// Any failure re-enables both popup buttons, since no result will come back to enable
			// them.
			Log.i("HandlerPicError", "处理图片出现错误");
			mUserIconPhoteGraph.setEnabled(true);
			mUserIconPhote.setEnabled(true);
			SystemUtil.showToask(UserInfoActivity.this, "处理图片出现错误");
		}
	}
	
	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	public Intent getCropImageIntent() {
		// A gallery pick for images carrying the crop extras, so the chosen picture is cropped
		// straight into photoUri.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		setIntentParams(intent);
		return intent;
	}
	
	/**
	 * 拍照图片处理
	 */
	private void cropImageUriByTakePhoto() {
		// Crops the photo the camera wrote to photoUri back into the same Uri; it is started under
		// PIC_FROM＿LOCALPHOTO, so its result takes the same path as a gallery pick.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");// photoUri
													// 是拍照后的路径
		setIntentParams(intent);
		// 直接启动裁剪程序
		startActivityForResult(intent, PIC_FROM＿LOCALPHOTO);

	}
	
	
	/**
	 * Constructs an intent for image cropping. 设置图片剪辑参数
	 */
	private void setIntentParams(Intent intent) {
		// Requests a square 1:1 crop scaled to 300 by 300, written as PNG to photoUri; return-data
		// is false, so the picture is read back from the file, not from the result intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);// 指定输出路径（裁剪后）
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PIC_FROM＿LOCALPHOTO handles both a gallery crop and a crop after the camera;
		// PIC_FROM_CAMERA only starts that crop.
		switch (requestCode) {
		case PIC_FROM＿LOCALPHOTO:
			try {
				mUserIconPhote.setEnabled(true);
				// Goes on only when the result intent is non-null, without checking resultCode;
				// otherwise it shows the cancel toast.
				if (photoUri != null && data != null) {
					mTransationLayout.setVisibility(View.GONE);
					popWindow.dismiss();
					dialog = new ProgressDialog(this);
					dialog.setMessage("头像上传中...");
					dialog.show();
					// The progress dialog shown here is cancelled by decodeUriAsBitmap on failure,
					// or by UploadIconTask when the upload finishes.
					decodeUriAsBitmap(photoUri);
				} else {
					SystemUtil.showToask(UserInfoActivity.this, "取消设置");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PIC_FROM_CAMERA:
			try {
				mUserIconPhoteGraph.setEnabled(true);
				// Only a successful capture goes on to cropping; a cancelled camera shows the
				// cancel toast.
				if (resultCode == RESULT_OK) {
					cropImageUriByTakePhoto();// 拍照后裁剪
				} else {
					SystemUtil.showToask(UserInfoActivity.this, "取消设置");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	/**
	 * 发送请求异步加载上传头像
	 * @param uri
	 */
	private void decodeUriAsBitmap(Uri uri) {
		FileOutputStream fos = null;

		// With the network available, both Base64 strings are built on the UI thread before
		// UploadIconTask starts, because its background thread reads them from the fields.
		try {
			if(SystemUtil.checkNetState(UserInfoActivity.this)){
				miniBitmapWord = miniBitmapToBase64(uri);
				bitmapWord = BitmapToBase64(uri);
				
				Map<String, Object> paramsMap = SystemUtil.getBaseMap();
				paramsMap.put("sysMethod", "api.app.user.setHeadPic");
				paramsMap.put("sysSid",sp.getString("sessionId", ""));
				// Only sysMethod, sysSid and the base map are signed; the image data goes in the
				// POST body, not in the URL.
				paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_CHANNEL_SECRET"));
				new UploadIconTask().execute(SystemUtil.getUrl(paramsMap));
			}else{
				dialog.cancel();
				SystemUtil.showToask(UserInfoActivity.this, "网络异常，请检查网络");
			}
			
		} catch (Exception e) {
			dialog.cancel();
			e.printStackTrace();
		} finally {

			try {
				if(fos!=null){
					fos.close();// 关闭流
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Reads the stream byte for byte in 1024-byte chunks and encodes it with Base64 flag 0
	 * (DEFAULT), which adds line breaks; if opening or reading fails it returns an empty string or
	 * only the bytes read so far.
	 */
	private String BitmapToBase64(Uri uri) {//得到原图
		String result = "";
		ByteArrayOutputStream baosBm = new ByteArrayOutputStream();
		try {
			InputStream is = UserInfoActivity.this.getContentResolver().openInputStream(uri);
			byte[] buff = new byte[1024];
			int hasread = 0;
			try {
				while((hasread = is.read(buff))>0){
					baosBm.write(buff, 0, hasread);
					baosBm.flush();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			is.close();
			baosBm.close();
			result = Base64.encodeToString(baosBm.toByteArray(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/*
	 * 得到压缩后的小图并转为base64
	 */
	private String miniBitmapToBase64(Uri uri) {
		String bitmapWord="";
		ByteArrayOutputStream baosBm = new ByteArrayOutputStream();
		try {
			InputStream sizeStream = UserInfoActivity.this.getContentResolver().openInputStream(uri);// 第一次存储流
			InputStream decodeStream = UserInfoActivity.this.getContentResolver().openInputStream(uri);// 第二次存储流
			miniBitmap = FileUtils.getBitmapByBytes(sizeStream, decodeStream);
			sizeStream.close();
			decodeStream.close();
			if (miniBitmap != null) {
				miniBitmap.compress(Bitmap.CompressFormat.PNG, 100, baosBm);
				baosBm.flush();
				baosBm.close();
				bitmapWord = Base64.encodeToString(baosBm.toByteArray(), 0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(baosBm!=null){
				try {
					baosBm.flush();
					baosBm.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmapWord;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 更新用户个人信息
	 */
	private class ModUserInfoTask extends AsyncTask<String, Integer, String >{
		/**
		 * Sends the signed GET and returns either the raw JSON body or just its "code" value,
		 * which onPostExecute passes to SystemUtil.doErrorCode.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpGet = new HttpGet(params[0]);
				HttpResponse httpResp = null;
				JSONObject rs = null;
				httpResp = httpClient.execute(httpGet);
				// A non-200 status leaves result empty, so the JSON parse below throws, the
				// exception is caught, and an empty string is returned.
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);// 读取数据
				}
				if(result==null){return result;}
				rs = new JSONObject(result);// 创建JSON对象
				if(rs.isNull("code")){return result;}
				// Code "21" triggers SystemUtil.checkin and one retry with freshly signed
				// parameters, read from the widgets and fields again; any other code is returned
				// as the result.
				if("21".equals(rs.getString("code"))){
					SystemUtil.checkin(UserInfoActivity.this);
					Map<String, Object> paramsMap = SystemUtil.getBaseMap();
					paramsMap.put("sysMethod", "api.app.user.modUserInfo");
					paramsMap.put("userId", sp.getInt("userId", 0));
					
					paramsMap.put("nickname", mNickname.getText().toString().trim());// 昵称
					paramsMap.put("age", age);
					paramsMap.put("signAture", mUnderWrite.getText().toString().trim());// 个性签名
					paramsMap.put("sex", mSex);// 1是男0是女
					// On retry the birthday is rebuilt from mYear, mMonth and mDay, which match
					// mBirthday once a date has been picked.
					paramsMap.put("birthday", mYear+"-"+mMonth+"-"+mDay);//出生年月日
					
					paramsMap.put("sysSid",sp.getString("sessionId", ""));
					paramsMap.put("sysMethod", "api.app.user.modUserInfo");
					paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_CHANNEL_SECRET"));
					httpGet = new HttpGet(SystemUtil.getUrl(paramsMap));
					httpResp = httpClient.execute(httpGet);
					if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);// 读取数据
					}
				}else{
					result = rs.getString("code");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The client is created per task and shut down here on every path.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// On success only non-empty text values are written back, while year, month and
				// day are always written, and the screen then closes.
				if(SystemUtil.doErrorCode(UserInfoActivity.this, result)){return;}//如果返回错误信息
				if(StringUtil.isShow(result)){
					JSONObject jo = new JSONObject(result);// 创建JSON对象
					if (!jo.isNull("success")&&jo.getBoolean("success")) {
						SharedPreferences.Editor spEditor = sp.edit();
						if(StringUtil.isShow(mNickname.getText().toString().trim()))
							spEditor.putString(sp.getInt("userId", 0)+"nickname", mNickname.getText().toString().trim());
						if(StringUtil.isShow(mPhoneNum.getText().toString().trim()))
							spEditor.putString(sp.getInt("userId", 0)+"mobile", mPhoneNum.getText().toString().trim());
						if(StringUtil.isShow(mUnderWrite.getText().toString().trim()))
							spEditor.putString(sp.getInt("userId", 0)+"signature", mUnderWrite.getText().toString().trim());
						if(StringUtil.isShow(mSex))
							spEditor.putString(sp.getInt("userId", 0)+"sex", mSex);
						if(StringUtil.isShow(age))
							spEditor.putString(sp.getInt("userId", 0)+"age", age);
						if(StringUtil.isShow(mBirthday))
							spEditor.putString(sp.getInt("userId", 0)+"birthday", mBirthday);
						
						spEditor.putInt(sp.getInt("userId", 0)+"year", mYear);
						spEditor.putInt(sp.getInt("userId", 0)+"month", mMonth);
						spEditor.putInt(sp.getInt("userId", 0)+"day", mDay);
						
						spEditor.commit();
						Toast.makeText(UserInfoActivity.this, "个人资料修改成功", Toast.LENGTH_SHORT).show();
						UserInfoActivity.this.finish();
					}else{
						Toast.makeText(UserInfoActivity.this, "个人资料修改失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(UserInfoActivity.this, "服务不可用", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 上传用户头像
	 */
	private class UploadIconTask extends AsyncTask<String, Integer, String >{
		/**
		 * Result kept as a field that starts empty; a non-200 reply leaves it empty, and
		 * onPostExecute then shows the timeout toast.
		 */
		String result = "";
		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httpPost = new HttpPost(params[0]);
				HttpResponse httpResp = null;
				JSONObject rs = null;
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// The "png@" prefix goes in front of both Base64 strings; photo carries the full
				// image and headIcon the reduced one.
				parameters.add(new BasicNameValuePair("photo", "png@" + bitmapWord));//原图
				parameters.add(new BasicNameValuePair("headIcon", "png@" + miniBitmapWord));//缩略图
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				httpResp = httpClient.execute(httpPost);
				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
				}
				
				if(result==null){return result;}
				rs = new JSONObject(result);// 创建JSON对象
				if(rs.isNull("code")){return result;}
				// Same code "21" retry as ModUserInfoTask: check in, sign again, and resend the
				// same form body once.
				if("21".equals(rs.getString("code"))){
					SystemUtil.checkin(UserInfoActivity.this);
					Map<String, Object> paramsMap = SystemUtil.getBaseMap();
					paramsMap.put("sysMethod", "api.app.user.setHeadPic");
					paramsMap.put("sysSid",sp.getString("sessionId", ""));
					paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap, "YOUR_CHANNEL_SECRET"));
					httpPost = new HttpPost(SystemUtil.getUrl(paramsMap));
					try {
						httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					httpResp = httpClient.execute(httpPost);
					if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						result = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
					}
				}else{
					result = rs.getString("code");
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
				// The upload dialog is cancelled before any error or result handling, so it closes
				// on every outcome that reaches here.
				dialog.cancel();//取消对话框
				if(SystemUtil.doErrorCode(UserInfoActivity.this, result)){return;}//如果返回错误信息
				if(StringUtil.isShow(result)){
					JSONObject jo = new JSONObject(result);// 创建JSON对象
					if (!jo.isNull("success")&&jo.getBoolean("success")) {
						// On success the reduced bitmap is cut by SystemUtil.cutBitmap and shown,
						// and the ImageLoader cache is cleared so later loads of the avatar URL
						// fetch the new picture.
						if (miniBitmap != null) {
							miniBitmap = SystemUtil.cutBitmap(miniBitmap);// 圆形剪切
							mUserImg.setImageBitmap(miniBitmap);// 显示头像
						}
						ImageLoader.getInstence(UserInfoActivity.this).clearCache();//清空缓存
						Toast.makeText(UserInfoActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(UserInfoActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(UserInfoActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity close the keyboard, using the nickname field's window
		// token.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(mNickname.getWindowToken(), 0);  
		return super.onTouchEvent(event);
	}
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "个人资料");
		// Reloads the stored profile after returning from other screens, such as the car detail
		// screens or the large preview.
		setData();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Ends the "个人资料" page timing started in onResume.
		StatService.onPageEnd(this, "个人资料");
		super.onPause();
	}
}
