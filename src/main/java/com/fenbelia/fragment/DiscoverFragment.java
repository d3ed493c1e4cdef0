/*
 * Shows the discover screen and, while it is visible, turns the device's position into an address
 * that other screens read from default SharedPreferences. startLocation begins periodic fixes.
 * Each fix that arrives while isFistLoc is true is sent to the reverse geocoder. The geocoder
 * callback saves the place, clears isFistLoc and cancels the progress dialog. A tap on the nearby
 * entry waits on that dialog when no fix has been resolved since the last resume, so
 * NearbyMatchActivity opens only after the stored location has been refreshed.
 */
package com.fenbelia.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.fenbelia.CustomListActivity;
import com.fenbelia.NearbyMatchActivity;
import com.fenbelia.R;

@SuppressLint("NewApi")
public class DiscoverFragment extends Fragment implements View.OnClickListener, BDLocationListener, OnGetGeoCoderResultListener{
	private View contentView;
	private ImageView imgback;
	private TextView titleMuddleText;
	private View mNearbyLayout;
	private View customListLayout;//定制队列
	ProgressDialog mDialog;
	LocationClient mLocClient;
	GeoCoder mSearch = null;
	private SharedPreferences sp;
	/**
	 * True until a reverse-geocoded fix has been saved since the last onResume; it gates both the
	 * geocode requests and the opening of the nearby screen.
	 */
	private boolean isFistLoc = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.discover_fragment, null);
		imgback = (ImageView) contentView.findViewById(R.id.image_back);
		imgback.setOnClickListener(this);
		imgback.setVisibility(View.GONE);
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		titleMuddleText = (TextView) contentView.findViewById(R.id.title_muddle_text);
		titleMuddleText.setOnClickListener(this);
		titleMuddleText.setText("发现");
		mNearbyLayout = contentView.findViewById(R.id.nearby_layout);
		mNearbyLayout.setOnClickListener(this);
		customListLayout = contentView.findViewById(R.id.customlist_layout);
		customListLayout.setOnClickListener(this);
		mDialog = new ProgressDialog(getActivity());
		mDialog.setMessage("正在努力定位...");
		// Location starts before the view is returned so that a fix can be resolved before the
		// user taps the nearby entry.
		startLocation();
		return contentView;
	}

	/**
	 * Registers this fragment for both fixes and geocode results; a scan span of 1000 asks for a
	 * fix every 1000 ms, so onReceiveLocation runs repeatedly, not once.
	 */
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearby_layout://周边
			if(isFistLoc){
				// wait for the first location fix; the dialog is cancelled once it arrives
				mDialog.show();
				// The cancel listener runs both when the geocode result cancels the dialog and
				// when the user backs out; checking isFistLoc again lets only the first case open
				// NearbyMatchActivity.
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if(!isFistLoc)
							startActivity(new Intent(getActivity(),NearbyMatchActivity.class));
					}
				});
			}else {
				startActivity(new Intent(getActivity(),NearbyMatchActivity.class));
			}
			break;
		// The custom list does not depend on the location, so it opens at once.
		case R.id.customlist_layout:
			startActivity(new Intent(getActivity(),CustomListActivity.class));
			break;
		default:
			break;
		}

	}


	
	@Override
	public void onPause() {
		StatService.onPageEnd(getActivity(), "发现（主页面）");
		super.onPause();
	}
	@Override
	public void onResume() {
		// Resetting the flag here makes every return to this screen fetch and store a new location
		// before the nearby screen can open again.
		isFistLoc = true;
		StatService.onPageStart(getActivity(), "发现（主页面）");
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		// Stops the periodic fixes started in startLocation.
		mLocClient.stop();
		super.onDestroy();
	}
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// A null result or any error leaves isFistLoc true, so the next fix sends another request
		// and the dialog stays up.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		} else {
			String startAddress = result.getAddress();
			String startCity = result.getAddressDetail().city;
			// When the POI list has at least one entry, the name of its first entry replaces the
			// full street address as the saved start address.
			if(result.getPoiList()!=null&&result.getPoiList().size()>0){
				startAddress = result.getPoiList().get(0).name;
			}
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("startAddress", startAddress);
			ed.putString("startCity", startCity);
			// The coordinates are saved as strings taken from the geocoded result point, under the
			// same keys HomeFragment reads at startup.
			ed.putString("startLon", new StringBuilder(String.valueOf(result.getLocation().longitude)).toString());
			ed.putString("startLat", new StringBuilder(String.valueOf(result.getLocation().latitude)).toString());
			ed.commit();
			// The flag is cleared before the cancel so that the dialog's cancel listener sees the
			// location as ready.
			isFistLoc = false;
			if(mDialog!=null)
				mDialog.cancel();
		}
		
	}
	
	@Override
	public void onReceiveLocation(BDLocation locations) {
		// isFistLoc is not cleared here, so every fix that arrives before the first geocode result
		// sends a further request.
		if(locations!=null&&isFistLoc){
			LatLng ptCenter = new LatLng((locations.getLatitude()), (locations.getLongitude()));
			mSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(ptCenter));
		}
		
	}

	

}
