/*
 * Lets the user edit a car's plate number and save it to the server. onCreate reads carId and
 * carNo from the intent, and initage splits the plate into its first character, shown in a label,
 * and the rest, shown in an edit field. A PopupWindow holding a GridView of province abbreviations
 * replaces the label text. Saving joins both parts, validates the result and runs SaveNickNameTask
 * with a signed URL. The task posts the request, checks in again and resends once if the server
 * answers code "21", and on success stores the plate in preferences and closes the screen.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 设置车牌号 ClassName: LicensePlateActivity <br/>
 * 
 */
public class LicensePlateActivity extends Activity implements View.OnClickListener
{
	private Button mBack;// 返回

	/**
	 * Default preferences, read for sessionId and userId and written after a successful save.
	 */
	private SharedPreferences sp;// 配置文件

	private String carId; // 车牌的ID

	/**
	 * Starts as the intent value; the save click overwrites it with the joined plate, which
	 * SaveNickNameTask and onPostExecute later read.
	 */
	private String carNo;// 车牌号

	private TextView mAboutname;// 省份简称

	private EditText mCarNo;// 输入的车牌号

	private TextView mTitleMuddleText;// 标题

	private Button mSava;// 保存按钮

	private ImageView mXiaoSanJiao;// 三角图

	private View mPopView;// 弹出物
	private PopupWindow mPopWin;// popwin
	// 城市简称
	private String[] city = { "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖", "鲁", "新", "苏", "浙", "赣",
			"鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏", "川", "宁", "琼", "台" };
	private Button mCancel;// 取消按钮
	private GridView mGridView;// 省的简称

	/**
	 * Text of the last abbreviation picked in the grid.
	 */
	private String mInfo;
	/**
	 * Label text captured at save time.
	 */
	private String mAboutName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license_plate);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		carId=getIntent().getStringExtra("carId");
		carNo=getIntent().getStringExtra("carNo");
		
		initage();
	}

	// 初始化控件
	public void initage()
	{
		mAboutname = (TextView) findViewById(R.id.tv_aboutname);
		mAboutname.setOnClickListener(this);
		
		mCarNo = (EditText) findViewById(R.id.carNo);
		mCarNo.setOnClickListener(this);
		
		//填写车牌
		if(!carNo.equals("未设置")){
			// "未设置" marks a car with no plate; otherwise the first character is the province
			// abbreviation, so "京A12345" gives label "京" and field "A12345".
			mAboutname.setText(carNo.substring(0,1));
			mCarNo.setText(carNo.substring(1));
		}

		mBack = (Button) findViewById(R.id.back);
		mBack.setOnClickListener(this);

		mXiaoSanJiao = (ImageView) findViewById(R.id.chepai_jiantou_img);
		mXiaoSanJiao.setOnClickListener(this);

		mTitleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		mTitleMuddleText.setOnClickListener(this);
		mTitleMuddleText.setText("设置车牌号");

		mSava = (Button) findViewById(R.id.title_right_button);
		mSava.setOnClickListener(this);
		mSava.setText("保存");

		// The popup content is inflated once here and reused for every show.
		mPopView = LayoutInflater.from(this).inflate(R.layout.myxiao, null);
		mCancel = (Button) mPopView.findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		mGridView = (GridView) mPopView.findViewById(R.id.city);
		// The adapter is fed the city array, so grid positions follow that array's order.
		mGridView.setAdapter(new CityGirdAdapter(this, city));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			/**
			 * onItemClick:itemClick <br/>
			 * 
			 * @param parent
			 * @param view
			 * @param position
			 * @param id
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The chosen abbreviation is read from the tapped cell's text view rather than
				// looked up by position.
				TextView city = (TextView) view
						.findViewById(R.id.grid_item_textview);
				mInfo = city.getText().toString();
				mAboutname.setText(mInfo);
				// 关闭弹窗
				mPopWin.dismiss();
			}
		});
		// Created after the item listener is set up; the listener reads mPopWin only when a cell
		// is tapped, by which time the field is assigned.
		mPopWin = new PopupWindow(mPopView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
	}

	/**
	 * onClick:onclick <br/>
	 * 
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_right_button:
			// 保存车牌号
		    mAboutName=mAboutname.getText().toString();
		    // An unchosen label contributes whatever text it already holds, so the plate can be
		    // just the typed part.
		    carNo=mAboutName+mCarNo.getText().toString();
			if(StringUtil.isEmpty(carNo)){
				SystemUtil.showToask(this,"请输入车牌号");
			}else{
				
				if(!StringUtil.isCarNoValid(carNo)){
					SystemUtil.showToask(this,"车牌号格式不正确");
				}else if(SystemUtil.checkNetState(this)){
					Map<String,Object> paramsMap = SystemUtil.getBaseMap();
					paramsMap.put("sysMethod","api.app.car.modCar");
					paramsMap.put("carId", carId);
					paramsMap.put("carNo", carNo);
					// An empty string is sent when no sessionId has been stored.
					paramsMap.put("sysSid",sp.getString("sessionId","") );
					// The signature is computed over the map as filled so far, so sysSign must be
					// added after every other parameter.
					paramsMap.put("sysSign",OSPSignUtil.sign(paramsMap, "YOUR_SIGN_KEY"));
					new SaveNickNameTask().execute(SystemUtil.getUrl(paramsMap));
				}else {
					SystemUtil.showToask(this,"网络异常，请检查网络");
				}
				
			}
			break;
		
		case R.id.tv_aboutname:
			// 弹出省份简称选择
			mPopWin.showAtLocation(mXiaoSanJiao, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.chepai_jiantou_img:
			// 弹出省份简称选择
			mPopWin.showAtLocation(mXiaoSanJiao, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.cancel:
			// 关闭弹窗
			mPopWin.dismiss();
			break;

		default:
			break;
		}

	}

	/**
	 * Any touch the activity receives closes an open province popup.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		//触屏关闭popupwindow
		if (mPopWin != null && mPopWin.isShowing())
		{
			mPopWin.dismiss();
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "设置车牌号");
		super.onPause();
	}
	@Override
	protected void onResume() {
		// Paired with onPageEnd in onPause under the same page name.
		StatService.onPageStart(this, "设置车牌号");
		super.onResume();
	}	
	
	private class SaveNickNameTask extends AsyncTask<String, Integer, String>
	{

		@Override
		protected String doInBackground(String... params)
		{
			// Stays "" when the status is not 200; then new JSONObject("") throws, the catch runs,
			// and "" is returned.
			String result = "";
			HttpClient httpClient = new DefaultHttpClient();
			try
			{
				HttpPost httpPost = new HttpPost(params[0]);
				HttpResponse httpResp = httpClient.execute(httpPost);

				if (httpResp.getStatusLine().getStatusCode() == 200)
				{
					result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
				}
				if (result != null)
				{					
					JSONObject error = new JSONObject(result);
					// A non-null code means an error reply: "21" triggers one resend, and any
					// other code replaces result with the bare code string.
					if (!error.isNull("code"))
					{
						if ("21".equals(error.getString("code")))
						{
							// 会话失效，重新签到后再次提交
							SystemUtil.checkin(LicensePlateActivity.this);
							
				            // sessionId is read again after checkin, and the map is rebuilt and
				            // signed again with the same parameters as the first request.
				            Map<String,Object> paramsMap = SystemUtil.getBaseMap();
			            	paramsMap.put("sysMethod","api.app.car.modCar");
			            	paramsMap.put("carId", carId);
			            	paramsMap.put("carNo", carNo);
							paramsMap.put("sysSid",sp.getString("sessionId","") );
							paramsMap.put("sysSign",OSPSignUtil.sign(paramsMap, "YOUR_SIGN_KEY"));
				            HttpPost httpPost1=new HttpPost(SystemUtil.getUrl(paramsMap));
				            httpResp=httpClient.execute(httpPost1);
				            if (httpResp.getStatusLine().getStatusCode() == 200)
							{
								result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
							}
						}
						else
						{
							result = error.getString("code");
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs on every path and closes the connections of both the first and the repeated
				// request.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				// result is either a JSON body, a bare error code or "", and it is handled here
				// only when doErrorCode returns false.
				if(!SystemUtil.doErrorCode(LicensePlateActivity.this, result)){
					if (StringUtil.isShow(result))
					{
						JSONObject jo = new JSONObject(result);
						if (!jo.isNull("success") && jo.getBoolean("success"))
						{
							SystemUtil.showToask(LicensePlateActivity.this,"设置车辆品牌成功");							
							SharedPreferences.Editor spEditor = sp.edit();
							// Keys are prefixed with the userId, or 0 when none is stored; userId
							// 12 gives "12carNo" and "12isChecked".
							spEditor.putString(sp.getInt("userId", 0)+"carNo",
									carNo);
							spEditor.putString(sp.getInt("userId", 0)+"isChecked","0");
							spEditor.commit();
							finish();
						}
						else
						{
							Toast.makeText(LicensePlateActivity.this, "设置车辆品牌失败", 0)
							.show();
						}
					}
					else
					{
						Toast.makeText(LicensePlateActivity.this, "请求超时", 0)
						.show();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}
}
