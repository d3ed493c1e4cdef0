/*
 * Shows the home screen with the user's avatar and nickname, and keeps a start location (address,
 * longitude, latitude, city) that it hands to the release and community bus screens. At startup
 * the last saved location is read from default SharedPreferences. After each resume, the first
 * location fix is reverse-geocoded and the result is written back under the same keys. An address
 * picked in another activity and returned with request code 2 replaces these values and stops
 * later fixes from overwriting them.
 */
package com.fenbelia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mobstat.StatService;
import com.fenbelia.R;
import com.fenbelia.ReleaseActivity;
import com.fenbelia.UserInfoActivity;
import com.fenbelia.cache.ImageLoader;
import com.fenbelia.fresh.activity.CommunityBusActivity;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

@SuppressLint("NewApi")
public class HomeFragment extends Fragment implements BDLocationListener,OnGetGeoCoderResultListener{

	private View mStartLocationLayout;
	private TextView mUserName;
	private ImageView mUserImg;
	private SharedPreferences sp;
	/**
	 * Reused on every release tap; the order is address, longitude, latitude, city, the same order
	 * onActivityResult reads.
	 */
	private String[] location = new String[4];
	private String startAddress = "正在努力定位...";
	private String startCity = "北京";
	private String startLon = "";
	private String startLat = "";
	LocationClient mLocClient;
	GeoCoder mSearch = null;
	/**
	 * Set true on resume and cleared on the first accepted fix, so one reverse geocode request is
	 * made per resume.
	 */
	private boolean isFistLoc = true;
	/**
	 * Once the user has picked an address this stays true for the fragment's lifetime, and
	 * onReceiveLocation ignores every later fix.
	 */
	private boolean mIsChange = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.home_fragment, null);
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The values cached by the last geocode, whether from this fragment or DiscoverFragment,
		// are used until a new fix resolves; the city falls back to 北京 when none was saved.
		startAddress = sp.getString("startAddress", "");
		startLon = sp.getString("startLon", "");
		startLat = sp.getString("startLat", "");
		startCity = sp.getString("startCity", "北京");
		startLocation();
		mUserImg = (ImageView)contentView.findViewById(R.id.user_icon);
		mUserImg.setOnClickListener(new ButtonOnClickListener());
		mUserName = (TextView)contentView.findViewById(R.id.user_name);
		mUserName.setOnClickListener(new ButtonOnClickListener());
		contentView.findViewById(R.id.home_fabu_imageview).setOnClickListener(new ButtonOnClickListener());
		mStartLocationLayout = contentView.findViewById(R.id.home_startlocation_layout);
		mStartLocationLayout.setOnClickListener(new ButtonOnClickListener());
		try {
			// Profile keys are prefixed with the stored userId: userId 42, for example, reads
			// 42headIcon, 42sex and 42nickname, and with no userId the prefix is 0.
			String headIcon = sp.getString(sp.getInt("userId", 0)+"headIcon", "");
			if(StringUtil.isShow(headIcon))
				ImageLoader.getInstence(getActivity()).DisplayImage(headIcon, mUserImg , false);
			else {
				Bitmap bmp = null;
				// Only the sex value "1" selects icon_touxiang; any other or missing value selects
				// icon_touxiang_nv.
				if("1".equals(sp.getString(sp.getInt("userId", 0)+"sex", "")))
					bmp = SystemUtil.decodeResource(bmp, getResources(), R.drawable.icon_touxiang);
				else 
					bmp = SystemUtil.decodeResource(bmp, getResources(), R.drawable.icon_touxiang_nv);
				mUserImg.setImageBitmap(bmp);
			}
			mUserName.setText(sp.getString(sp.getInt("userId", 0)+"nickname", ""));
		} catch (Exception | OutOfMemoryError e) {
		}finally{
			System.gc();
		}
		return contentView;
	}
	
	private void startLocation(){
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}
	
	@Override
	public void onResume() {
		isFistLoc = true;
		StatService.onPageStart(getActivity(), "Home页面");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		StatService.onPageEnd(getActivity(), "Home页面");
		super.onPause();
	}
	

	@Override
	public void onDestroy() {
		// Detaches this fragment from the location client and stops it, then releases the
		// geocoder; both are null-checked before use.
		if(mLocClient!=null){
			mLocClient.unRegisterLocationListener(this);
			mLocClient.stop();
		}
		if(mSearch!=null){
			mSearch.destroy();
			mSearch = null;
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 2 carries a four-string address array in the order address, longitude,
		// latitude, city, matching the location array sent to ReleaseActivity.
		case 2:
			if(resultCode == Activity.RESULT_OK){
				// This is set before the address is checked, so even a result with an empty
				// address stops automatic location updates.
				mIsChange = true;
				String[] startAdd = data.getStringArrayExtra("address");
				// The values are copied only when the address at index 0 passes StringUtil.isShow;
				// otherwise the current location is kept.
				if(StringUtil.isShow(startAdd[0])){
					startAddress = startAdd[0];
					startLat = startAdd[2];
					startLon = startAdd[1];
					startCity = startAdd[3];
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intentrelease = null;
			switch (v.getId()) {
			case R.id.user_icon:
				startActivity(new Intent(getActivity(),UserInfoActivity.class));
				break;
			case R.id.user_name:
				startActivity(new Intent(getActivity(),UserInfoActivity.class));
				break;
			// Only the city is passed on; the address and coordinates stay here.
			case R.id.home_startlocation_layout:
				Intent intent = new Intent(getActivity(), CommunityBusActivity.class);
				intent.putExtra("city", startCity);
				getActivity().startActivity(intent);
				break;
			case R.id.home_fabu_imageview:
				intentrelease = new Intent(getActivity(),ReleaseActivity.class);
				// The array is filled at tap time, so ReleaseActivity gets whichever location is
				// current: the cached one, a new fix or the user's pick.
				location[0] = startAddress;
				location[1] = startLon;
				location[2] = startLat;
				location[3] = startCity;
				intentrelease.putExtra("location", location);
				startActivity(intentrelease);
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	public void onReceiveLocation(BDLocation locations) {
		// Accepts only the first fix after a resume, and none at all once the user has picked an
		// address.
		if(locations!=null&&isFistLoc&&!mIsChange){
			isFistLoc = false;
			LatLng ptCenter = new LatLng((locations.getLatitude()), (locations.getLongitude()));
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));
			// The coordinates come from the raw fix, not from the geocoder, and are saved later
			// together with the geocoded address.
			startLon = new StringBuilder(String.valueOf(locations.getLongitude())).toString();
			startLat = new StringBuilder(String.valueOf(locations.getLatitude())).toString();
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On error the address and city keep their cached values, while startLon and startLat
		// already hold the new fix.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		} else {
			startAddress = result.getAddress();
			startCity = result.getAddressDetail().city;
			// When any POI exists, the first POI name is used instead of the full address.
			if(result.getPoiList()!=null&&result.getPoiList().size()>0){
				startAddress = result.getPoiList().get(0).name;
			}
			// Writes the same keys this fragment reads in onCreateView, so the next launch starts
			// from this location.
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("startAddress", startAddress);
			ed.putString("startCity", startCity);
			ed.putString("startLon", startLon);
			ed.putString("startLat", startLat);
			ed.commit();
		}
		
	}

}
