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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelia.R;
import com.fenbelia.cache.ImageLoader;
import com.fenbelia.dp.DbHelper;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;
import com.fenbelia.view.RoundImageView;

import java.util.LinkedList;
import java.util.Map;

/**
 * [消息列表适配器]
 */
public class MsgListAdapter extends BaseAdapter {
	private Context mContext;
	private LinkedList<Map<String, Object>> list;
	private ViewHolder viewHolder;
	private String url = "";
	private SharedPreferences sp;

	/**
	 * Holds the caller's list directly; the delete button removes entries from that same list.
	 */
	public MsgListAdapter(Context context,
			LinkedList<Map<String, Object>> matchTripList) {
		super();
		this.mContext = context;
		this.list = matchTripList;
		sp = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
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
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.msg_item, null);
				viewHolder = new ViewHolder();
				viewHolder.swipeListviewLayout = convertView
						.findViewById(R.id.swipelistview_content_layout);
				viewHolder.mTextView = (TextView) convertView
						.findViewById(R.id.msgitem_type);
				viewHolder.mImageView = (RoundImageView) convertView
						.findViewById(R.id.msgitem_img);
				viewHolder.mTextView2 = (TextView) convertView
						.findViewById(R.id.msgitem_data);
				viewHolder.mTextView3 = (TextView) convertView
						.findViewById(R.id.msgitem_content);
				viewHolder.mTextView4 = (TextView) convertView
						.findViewById(R.id.msgitem_content2);
				viewHolder.mTextView5 = (TextView) convertView
						.findViewById(R.id.unread_number_text);
				viewHolder.btnDel = (Button) (convertView
						.findViewById(R.id.msg_item_delete_btn));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Button btnDel = ((Button) convertView
					.findViewById(R.id.msg_item_delete_btn));
			btnDel.setTag(position);
			// The listener reads the position from the button's tag at click time, and the tag is
			// reset on every bind, so a recycled row deletes the item it currently shows.
			btnDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					Map<String, Object> stringMap = list.get(pos);
					
					// 删除本地数据库
					if ("0".equals((String) stringMap.get("type"))) {
						String herUserId = (String) stringMap.get("herUserId");
						DbHelper.getInstance(mContext).delete(sp.getInt("userId", 0) + "", herUserId);
					} else {
						DbHelper.getInstance(mContext).delete(
								(String) stringMap.get("tripId"));
					}
					// Removing shifts later items down one place; notifyDataSetChanged rebinds the
					// rows so their button tags match the new positions.
					list.remove(pos);
					notifyDataSetChanged();
				}
			});

			// 未读消息数
			if ((Integer) list.get(position).get("unReadCount") > 0) {
				viewHolder.mTextView5.setVisibility(View.VISIBLE);
				viewHolder.mTextView5.setText(list.get(position).get(
						"unReadCount")
						+ "");
			} else {
				viewHolder.mTextView5.setVisibility(View.GONE);
			}

			// Only type "0" rows load an avatar and set nickname and last message; all others get
			// the system icon.
			if ("0".equals((String) list.get(position).get("type"))) {
				// 头像
				url = (String) list.get(position).get("url");
				if (StringUtil.isShow(url)) {
					ImageLoader.getInstence(mContext).DisplayImage(url,
							viewHolder.mImageView, false);
				} else {
					Bitmap bmp = null;
					if ("1".equals(((String) list.get(position).get("sex")))) {
						bmp = SystemUtil.decodeResource(bmp,
								mContext.getResources(),
								R.drawable.icon_touxiang);
					} else {
						bmp = SystemUtil.decodeResource(bmp,
								mContext.getResources(),
								R.drawable.icon_touxiang_nv);
					}
					bmp = SystemUtil.cutBitmap(bmp);
					viewHolder.mImageView.setImageBitmap(bmp);
				}

				// 对方昵称
				viewHolder.mTextView.setText((String) list.get(position).get(
						"userNickname"));
				// 最后一条消息
				viewHolder.mTextView3.setText((String) list.get(position).get("lastMsg"));
			} else {
				// 系统消息
				viewHolder.mImageView.setImageResource(R.drawable.icon_xitong);
			}

			// 时间
			String sdate = (String) list.get(position).get("time");
			String dateStr = SystemUtil.TimeStamp2Date(sdate,
					"yyyy-MM-dd HH:mm");
			String minDate = SystemUtil.transToShowFormat(dateStr);
			viewHolder.mTextView2.setText(minDate);
		} catch (Exception e) {
			e.printStackTrace();
			SystemUtil.showToask(mContext, "数据适配异常！");
		}
		return convertView;
	}

	static class ViewHolder {
		TextView mTextView, mTextView2, mTextView3, mTextView4, mTextView5;
		RoundImageView mImageView;
		ImageView mUserRole;
		View swipeListviewLayout;
		Button btnDel;
	}
}
