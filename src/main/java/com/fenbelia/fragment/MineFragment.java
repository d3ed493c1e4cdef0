/*
 * Builds the profile screen, filling it from per-user values in the default SharedPreferences and
 * routing taps to other activities or to a passenger/driver role switch. Profile keys are the
 * stored integer "userId" followed by a suffix, so userId 42 reads "42nickname", "42age" and so
 * on. onCreateView finds the views, gives each clickable one its own ButtonOnClickListener and
 * calls initData; onResume calls initData again, so edits saved elsewhere appear when the screen
 * returns. The role lives under the key "role" and is mirrored in userRole, which the click
 * handler compares against before writing.
 */
package com.fenbelia.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenbelia.BusOrdersActivity;
import com.fenbelia.BusTicketsActivity;
import com.fenbelia.MyCouponsActivity;
import com.fenbelia.MyOrderActivity;
import com.fenbelia.MyRouteActivity;
import com.fenbelia.MySetActivity;
import com.fenbelia.R;
import com.fenbelia.UpdatePassWordActivity;
import com.fenbelia.UserInfoActivity;
import com.fenbelia.cache.ImageLoader;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

/**
 * 我的
 * */
@SuppressLint("NewApi")
public class MineFragment extends Fragment {

	private View contentView;
	private View roleLayout;
	private View mChezhuLayout;
	private TextView mUserName;
	private TextView mUserAge;
	private ImageView mUserSexImageView;
	private ImageView mUserImg;
	private String headPath;
	private Interpolator accelerator = new AccelerateInterpolator();
	private SharedPreferences sp;
	private View mChengkeLayout;
	private ImageView mSetImageBtn;
	private View woDeLuXianLayout;
	private View wodeOrderLayout;
	private RelativeLayout rlBusTickets;
	private RelativeLayout rlBusOrders;
	private View mMyCoupons;
	/**
	 * Mirrors the "role" preference: 0 is passenger (chengke), 1 is driver (chezhu); kept in step
	 * by initData and by the role clicks.
	 */
	private int userRole = 0;
	private ImageView chezhuGou;
	private ImageView chengkeGou;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A failure while finding or wiring views below is caught, so the view is returned even if
		// only partly set up.
		contentView = inflater.inflate(R.layout.mine_fragment, null);
		try {
			sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			roleLayout = contentView.findViewById(R.id.userrole_layout);
			mChengkeLayout = contentView.findViewById(R.id.chengke_layout);
			mChezhuLayout = contentView.findViewById(R.id.chezhu_layout);
			woDeLuXianLayout = contentView.findViewById(R.id.wode_luxian_layout);

			mUserImg = (ImageView) contentView.findViewById(R.id.mine_usericon);
			mUserImg.setOnClickListener(new ButtonOnClickListener());
			mUserName = (TextView) contentView.findViewById(R.id.mine_username);
			// Falls back to an empty string when there is no saved nickname for the current userId
			// (userId 0 if none is stored).
			mUserName.setText(sp.getString(sp.getInt("userId", 0) + "nickname",""));
			mUserAge = (TextView) contentView.findViewById(R.id.mine_age);
			mUserAge.setText(sp.getString(sp.getInt("userId", 0) + "age", ""));
			mUserSexImageView = (ImageView) contentView .findViewById(R.id.mine_sex_imageview);
			mSetImageBtn = (ImageView) contentView.findViewById(R.id.set_imagebtn);
			mSetImageBtn.setOnClickListener(new ButtonOnClickListener());

			mChengkeLayout.setOnClickListener(new ButtonOnClickListener());
			woDeLuXianLayout.setOnClickListener(new ButtonOnClickListener());
			wodeOrderLayout = contentView.findViewById(R.id.wode_order_layout);
			wodeOrderLayout.setOnClickListener(new ButtonOnClickListener());
			rlBusTickets = (RelativeLayout) contentView.findViewById(R.id.rl_bus_ticket);
			rlBusTickets.setOnClickListener(new ButtonOnClickListener());
			rlBusOrders = (RelativeLayout) contentView.findViewById(R.id.rl_bus_orders);
			rlBusOrders.setOnClickListener(new ButtonOnClickListener());
			mMyCoupons = contentView.findViewById(R.id.mine_my_coupons);
			mMyCoupons.setOnClickListener(new ButtonOnClickListener());
			mChezhuLayout.setOnClickListener(new ButtonOnClickListener());
			chezhuGou = (ImageView) contentView.findViewById(R.id.chezhu_gou);
			chengkeGou = (ImageView) contentView.findViewById(R.id.chengke_gou);
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError err) {
		} finally {
			System.gc();
		}
		return contentView;
	}

	private void initData() {
		// Any stored role other than 0 counts as driver, so userRole only ever becomes 0 or 1.
		if (sp.getInt("role", 0) == 0) {
			userRole = 0;
			chengkeGou.setVisibility(View.VISIBLE);
			chezhuGou.setVisibility(View.GONE);
		} else {
			chengkeGou.setVisibility(View.GONE);
			chezhuGou.setVisibility(View.VISIBLE);
			userRole = 1;
		}
		mUserName.setText(sp.getString(sp.getInt("userId", 0) + "nickname", ""));
		// Appends the age unit to the stored text, so "25" shows as "25岁".
		mUserAge.setText(sp.getString(sp.getInt("userId", 0) + "age", "") + "岁");
		headPath = sp.getString(sp.getInt("userId", 0) + "headPath", "");
		String headIcon = sp.getString(sp.getInt("userId", 0) + "headIcon","");
		String sex = sp.getString(sp.getInt("userId", 0) + "sex", "");
		// Only the string "0" picks the female icon; any other value, including an empty string,
		// shows the male icon.
		if ("0".equals(sex)) {
			mUserSexImageView.setImageResource(R.drawable.icon_nv);
		} else {
			mUserSexImageView.setImageResource(R.drawable.icon_nan);
		}
		Bitmap bmp = null;
		// A remote head icon, when StringUtil.isShow accepts it, is loaded through the shared
		// ImageLoader; otherwise a bundled default avatar is decoded.
		if (StringUtil.isShow(headIcon)) {
			ImageLoader.getInstence(getActivity()).DisplayImage(headIcon,
					mUserImg,false);
		} else {
			// Only "1" picks icon_touxiang; "0", an empty string and every other value use
			// icon_touxiang_nv.
			if ("1".equals(sex)) {
				bmp = SystemUtil.decodeResource(bmp, getResources(),
						R.drawable.icon_touxiang);
			} else {
				bmp = SystemUtil.decodeResource(bmp, getResources(),
						R.drawable.icon_touxiang_nv);
			}
			mUserImg.setImageBitmap(bmp);
		}
	}

	/**
	 * Picks the action from the id of the tapped view; a single class serves every clickable view,
	 * and each registration creates its own instance.
	 */
	private class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.set_imagebtn:
				// 设置
				Intent intentset = new Intent(getActivity(),
						MySetActivity.class);
				startActivity(intentset);
				break;
			case R.id.mine_usericon:
				Intent intentrelease = new Intent(getActivity(),
						UserInfoActivity.class);
				startActivity(intentrelease);
				break;
			case R.id.rl_bus_ticket:
				// 我的公交车票
				Intent intentTickets = new Intent(getActivity(),
						BusTicketsActivity.class);
				startActivity(intentTickets);
				break;
			case R.id.rl_bus_orders:
				// 我的公交车订单
				Intent intentBusOrders = new Intent(getActivity(),
						BusOrdersActivity.class);
				startActivity(intentBusOrders);
				break;
			case R.id.mine_my_coupons:
				// 我的优惠券
				Intent intentCupons = new Intent(getActivity(),
						MyCouponsActivity.class);
				startActivity(intentCupons);
				break;

			case R.id.wode_luxian_layout:
				// 我的路线
				Intent intentRoute = new Intent(getActivity(),
						MyRouteActivity.class);
				startActivity(intentRoute);
				break;

			case R.id.wode_order_layout:
				// 我的订单
				Intent intentorder = new Intent(getActivity(),
						MyOrderActivity.class);
				startActivity(intentorder);
				break;

			case R.id.chengke_layout:
				// 乘车
				if (userRole != 0) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putInt("role", 0);
					// commit() writes synchronously, so the new role is saved before the check
					// marks change and before a later initData reads it.
					edit.commit();
					chengkeGou.setVisibility(View.VISIBLE);
					chezhuGou.setVisibility(View.GONE);
					userRole = 0;
					// Turns the role panel from 0 to 360 degrees; the driver branch passes 360 to
					// 0, so each switch turns the other way.
					flipit(0, 360);
				}
				break;
			
			case R.id.chezhu_layout:
				// 车主
				if (userRole != 1) {
					SharedPreferences.Editor edite = sp.edit();
					edite.putInt("role", 1);
					edite.commit();
					chengkeGou.setVisibility(View.GONE);
					chezhuGou.setVisibility(View.VISIBLE);
					userRole = 1;
					flipit(360, 0);
				}
				break;

			case R.id.updatepw_layout:
				// 修改密码
				Intent intentupdate = new Intent(getActivity(),
						UpdatePassWordActivity.class);
				startActivity(intentupdate);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Spins roleLayout about its horizontal axis from s to e degrees over 1000 ms, starting slowly
	 * and speeding up through the shared AccelerateInterpolator.
	 */
	private void flipit(float s, float e) {
		final View visibleList = roleLayout;
		final ObjectAnimator visToInvis = ObjectAnimator.ofFloat(visibleList,
				"rotationX", s, e);
		visToInvis.setDuration(1000);
		visToInvis.setInterpolator(accelerator);
		visToInvis.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});
		visToInvis.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the profile and role each time the screen returns, catching failures so that
		// StatService.onPageStart still runs.
		try {
			initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Starts page timing under this screen's label; onPause ends it under the same label, so
		// both strings must stay identical.
		StatService.onPageStart(getActivity(), "我的（主页面）");
	}

	@Override
	public void onPause() {
		StatService.onPageEnd(getActivity(), "我的（主页面）");
		super.onPause();
	}
}
