/*
 * Binds trip-match rows into the searchresult_item layout for a list view, where each row is a map
 * of string keys to values. The constructor keeps the caller's list, a type code and the default
 * shared preferences. getView inflates a row only once, caches its child views in a ViewHolder
 * stored as the row's tag, and fills that holder again whenever the row is reused. For each row it
 * picks the avatar and sex icons, shows car, price and seat details only when role is "1", and
 * builds a distance label from a start point read from preferences under keys chosen by the type
 * code. Any exception during binding is logged and reported with a toast instead of propagating.
 */
package com.fenbelia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelia.R;
import com.fenbelia.cache.ImageLoader;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.LinkedList;
import java.util.Map;

public class MatchTripAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<Map<String, Object>> list;
	/**
	 * Holder of the row being bound; it is reset and reassigned on every getView call, so it only
	 * has meaning during that call.
	 */
	private ViewHolder viewHolder;
	/**
	 * Avatar URL of the most recently bound row, overwritten on each getView call.
	 */
	private String url = "";
	/**
	 * Type code compared with "21", "22" and "1" in getView to pick which preference keys hold the
	 * user's own start coordinates.
	 */
	private String type;
	private SharedPreferences sp;

	public MatchTripAdapter(Context context,
			LinkedList<Map<String, Object>> matchTripList, String type) {
		super();
		this.mContext = context;
		this.list = matchTripList;
		this.type = type;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null rather than an exception; a negative position
		// still reaches LinkedList.get and throws.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "CutPasteId", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			viewHolder = null;
			// A new row is inflated only when the list offers no recycled view; a recycled view
			// already carries its holder as the tag set below.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.searchresult_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mTextView = (TextView) convertView
						.findViewById(R.id.user_name);
				viewHolder.mCarName = (TextView) convertView
						.findViewById(R.id.user_car_name);
				viewHolder.mCarColor = (TextView) convertView
						.findViewById(R.id.user_car_color);
				viewHolder.mCarCode = (TextView) convertView
						.findViewById(R.id.user_car_code);
				viewHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.user_icon);
				viewHolder.mIsChecked = (ImageView) convertView
						.findViewById(R.id.isChecked_imageview);
				viewHolder.mTextView2 = (TextView) convertView
						.findViewById(R.id.matchtrip_item_start_textview);
				viewHolder.mTextView3 = (TextView) convertView
						.findViewById(R.id.matchtrip_item_end_textview);
				viewHolder.mTextView4 = (TextView) convertView
						.findViewById(R.id.user_age);
				viewHolder.mTextView5 = (TextView) convertView
						.findViewById(R.id.matchtrip_item_distance);
				viewHolder.mPriceText = (TextView) convertView
						.findViewById(R.id.price_textview);
				viewHolder.mDateText = (TextView) convertView
						.findViewById(R.id.matchtrip_item_starttime_textview);
				viewHolder.mUserSex = (ImageView) convertView
						.findViewById(R.id.aboutsex);
				viewHolder.mSeatText = (TextView) convertView
						.findViewById(R.id.seat_textview);
				viewHolder.mPriceLayout = convertView
						.findViewById(R.id.match_price_layout);
				viewHolder.mCarInfoLayout = convertView
						.findViewById(R.id.match_carinfo_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// 头像
			url = list.get(position).get("headIcon") + "";
			if (StringUtil.isShow(url)) {
				ImageLoader.getInstence(mContext).DisplayImage(url,
						viewHolder.mImageView, false);
			} else {
				// Without a usable URL, a bundled default avatar is chosen by sex ("1" picks
				// icon_touxiang, anything else icon_touxiang_nv) and passed through
				// SystemUtil.cutBitmap before it is displayed.
				Bitmap bmp = null;
				if ("1".equals(((String) list.get(position).get("sex")))) {
					bmp = SystemUtil.decodeResource(bmp,
							mContext.getResources(), R.drawable.icon_touxiang);
				} else {
					bmp = SystemUtil.decodeResource(bmp,
							mContext.getResources(),
							R.drawable.icon_touxiang_nv);
				}
				bmp = SystemUtil.cutBitmap(bmp);
				viewHolder.mImageView.setImageBitmap(bmp);
			}

			// 性别
			if ("1".equals(((String) list.get(position).get("sex")))) {
				viewHolder.mUserSex.setImageResource(R.drawable.icon_nan);
			} else {
				viewHolder.mUserSex.setImageResource(R.drawable.icon_nv);
			}
			// 昵称
			if (StringUtil.isShow((String) list.get(position).get("nickName"))) {
				viewHolder.mTextView.setText((String) list.get(position).get(
						"nickName"));
			} else {
				viewHolder.mTextView.setText("");
			}

			// 判断是否为司机
			if ("1".equals((String) list.get(position).get("role"))) {
				viewHolder.mIsChecked.setVisibility(View.VISIBLE);
				viewHolder.mCarInfoLayout.setVisibility(View.VISIBLE);
				viewHolder.mPriceLayout.setVisibility(View.VISIBLE);
				// 判断是否已认证
				if ("1".equals((String) list.get(position).get("isChecked"))) {
					viewHolder.mIsChecked.setImageResource(R.drawable.icon_yirenzheng);
				} else {
					viewHolder.mIsChecked.setImageResource(R.drawable.icon_weirenzheng);
				}
				// 车型
				if (StringUtil.isShow((String) list.get(position).get(
						"carName"))) {
					viewHolder.mCarName.setText((String) list.get(position)
							.get("carName"));
				} else {
					viewHolder.mCarName.setText("");
				}
				// 车辆颜色
				if (StringUtil.isShow((String) list.get(position).get(
						"carColor"))) {
					viewHolder.mCarColor.setText((String) list.get(position)
							.get("carColor"));
				} else {
					viewHolder.mCarColor.setText("");
				}
				// 车牌号
				if (StringUtil
						.isShow((String) list.get(position).get("carNo"))) {
					viewHolder.mCarCode.setText((String) list.get(position)
							.get("carNo"));
				} else {
					viewHolder.mCarCode.setText("");
				}
				// 价格
				if (StringUtil
						.isShow(list.get(position).get("price") + "")) {
					// price may be any object, so it is shown through toString; a value that
					// StringUtil.isShow rejects falls back to "0".
					viewHolder.mPriceText.setText(list.get(position).get("price")
							.toString());
				} else {
					viewHolder.mPriceText.setText("0");
				}
				// 座位数
				viewHolder.mSeatText.setText("座位:"
						+ list.get(position).get("seatNum"));
			} else {
				// The car info stays INVISIBLE and keeps its space, while the price block is GONE
				// and collapses.
				viewHolder.mIsChecked.setVisibility(View.INVISIBLE);
				viewHolder.mCarInfoLayout.setVisibility(View.INVISIBLE);
				viewHolder.mPriceLayout.setVisibility(View.GONE);
			}
			// 起点
			if (StringUtil.isShow((String) list.get(position).get(
					"startAddress"))) {
				viewHolder.mTextView2.setText((String) list.get(position).get(
						"startAddress"));
			} else {
				viewHolder.mTextView2.setText("");
			}
			// 终点
			if (StringUtil.isShow((String) list.get(position).get(
					"endAddress"))) {
				viewHolder.mTextView3.setText((String) list.get(position).get(
						"endAddress"));
			} else {
				viewHolder.mTextView3.setText("");
			}

			// 起点距离
			String myStartLo = "";
			String myStartLa = "";
			// Each branch reads longitude and latitude strings under keys prefixed with the int
			// userId from the same preferences (0 when unset), for example "0goWorkStartLon"; an
			// unknown type uses the unprefixed startLon and startLat keys.
			if ("21".equals(type)) {
				myStartLo = sp.getString(sp.getInt("userId", 0)
						+ "goWorkStartLon", "");
				myStartLa = sp.getString(sp.getInt("userId", 0)
						+ "goWorkStartLat", "");
			} else if ("22".equals(type)) {
				myStartLo = sp.getString(sp.getInt("userId", 0)
						+ "offWorkStartLon", "");
				myStartLa = sp.getString(sp.getInt("userId", 0)
						+ "offWorkStartLat", "");
			} else if ("1".equals(type)) {
				myStartLo = sp.getString(sp.getInt("userId", 0) + "startLon",
						"");
				myStartLa = sp.getString(sp.getInt("userId", 0) + "startLat",
						"");
			} else {
				myStartLo = sp.getString("startLon", "");
				myStartLa = sp.getString("startLat", "");
			}

			// Only the longitude string is tested; an unparsable latitude, or row coordinates that
			// are not Double, throw and end in the catch below, leaving the row partly bound.
			if (StringUtil.isShow(myStartLo)) {
				double myStartLon = Double.valueOf(myStartLo);
				double myStartLat = Double.valueOf(myStartLa);

				double heStartLon = (Double) list.get(position).get(
						"startLongitude");
				double heStartLat = (Double) list.get(position).get(
						"startLatitude");
				int distance = (int) SystemUtil.calculateJWD(myStartLon,
						myStartLat, heStartLon, heStartLat);

				// The distance is truncated to whole hundreds with a floor of one: 50 gives 1 and
				// the label "100米内", while 250 gives 2 and "200米内".
				viewHolder.mTextView5.setText((distance / 100 == 0 ? 1
						: distance / 100) + "00米内");
			} else {
				viewHolder.mTextView5.setText("无法计算");
			}

			// 时间
			String sdate = (String) list.get(position).get("startTime");
			// startTime is first formatted with the yyyy-MM-dd HH:mm pattern, and that text is
			// then reshaped by SystemUtil.transToShowFormat for display.
			String dateStr = SystemUtil.TimeStamp2Date(sdate, "yyyy-MM-dd HH:mm");
			String minDate = SystemUtil.transToShowFormat(dateStr);
			viewHolder.mDateText.setText(minDate);
			viewHolder.mTextView4.setText("(" + list.get(position).get("publisherAge") + "岁)");
		} catch (Exception e) {
			// Any failure while binding, including a missing key or a wrong value type, is logged
			// and shown as a toast; the view is still returned, so the list keeps a partly filled
			// row.
			e.printStackTrace();
			SystemUtil.showToask(mContext, "数据适配异常！");
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView mTextView, mCarName, mTextView2, mTextView3, mTextView4,
				mTextView5, mDateText, mCarCode, mCarColor, mPriceText,
				mSeatText;
		ImageView mImageView, mUserSex, mIsChecked;
		View mPriceLayout, mCarInfoLayout;
	}
}
