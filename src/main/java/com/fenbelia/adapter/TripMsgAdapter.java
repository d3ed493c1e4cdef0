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
import com.fenbelia.cache.ImageLoader;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.view.RoundImageView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Binds trip message maps to tripmsg_item rows. Each row's dot depends on the demand ids stored in
 * default preferences.
 */
public class TripMsgAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<Map<String, Object>> list;
	private ViewHolder viewHolder;
	private String url = "";
	private Set<String> countSet;
	private SharedPreferences sp;

	public TripMsgAdapter(Context context,LinkedList<Map<String, Object>> mMapList){
		this.mContext = context;
		this.list = mMapList;
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return position < list.size() ? list.get(position): null;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({"NewApi", "CutPasteId", "ResourceAsColor" })
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.tripmsg_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mTextView= (TextView) convertView.findViewById(R.id.msgitem_type);
				viewHolder.mImageView = (RoundImageView) convertView.findViewById(R.id.msgitem_img);
				viewHolder.mDian = (ImageView) convertView.findViewById(R.id.message_dian_img);
				viewHolder.mTextView2 = (TextView) convertView.findViewById(R.id.msgitem_data);
				viewHolder.mTextView3 = (TextView) convertView.findViewById(R.id.msgitem_content);
				viewHolder.mTextView5 = (TextView) convertView.findViewById(R.id.unread_number_text);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//需求
			countSet = sp.getStringSet(sp.getInt("userId", 0) + "" + 2 +"demand", new HashSet<String>());
			// add returns true only when demandId is not yet in the set, and the id is then
			// removed again. The dot is therefore shown only for ids already stored, and the set
			// is left as it was.
			if (countSet.add((String)list.get(position).get("demandId"))) {
				countSet.remove((String)list.get(position).get("demandId"));
				viewHolder.mDian.setVisibility(View.GONE);
			} else {
				viewHolder.mDian.setVisibility(View.VISIBLE);
			}
			// url is overwritten on every bind and holds only the current row's value.
			url = (String)list.get(position).get("headIcon");
			// Without a headIcon the image view is left as it is.
			if(StringUtil.isShow(url)){
				ImageLoader.getInstence(mContext).DisplayImage(
						url, viewHolder.mImageView, false);
			}
			
			viewHolder.mTextView.setText((String)list.get(position).get("nickname"));
			// responseTime is preferred when present; otherwise requestTime is shown.
			if(StringUtil.isShow((String)list.get(position).get("responseTime"))){
				viewHolder.mTextView2.setText(SystemUtil.transToShowFormat(
						SystemUtil.TimeStamp2Date((String)list.get(position).get("responseTime"), "yyyy-MM-dd HH:mm")));
			}else{
				viewHolder.mTextView2.setText(SystemUtil.transToShowFormat(
						SystemUtil.TimeStamp2Date((String)list.get(position).get("requestTime"), "yyyy-MM-dd HH:mm")));
			}
			viewHolder.mTextView3.setText((String)list.get(position).get("sysMsg"));
		} catch (Exception e) {
			e.printStackTrace();
			SystemUtil.showToask(mContext,"数据适配异常！");
		}
		return convertView;
	}
	
	static class ViewHolder {
		TextView mTextView;
		TextView mTextView2;
		TextView mTextView3;
		TextView mTextView5;
		RoundImageView mImageView;
		ImageView mUserRole;
		ImageView mDian;
	}

}
