/*
 * Lets the user pick a place by moving a map under a fixed centre marker, and returns that place
 * to the calling screen. The screen is seeded either from coordinates passed in the intent or, if
 * there are none, from device location fixes. Whenever a map gesture ends, the centre point is
 * reverse-geocoded and the result fills the shared location array and the two address labels. The
 * save button hands the array back as the "address" extra.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mobstat.StatService;
import com.fenbelia.utils.StringUtil;

public class MapGetAddress extends Activity implements
		View.OnClickListener, BDLocationListener, OnGetGeoCoderResultListener, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener {

	private Button save;
	private Button back;
	private TextView titleText;
	private TextView addressText;
	MapView mMapView;
	BaiduMap mBaiduMap;
	private Intent intent;
	private ImageView localMarker;
	private TextView mPoiName;
	GeoCoder mSearch = null;
	private String mAddress;
	/**
	 * Shared slots: 0 is the address or first POI name, 1 is longitude, 2 is latitude, 3 is city;
	 * all are strings.
	 */
	private String[] location = new String[4];
	private LatLng mLat = null;

	LocationClient mLocClient;
	/**
	 * Stays true until the first successful reverse-geocode result arrives; until then each
	 * location fix starts a lookup.
	 */
	boolean isFirstLoc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_getaddress);
		intent = getIntent();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		initView();
		if (intent.getStringArrayExtra("location") != null) {
			location = intent.getStringArrayExtra("location");
		}
		// Latitude comes from slot 2 and longitude from slot 1, so {"x","116.4","39.9",...} gives
		// LatLng(39.9, 116.4).
		if(StringUtil.isShow(location[2]) && StringUtil.isShow(location[1])){
		    mLat = new LatLng(Double.valueOf(location[2]), Double.valueOf(location[1]));
		}
		// Any value other than "1", including a missing extra, selects the second marker image.
		if("1".equals(intent.getStringExtra("addressType"))){
		    localMarker.setImageResource(R.drawable.map_qi);
		}else{
		    localMarker.setImageResource(R.drawable.map_zhong);
		}
		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMapLoadedCallback(this);
		mBaiduMap.setOnMapStatusChangeListener(this);
		// The incoming address is shown only when it is non-empty by StringUtil.isShow and differs
		// from the literal checked here.
		if(StringUtil.isShow(location[0]) && !"未设置".equals(location[0])){
		    mAddress = location[0];
		}
		// Device location is used only when no starting coordinates were given, so mLocClient
		// stays null otherwise.
		if (mLat == null) {
		    // 开启定位图层
		    mBaiduMap.setMyLocationEnabled(true);
		    // 定位初始化
		    mLocClient = new LocationClient(this);
		    mLocClient.registerLocationListener(this);
		    LocationClientOption option = new LocationClientOption();
		    option.setOpenGps(true);// 打开gps
		    option.setCoorType("bd09ll"); // 设置坐标类型
		    // Asks for repeated fixes every 1000 ms; after isFirstLoc turns false the fixes no
		    // longer trigger lookups.
		    option.setScanSpan(1000);
		    mLocClient.setLocOption(option);
		    mLocClient.start();
		}
	}
	/**
	 * 初始化事件控件
	 */
	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView) findViewById(R.id.title_muddle_text);
		titleText.setText("地图选址");
		save = (Button) findViewById(R.id.title_right_button);
		save.setText("确定");
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns the whole shared array on the same intent that started this screen,
				// holding whatever the last reverse-geocode or map move wrote.
				intent.putExtra("address", location);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		addressText = (TextView) findViewById(R.id.local_address);
		localMarker = (ImageView) findViewById(R.id.local_marker);
		mPoiName = (TextView) findViewById(R.id.local_poiname);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The map view needs the activity's resume and pause forwarded; the page statistics start
		// and end calls are paired across these two methods.
		mMapView.onResume();
		// 页面统计
		StatService.onPageStart(MapGetAddress.this, "地图选址");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
		// 页面统计
		StatService.onPageEnd(MapGetAddress.this, "地图选址");
	}
	
	@Override
	protected void onDestroy() {
		// Null when the screen started from passed-in coordinates, because the client is created
		// only in the fallback branch.
		if (mLocClient != null){
		    mLocClient.stop();
        }
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
	}

    @Override
    public void onReceiveLocation(BDLocation locations) {
        if (locations != null) {
            LatLng ptCenter = new LatLng(locations.getLatitude(), locations.getLongitude());
            // Each one-second fix before the first result arrives sends its own lookup, so several
            // may be in flight at once.
            if(isFirstLoc){
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {
        
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A failed or empty lookup leaves the array and labels unchanged.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        } else {
            location[0] = result.getAddress();
            // Guards slot 3 because a caller-supplied array replaces the default four-slot one.
            if (location.length > 3) {
                location[3] = result.getAddressDetail().city;
            }
            location[1] = result.getLocation().longitude+"";
            location[2] = result.getLocation().latitude+"";
            // When POIs are present, the first POI name overrides the plain address in slot 0,
            // while the label below still shows the full address.
            if(result.getPoiList()!=null && result.getPoiList().size()>0){
                location[0] = ((PoiInfo) result.getPoiList().get(0)).name;
                addressText.setText(((PoiInfo) result.getPoiList().get(0)).name);
            }
            mPoiName.setText(result.getAddress());
        }
        // The first successful result recenters the map on the returned point at zoom 16. That
        // result may come from a fix or from a map move.
        if(isFirstLoc){
            isFirstLoc = false;
            LatLng cenpt = new LatLng(result.getLocation().latitude,
                    result.getLocation().longitude);
            MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
                    .zoom(16).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                    .newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
    }

    @Override
    public void onMapLoaded() {
        // With passed-in coordinates, the map centres on them once it has loaded; the resulting
        // status change then triggers a lookup through onMapStatusChangeFinish.
        if(mLat!=null){
            //定位
            if(addressText!=null){
                addressText.setText(mAddress);
            }
            LatLng cenpt = new LatLng(mLat.latitude,
                    mLat.longitude);
            MapStatus mMapStatus = new MapStatus.Builder().target(cenpt)
                    .zoom(16).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                    .newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
    }

    @Override
    public void onMapStatusChange(MapStatus arg0) {
        
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mMapStatus) {
        // The new centre is written to slots 1 and 2 right away, so saving before the lookup
        // returns keeps the new coordinates with the old address.
        location[1] = mMapStatus.target.longitude+"";
        location[2] = mMapStatus.target.latitude+"";
        LatLng ptCenter = new LatLng(mMapStatus.target.latitude, mMapStatus.target.longitude);
        mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
    }

    @Override
    public void onMapStatusChangeStart(MapStatus arg0) {
        
    }

}
