/*
 * Binds each order map to an order_item row: order id, nickname, sex and role icons, avatar, age,
 * car details, a tripType badge and a status text. The avatar comes through the ImageLoader
 * singleton when headIcon passes StringUtil.isShow; otherwise a bundled default chosen by sex is
 * decoded and passed through SystemUtil.cutBitmap. The adapter only reads the caller's list. Any
 * exception during binding is caught, logged and shown as a toast, and the row is returned partly
 * filled.
 */
package com.fenbelia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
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

public class OrderListAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<Map<String, Object>> list;
	/**
	 * Holds only the holder of the row most recently bound; it is reset on each getView call.
	 */
	private ViewHolder viewHolder;

	public OrderListAdapter(Context context,LinkedList<Map<String, Object>> mMapList){
		this.mContext = context;
		this.list = mMapList;
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		// Positions at or past the end give null; a negative position still reaches get and
		// throws.
		return position < list.size() ? list.get(position): null;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({"NewApi", "CutPasteId", "ResourceAsColor" })
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			viewHolder = null;
			// A new view gets its holder stored as the tag; recycled views reuse that holder, so
			// each field must be set or cleared on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.order_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mOrderId = (TextView) convertView.findViewById(R.id.orderid_textview);
				viewHolder.mUserIcon = (ImageView) convertView.findViewById(R.id.orderitem_usericon);
				viewHolder.mUserRole = (ImageView) convertView.findViewById(R.id.orderitem_userrole_img);
				viewHolder.mUserSex = (ImageView) convertView.findViewById(R.id.orderitem_sex);
				viewHolder.mGoWorkImg = (ImageView) convertView.findViewById(R.id.gowork_img);
				viewHolder.mUserName = (TextView) convertView.findViewById(R.id.orderitem_name);
				viewHolder.mUserAge = (TextView) convertView.findViewById(R.id.orderitem_age);
				viewHolder.mCarName = (TextView) convertView.findViewById(R.id.orderitem_car_name);
				viewHolder.mCarColor = (TextView) convertView.findViewById(R.id.orderitem_car_color);
				viewHolder.mCarNo = (TextView) convertView.findViewById(R.id.orderitem_car_code);
				viewHolder.mOrderStatus = (TextView) convertView.findViewById(R.id.orderitem_status);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.mOrderId.setText((String)list.get(position).get("orderId"));
			viewHolder.mUserName.setText((String)list.get(position).get("nickname"));
			// Only "0" gives icon_nv; anything else, including a missing value, gives icon_nan.
			// The default avatar below tests "1" instead, so a null sex shows icon_nan beside
			// icon_touxiang_nv.
			if("0".equals((String)list.get(position).get("sex"))){
				viewHolder.mUserSex.setImageResource(R.drawable.icon_nv);
			}else{
				viewHolder.mUserSex.setImageResource(R.drawable.icon_nan);
			}
			// Only "0" selects the chengke icon; any other or missing role shows the siji icon.
			if("0".equals((String)list.get(position).get("role"))){
				viewHolder.mUserRole.setImageResource(R.drawable.icon_chengke_jiaose);
			}else{
				viewHolder.mUserRole.setImageResource(R.drawable.icon_siji_jiaose);
			}
			if(StringUtil.isShow((String)list.get(position).get("headIcon"))){
				ImageLoader.getInstence(mContext).DisplayImage(
						(String)list.get(position).get("headIcon"), viewHolder.mUserIcon, false);
			}else{
				// The null bmp is passed in and replaced by the decoded default; cutBitmap is
				// applied only to these defaults, not to loaded images.
				Bitmap bmp = null;
				if("1".equals((String)list.get(position).get("sex"))){
					bmp = SystemUtil.decodeResource(bmp, mContext.getResources(), R.drawable.icon_touxiang);
				}else{
					bmp = SystemUtil.decodeResource(bmp, mContext.getResources(), R.drawable.icon_touxiang_nv);
				}
				bmp = SystemUtil.cutBitmap(bmp);
				viewHolder.mUserIcon.setImageBitmap(bmp);
			}
			// String concatenation turns a missing age into the text "null" inside the brackets.
			viewHolder.mUserAge.setText("("+(String)list.get(position).get("age")+"岁)");
			// Car model, colour and number are each set only when StringUtil.isShow accepts them.
			// Otherwise the view is cleared.
			if(StringUtil.isShow((String)list.get(position).get("carModel"))){
				viewHolder.mCarName.setText((String)list.get(position).get("carModel"));
			}else{
				viewHolder.mCarName.setText("");
			}
			if(StringUtil.isShow((String)list.get(position).get("carColor"))){
				viewHolder.mCarColor.setText((String)list.get(position).get("carColor"));
			}else{
				viewHolder.mCarColor.setText("");
			}
			if(StringUtil.isShow((String)list.get(position).get("carNo"))){
				viewHolder.mCarNo.setText((String)list.get(position).get("carNo"));
			}else{
				viewHolder.mCarNo.setText("");
			}
			// Compared as Strings; "22" and "21" each select their badge, and anything else hides
			// it so a recycled row loses the previous badge.
			if("22".equals((String)list.get(position).get("tripType"))){
				viewHolder.mGoWorkImg.setVisibility(View.VISIBLE);
				viewHolder.mGoWorkImg.setImageResource(R.drawable.biaoqian_xiaban);
			}else if("21".equals((String)list.get(position).get("tripType"))){
				viewHolder.mGoWorkImg.setVisibility(View.VISIBLE);
				viewHolder.mGoWorkImg.setImageResource(R.drawable.biaoqian_shangban);
			}else{
				viewHolder.mGoWorkImg.setVisibility(View.GONE);
			}
			
			// "0" and "1" have their own texts; every other value, including a missing one, shows
			// the third text.
			if("0".equals((String)list.get(position).get("orderStatus"))){
				viewHolder.mOrderStatus.setText("等待上车");
			}else if("1".equals((String)list.get(position).get("orderStatus"))){
				viewHolder.mOrderStatus.setText("已上车");
			}else{
				viewHolder.mOrderStatus.setText("已取消");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			SystemUtil.showToask(mContext,"数据适配异常！");
		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView mOrderId,mUserName,mUserAge,mCarName,mCarColor,mCarNo,mOrderStatus;
		ImageView mUserIcon,mUserRole,mUserSex;
		ImageView mGoWorkImg;
	}

}
