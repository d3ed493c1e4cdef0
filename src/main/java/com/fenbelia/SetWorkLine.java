/*
 * Lets the user pick a place and returns it to the caller under the "address" extra with
 * RESULT_OK. The place can come from three sources: typing a keyword, which runs a city POI search
 * that fills the autocomplete dropdown; tapping a saved history entry; or opening the
 * MapGetAddress picker. History entries are maps with "address", "city" and a {latitude,
 * longitude} "location" array. They are kept in mHistoryAddressList, deduplicated by name through
 * mHistoryAddress, and saved as a Base64 Java-serialized string in SharedPreferences. A popup with
 * a grid and an optional city sub-list sets the city used for searches. Views must be found before
 * history is read, because reading toggles the clear button and wires the history list.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mobstat.StatService;
import com.fenbelia.adapter.CityGirdAdapter;
import com.fenbelia.constants.Constants;
import com.fenbelia.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

@SuppressLint("NewApi")
public class SetWorkLine extends Activity implements TextWatcher,OnGetPoiSearchResultListener {
	private Button mBack;
	private TextView mTitleMuddleText;
	private AutoCompleteTextView mSearchstart;
	private TextView mClearroute;
	//历史地址ListView
	private ListView mHistoryListView;
	//地图搜索地址
	private View mMapChoseAddress;
	//选中的地址：名称、经度、纬度、城市
	private String[] location=new String[4];
	private PoiSearch mPoiSearch = null;
	private Intent intent;
	private ProgressDialog mDialog;
	//当前城市，点击弹出城市选择popwin
	private TextView mCity;
	private GridView mGridView;
	/**
	 * Set by autocomplete and history picks and by the city popup, then written into location[3];
	 * searches read the text of mCity instead.
	 */
	private String city = "北京";
	private String[] citys = { "北京", "天津", "上海", "重庆", "河北", "河南", "云南", "辽宁",
			"黑龙江", "湖南", "安徽", "山东", "新疆", "江苏", "浙江", "江西", "湖北", "桂林", "甘肃",
			"山西", "内蒙", "陕西", "吉林", "福建", "贵州", "广东", "青海", "西藏", "四川", "宁夏",
			"海南"};
	private ImageView mSetCityImg;
	private PopupWindow mPopWin;
	private View mTransationLayout;
	private View mPopView;
	private Button cancel;
	private ListView mCityList;
	private View mSetTouchLayout;
	//存储历史地址信息
	private List<Map<String,Object>> mHistoryAddressList=new ArrayList<Map<String,Object>>();
	/**
	 * Holds the names already in mHistoryAddressList; Set.add returning false is what keeps a
	 * repeated name from being appended and saved again.
	 */
	private Set<String> mHistoryAddress=new HashSet<String>();
	private SimpleAdapter mHistoryAdapter;
	private SharedPreferences cacheSP;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setgotoworkroute);
		try {
			cacheSP=getSharedPreferences("cache",Context.MODE_PRIVATE);    
			intent = getIntent();
			initView();
			//实例化POI检索
			mPoiSearch = PoiSearch.newInstance();
			mPoiSearch.setOnGetPoiSearchResultListener(this);
			//         从缓存了的sp中读取出指定的对象
			readObjectFromShared();
			// Built after readObjectFromShared because that method replaces mHistoryAddressList
			// with the stored list; an adapter created earlier would still show the old empty
			// list.
			mHistoryAdapter = new SimpleAdapter(getApplicationContext(), mHistoryAddressList, R.layout.history_address_item, new String[]{"address"}, new int[]{R.id.history_item_text});
			mHistoryListView.setAdapter(mHistoryAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		find();
		listener();
	}

	private void find() {
		//popWin背景
		mTransationLayout=findViewById(R.id.transtantbg_layout);
		mTransationLayout.setOnClickListener(new onClistenerImple());

		mSetTouchLayout = findViewById(R.id.setworkline_touch_layout);
		// Touching the background moves focus onto this layout and away from the search field;
		// returning false lets the touch go on to other handlers.
		mSetTouchLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSetTouchLayout.setFocusable(true);
				mSetTouchLayout.setFocusableInTouchMode(true);
				mSetTouchLayout.requestFocus();
				return false;
			}
		});
		mBack=(Button) findViewById(R.id.back);
		mTitleMuddleText=(TextView) findViewById(R.id.title);
		//输入历史地址输入框
		mSearchstart=(AutoCompleteTextView) findViewById(R.id.searchstart);
		mSearchstart.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Items come from the adapter built in onGetPoiResult, so each is a map with
				// "address", "city", "area" and a {latitude, longitude} "location".
				Map<String, Object> addressMap=(HashMap<String, Object>) ((Adapter)adapterView.getAdapter()).getItem(position);
				String address=addressMap.get("address").toString();
				city = addressMap.get("city").toString();
				mSearchstart.setText(address);
				mSearchstart.setSelection(address.length());
				// Only a name not seen before is appended and saved; a repeated pick is still
				// returned but leaves history unchanged.
				if(mHistoryAddress.add(address)){
					mHistoryAddressList.add(addressMap);
					saveObjectToShared(mHistoryAddressList);
				}
				// The stored array is {latitude, longitude}, so {"39.9","116.4"} gives
				// location[1]="116.4" (longitude) and location[2]="39.9" (latitude).
				String[] latlong=(String[]) addressMap.get("location");
				location[1] = latlong[1];
				location[2] = latlong[0];
				location[0]=mSearchstart.getText().toString().trim();
				location[3] = city;
				// The launching intent itself is reused as the result, so it carries its original
				// extras plus "address".
				intent.putExtra("address", location);
				setResult(RESULT_OK, intent);
				SetWorkLine.this.finish();
			}
		});
		//清除输入历史地址
		mClearroute=(TextView) findViewById(R.id.clearroute);
		mHistoryListView = (ListView) findViewById(R.id.start_historyaddress_listview);
		mMapChoseAddress = findViewById(R.id.start_mapsearch_layout);
		mCity = (TextView) findViewById(R.id.release_city);
		mCity.setOnClickListener(new onClistenerImple());
		mSetCityImg = (ImageView) findViewById(R.id.release_jiantou_img);
		mSetCityImg.setOnClickListener(new onClistenerImple());
		mPopView = LayoutInflater.from(this).inflate(R.layout.myxiao, null);
		cancel = (Button) mPopView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new onClistenerImple());
		//城市列表
		mCityList = (ListView) mPopView.findViewById(R.id.city_list);
		//城市选择Gridview
		mGridView = (GridView) mPopView.findViewById(R.id.city);
		mGridView.setAdapter(new CityGirdAdapter(this, citys));
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				TextView cityText=(TextView) view.findViewById(R.id.grid_item_textview);
				// A row of Constants.ALL_CITYS with one entry is chosen directly. A longer row is
				// a group whose entries from index 1 on become the sub-list, so a row of four
				// entries lists three cities.
				if (Constants.ALL_CITYS[position].length != 1) {
					// The cancel button's text doubles as the popup's mode: this label tells the
					// cancel handler to return to the grid instead of closing.
					cancel.setText("返回");
					List<String> listString = new ArrayList<String>();
					for (int j = 1; j < Constants.ALL_CITYS[position].length; j++) {
						listString.add(Constants.ALL_CITYS[position][j]);
					}
					mGridView.setVisibility(View.GONE);
					mCityList.setVisibility(View.VISIBLE);
					ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
							getApplicationContext(), R.layout.city_item,
							listString);
					mCityList.setAdapter(aAdapter);
					mCityList.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View view,
								int arg2, long arg3) {
							TextView cityText=(TextView) view;
							city=cityText.getText().toString();
							mCity.setText(city);
							mTransationLayout.setVisibility(View.GONE);
							mPopWin.dismiss();
						}
					});
				} else {
					// The name is read from the cell's text view, and the label and field are
					// updated before the popup and its dimmed background are hidden.
					city=cityText.getText().toString();
					mCity.setText(city);
					mTransationLayout.setVisibility(View.GONE);
					mPopWin.dismiss();
				}
			}
		});
		// Created once and reused by both city triggers; the grid listener above refers to mPopWin
		// but only runs after it is assigned here.
		mPopWin = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
	}
	
	//存储对象
	private void saveObjectToShared(List<Map<String,Object>> historyAddressList) {
		// 3000 is only the buffer's starting size; it grows as needed.
		ByteArrayOutputStream boHistoryAddress = new ByteArrayOutputStream(3000);
		try {
			ObjectOutputStream oosHistoryAddress = new ObjectOutputStream(boHistoryAddress);
			oosHistoryAddress.writeObject(historyAddressList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Base64 turns the serialized bytes into a string preference value; commit writes
		// synchronously, and readObjectFromShared reverses these steps.
		String historyAddress=new String(Base64.encodeBase64(boHistoryAddress.toByteArray()));
		Editor editor=cacheSP.edit();
		editor.putString("historyAddress", historyAddress);
		editor.commit();
	}
	//从sp中读取对象
	@SuppressWarnings("unchecked")
	private void readObjectFromShared() {
		// The empty default means nothing was saved yet; that case, a null list and an empty list
		// all hide the clear button.
		String historyAddress=cacheSP.getString("historyAddress", "");
		if(!historyAddress.equals("")){
			byte[] base64BytesHistoryAddress=Base64.decodeBase64(historyAddress.getBytes());
			ByteArrayInputStream baisHistoryAddress = new ByteArrayInputStream(base64BytesHistoryAddress);
			ObjectInputStream oisHistoryAddress = null;
			try {
				oisHistoryAddress = new ObjectInputStream(baisHistoryAddress);
				// Replaces the field with the stored list, so later additions go into the same
				// list the adapter shows.
				mHistoryAddressList=(List<Map<String,Object>>) oisHistoryAddress.readObject();
				if(mHistoryAddressList!=null){
					if(mHistoryAddressList.size()==0){
						mClearroute.setVisibility(View.GONE);
					}
					// Rebuilds the name set from the stored entries so deduplication holds across
					// launches.
					for(Map<String,Object> historyAdd:mHistoryAddressList){
						mHistoryAddress.add((String)historyAdd.get("address"));
					}
					// The history list gets its click handler only here, when a stored list was
					// read. Its entries use the same keys and coordinate order as search results.
					mHistoryListView.setOnItemClickListener(new OnItemClickListener() {
						@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Map<String, Object> addressMap=(HashMap<String, Object>) ((Adapter)parent.getAdapter()).getItem(position);
							city = addressMap.get("city").toString();
							String[] latlong=(String[]) addressMap.get("location");
							location[1] = latlong[1];
							location[2] = latlong[0];
							location[0] = addressMap.get("address").toString();
							location[3] = city;
							intent.putExtra("address", location);
							setResult(RESULT_OK, intent);
							SetWorkLine.this.finish();}});
				} else{
					mClearroute.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else{
			mClearroute.setVisibility(View.GONE);
		}
	}
	
	private void listener() {
		mTitleMuddleText.setText("设置地点");
		mBack.setOnClickListener(new onClistenerImple());
		mClearroute.setOnClickListener(new onClistenerImple());
		mSearchstart.addTextChangedListener(this);
		mMapChoseAddress.setOnClickListener(new onClistenerImple());
	}

	private class onClistenerImple implements View.OnClickListener {
		@Override public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				SetWorkLine.this.finish();
				break;
			case R.id.start_mapsearch_layout:
				mDialog=new ProgressDialog(SetWorkLine.this);
				mDialog.setMessage("打开地图中...");
				mDialog.show();
				Intent mapGetAddress = new Intent(SetWorkLine.this, MapGetAddress.class);
				// The map picker receives the caller's "location" and "addressType" extras;
				// request code 1 is matched in onActivityResult.
				mapGetAddress.putExtra("location", intent.getStringArrayExtra("location"));
				mapGetAddress.putExtra("addressType", intent.getStringExtra("addressType"));
				startActivityForResult(mapGetAddress, 1);
				break;
			case R.id.clearroute:
				// The list is cleared in place and a fresh adapter is bound, then the empty list
				// is saved so the next launch also starts with no history.
				mHistoryAddressList.clear();
				mHistoryAdapter = new SimpleAdapter(getApplicationContext(), mHistoryAddressList, R.layout.history_address_item, new String[]{"address"}, new int[]{R.id.history_item_text});
				mHistoryListView.setAdapter(mHistoryAdapter);
				saveObjectToShared(mHistoryAddressList);
				mHistoryAddress.clear();
				mClearroute.setVisibility(View.GONE);
				break;
			case R.id.release_city:
				mTransationLayout.setVisibility(View.VISIBLE);
				mPopWin.showAtLocation(mCity, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.release_jiantou_img:
				mTransationLayout.setVisibility(View.VISIBLE);
				mPopWin.showAtLocation(mCity, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.cancel:
				// The label set when a sub-list opened means go back to the grid and restore the
				// cancel label; any other label closes the popup.
				if ("返回".equals(cancel.getText().toString())) {
					mGridView.setVisibility(View.VISIBLE);
					mCityList.setVisibility(View.GONE);
					cancel.setText("取消");
				} else {
					mTransationLayout.setVisibility(View.GONE);
					mPopWin.dismiss();
				}
				break;
			case R.id.transtantbg_layout:
				mTransationLayout.setVisibility(View.GONE);
				mPopWin.dismiss();
				break;
			default:
				break;
			}
		}
	}	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// The progress dialog shown when the map opened is dismissed whatever the result code.
			if(mDialog != null && mDialog.isShowing()){
				mDialog.cancel();
			}
			if (resultCode == RESULT_OK) {
				// The picker's array replaces location whole; its [2] and [1] entries are stored
				// below as {latitude, longitude}, matching search results.
				location = data.getStringArrayExtra("address");
				//地图中选取的地址有效时加入历史地址
				if(StringUtil.isShow(location[0]) && StringUtil.isShow(location[1])){
					if(mHistoryAddress.add(location[0])){
						Map<String,Object> addressMap=new HashMap<String,Object>();
						addressMap.put("location", new String[]{location[2],location[1]});
						addressMap.put("city", location[3]);
						addressMap.put("address",location[0]);
						mHistoryAddressList.add(addressMap);
						saveObjectToShared(mHistoryAddressList);
					}
				}
				intent.putExtra("address", location);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
		// The superclass sees every request code, not just 1.
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override public void afterTextChanged(Editable s) {}
	@Override public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	@Override public void onTextChanged(CharSequence s, int start, int before,int count) {
		// Each non-empty change starts a new search, on page 0, in the city shown on mCity;
		// results arrive later in onGetPoiResult. Clearing the field starts nothing.
		if(s.length() > 0){
			try {
				mPoiSearch.searchInCity((new PoiCitySearchOption())
						.city(mCity.getText().toString())
						.keyword(s.toString())
						.pageNum(0));
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	/**
	 * Touches that no view consumes hide the soft keyboard.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchstart.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}
	@Override protected void onPause() {
		// The page name must match the one in onResume so the start and end of the page visit pair
		// up.
		StatService.onPageEnd(this, "设置地点");
		super.onPause();
	}
	@Override protected void onResume() {
		StatService.onPageStart(this, "设置地点");
		super.onResume();
	}
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		//获取Place详情页检索结果
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
			.show();
		} else {
			Toast.makeText(this, result.getName() + ": "
					+ result.getAddress(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onGetPoiResult(PoiResult result) {
		// Null and not-found results return silently and keep the previous dropdown.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			return;
		}
		try {
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (PoiInfo pi : result.getAllPoi()) {
					Map<String, Object> address = new HashMap<String, Object>();
					// Coordinates are stored as strings in {latitude, longitude} order, which the
					// pick handlers rely on when they swap them into location.
					address.put("location", new String[]{pi.location.latitude+"",pi.location.longitude+""});
					address.put("city", pi.city);
					address.put("address", pi.name);
					address.put("area", pi.address);
					list.add(address);
				}
				SimpleAdapter aAdapter = new SimpleAdapter(getApplicationContext(), list, R.layout.route_inputs, new String[] { "address", "area" }, new int[] { R.id.online_user_list_item_textview, R.id.online_user_list_item_textview2 });
				// A new adapter replaces the old one on each result, so the dropdown shows only
				// the latest search.
				mSearchstart.setAdapter(aAdapter);
				aAdapter.notifyDataSetChanged();
				return;
			}
			if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
				// 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
				String strInfo = "在";
				// Each suggested city is followed by a comma, so cities A and B give "A,B," before
				// the closing text.
				for (CityInfo cityInfo : result.getSuggestCityList()) {
					strInfo += cityInfo.city;
					strInfo += ",";
				}
				strInfo += "找到结果，建议切换到该城市";
				Toast.makeText(this, strInfo, Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override protected void onDestroy() {
		try {
			// If onCreate failed before the search was created, mPoiSearch is null, and the
			// resulting exception is only logged.
			mPoiSearch.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
