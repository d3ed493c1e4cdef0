/*
 * Binds coupon entries into the mycoupons_item layout for a list view, where each entry is a map
 * with string values. getView inflates a row only once and caches its views in a ViewHolder kept
 * as the row tag. It then shows either the coupon block or the experience block according to the
 * entry's type, and overlays a stamp according to its status. Any exception during binding is
 * logged and reported with a toast, and the row view is still returned.
 */
package com.fenbelia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelia.R;
import com.fenbelia.utils.SystemUtil;

import java.util.LinkedList;
import java.util.Map;

/**
 * [我的优惠券列表]
 */
public class MyCouponsAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<Map<String, Object>> myCouponsList;
	/**
	 * Holder for the row currently being bound, reassigned on every getView call.
	 */
	private ViewHolder viewHolder;
	private SharedPreferences sp;

	public MyCouponsAdapter(Context context,
			LinkedList<Map<String, Object>> conuponsList) {
		super();
		mContext = context;
		myCouponsList = conuponsList;
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	public int getCount() {
		return myCouponsList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end yields null; a negative one still throws from
		// LinkedList.get.
		return position < myCouponsList.size() ? myCouponsList.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.mycoupons_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mYouHuiPrice = (TextView) convertView
						.findViewById(R.id.tv_youhui_price);
				viewHolder.mYouHuiDate = (TextView) convertView
						.findViewById(R.id.tv_youhui_date);
				viewHolder.mTiYanQuanDate = (TextView) convertView
						.findViewById(R.id.tv_tiyanquan_date);
				viewHolder.guoqiyouhui = (ImageView) convertView
						.findViewById(R.id.guoqi_youhui_img);
				viewHolder.guoqitiyan = (ImageView) convertView
						.findViewById(R.id.guoqi_tiyan_img);
				viewHolder.youhuiLayout = convertView
						.findViewById(R.id.youhui_layout);
				viewHolder.tiyanquanLayout = convertView
						.findViewById(R.id.tiyanquan_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			myCouponsList.get(position);

			Map<String, Object> mycouponsMap = myCouponsList.get(position);
			// Type "coupon" shows the money and expiry, "experience" shows only the expiry; any
			// other type changes neither block, so a recycled row keeps its previous visibility.
			if ("coupon".equals(mycouponsMap.get("type"))) {
				// 优惠券
				mycouponsMap.get("type");
				viewHolder.youhuiLayout.setVisibility(View.VISIBLE);
				viewHolder.tiyanquanLayout.setVisibility(View.GONE);
				// money and expDate are cast to String, so a non-string value throws and is
				// handled by the catch below.
				viewHolder.mYouHuiPrice.setText((String) myCouponsList.get(
						position).get("money"));
				viewHolder.mYouHuiDate.setText((String) myCouponsList.get(
						position).get("expDate") + "到期");

			} else if ("experience".equals(mycouponsMap.get("type"))) {
				// 体验券
				mycouponsMap.get("type");
				viewHolder.tiyanquanLayout.setVisibility(View.VISIBLE);
				viewHolder.youhuiLayout.setVisibility(View.GONE);
				viewHolder.mTiYanQuanDate.setText((String) myCouponsList.get(
						position).get("expDate") + "到期");

			}

			// status is compared by calling equals on the stored value, so a row without a status
			// throws and ends in the catch. "1" sets the yishiyong background and "2" the guoqi
			// background, both on guoqiyouhui, while any other value hides both stamp images.
			if (mycouponsMap.get("status").equals("1")) {
				viewHolder.guoqiyouhui.setVisibility(View.VISIBLE);
				viewHolder.guoqitiyan.setVisibility(View.VISIBLE);
				viewHolder.guoqiyouhui.setBackgroundResource(R.drawable.yishiyong);

			} else if (mycouponsMap.get("status").equals("2")) {
				viewHolder.guoqiyouhui.setVisibility(View.VISIBLE);
				viewHolder.guoqitiyan.setVisibility(View.VISIBLE);
				viewHolder.guoqiyouhui.setBackgroundResource(R.drawable.guoqi);

			} else {
				viewHolder.guoqiyouhui.setVisibility(View.GONE);
				viewHolder.guoqitiyan.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// The failure is logged and a toast is shown; convertView is returned as far as it was
			// bound.
			e.printStackTrace();
			SystemUtil.showToask(mContext, "数据适配异常！");
		}
		return convertView;
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView mYouHuiPrice, mYouHuiDate, mTiYanQuanDate;
		ImageView guoqiyouhui, guoqitiyan;
		View youhuiLayout, tiyanquanLayout;
	}
}
