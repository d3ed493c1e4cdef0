/*
 * Lists matching custom bus lines, each a map of addresses, start time, sign-up count and an
 * isMeEnList flag, and lets the user sign up for a line from its row. Tapping a row's sign-up
 * image goes to the LvBaomingListener bound to that position, which opens a progress dialog and
 * runs a signed GET request in an AsyncTask. On a successful reply, updateView sets the map's flag
 * to 1 and swaps that row's image if the row is on screen. The ListView passed in is used only for
 * this in-place update.
 */
package com.fenbelia.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelia.R;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class CustomListAdapter extends BaseAdapter {

	protected static final String BUNDLE_KEY_BAOMING = "BAOMING";
	protected static final int CLICK_BAOMING = 10;

	private Context mContext;
	private ListView listView;
	private int userId;

	private LinkedList<Map<String, Object>> list;

	public CustomListAdapter(Context context,
			LinkedList<Map<String, Object>> matchTripList, int userId, ListView listView) {
		this.mContext = context;
		this.list = matchTripList;
		this.userId = userId;
		this.listView = listView;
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

	/**
	 * Refers to the holder of the row bound most recently. The click listener reads it only to
	 * compare view ids, which match for every row's sign-up image because all of them come from
	 * one layout id.
	 */
	private ViewHolder viewHolder;

	@SuppressLint({ "NewApi", "CutPasteId", "ResourceAsColor" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_item_custom, null);
				viewHolder = new ViewHolder();
				viewHolder.tvStartLocation = (TextView) convertView.findViewById(R.id.start_location_textview);
				viewHolder.tvEndLocation = (TextView) convertView.findViewById(R.id.end_location_textview);
				viewHolder.tvStartTime = (TextView) convertView.findViewById(R.id.start_time_textview);
				viewHolder.tvPerson = (TextView) convertView.findViewById(R.id.person_textview);
				viewHolder.baomingImg = (ImageView) convertView.findViewById(R.id.baoming_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvStartLocation.setText((String) list.get(position).get("startAddress"));
			viewHolder.tvEndLocation.setText((String) list.get(position).get("endAddress"));
			viewHolder.tvStartTime.setText("发车时间：" + (String) list.get(position).get("startTime"));
			viewHolder.tvPerson.setText("已报人数：" + list.get(position).get("enListNum"));

			// 标识是否是自己的线路报名
			int isMeEn = Integer.parseInt(list.get(position).get("isMeEnList").toString());
			// The flag is parsed from its text, so either an Integer or a String value works here.
			// Values other than 0 and 1 leave whatever image the recycled view last showed.
			if (isMeEn == 0) {
				viewHolder.baomingImg.setImageResource(R.drawable.btn_baoming);
			} else if (isMeEn == 1) {
				viewHolder.baomingImg.setImageResource(R.drawable.btn_yibaoming);
			}

			// Each bind attaches a fresh listener tied to this row's current position, replacing
			// the one a recycled view carried.
			viewHolder.baomingImg.setOnClickListener(new LvBaomingListener(position));

		} catch (Exception e) {
			e.printStackTrace();
			SystemUtil.showToask(mContext, "数据适配异常！");
		}
		return convertView;
	}

	/**
	 * 局部更新列表对应选项的界面
	 * 
	 * @param position
	 */
	private void updateView(int position) {
		// The flag is stored first so that later getView calls for this row, including after
		// scrolling away and back, show the signed-up image.
		list.get(position).put("isMeEnList", 1);
		int visiblePos = listView.getFirstVisiblePosition();
		// ListView children are indexed from the first visible row. For example, position 7 with
		// first visible position 5 is child 2. A row above the screen gives a negative offset and
		// a row below it gives a null child, and in both cases the image is left alone.
		int offset = position - visiblePos;
		Log.e("", "index="+position + "visiblePos="+visiblePos+"offset="+offset);
		// Only visible items will be updated
		if (offset >= 0) {
			View view = listView.getChildAt(offset);
			if (view != null) {
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.baomingImg.setImageResource(R.drawable.btn_yibaoming);
			}
		}
	}

	class LvBaomingListener implements View.OnClickListener {

		private String lineId;
		private int position;
		private ProgressDialog dialog;
		private Map<String, Object> paramMap;
		/**
		 * Read when the listener is created; its sessionId entry goes into each request.
		 */
		private SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

		LvBaomingListener(int pos) {
			this.position = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == viewHolder.baomingImg.getId()) {
				lineId = (String) list.get(position).get("lineId");
				// This cast needs the flag to be stored as an Integer, which is the form
				// updateView writes.
				int isMeEnList = (Integer) list.get(position).get("isMeEnList");

				if (isMeEnList == 0) {
					dialog = new ProgressDialog(mContext);
					dialog.setMessage("报名处理中...");
					dialog.show();
					// The dialog stays open until onPostExecute cancels it, or until no network is found.
					commitTaskInit(lineId);
				} else {
					SystemUtil.showToask(mContext, "该路线您已经报过名啦！");
				}

			}
		}

		private void commitTaskInit(String lineId) {
			// With no network the dialog opened in onClick is closed here, because no task will
			// run to close it.
			if (SystemUtil.checkNetState(mContext)) {
				paramMap = SystemUtil.getBaseMap();
				paramMap.put("sysMethod", "api.app.bus.customeline.enList");
				paramMap.put("sysSid", sp.getString("sessionId", ""));
				paramMap.put("sysSign", OSPSignUtil.sign(paramMap, "YOUR_OSP_SIGN_KEY"));
				paramMap.put("lineId", lineId);
				new CommitTask().execute(SystemUtil.getUrl(paramMap));
			} else {
				dialog.cancel();
				dialog = null;
				SystemUtil.showToask(mContext, "网络异常,请检查网络");
			}
		}

		private class CommitTask extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpParams parms = httpClient.getParams();
					// Connecting times out after 6000 ms and reading after 4500 ms. A timeout goes
					// to the catch, and result keeps whatever value it last held.
					HttpConnectionParams.setConnectionTimeout(parms, 6 * 1000);
					HttpConnectionParams.setSoTimeout(parms, (int) (4.5 * 1000));

					HttpGet get = new HttpGet(params[0]);
					HttpResponse httpResponse = httpClient.execute(get);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						result = EntityUtils.toString(httpResponse.getEntity());
					}
					// logic code deal
					if (result != null) {
						JSONObject resultObj = new JSONObject(result);
						// Code "21" calls SystemUtil.checkin and then retries the same request
						// once, and the retry's body replaces result. Any other code replaces the
						// whole body with just that code string. A reply with no code is passed on
						// whole.
						if (!resultObj.isNull("code")) {
							if ("21".equals(resultObj.getString("code"))) {
								// checkin again
								SystemUtil.checkin(mContext);
								HttpGet gets = new HttpGet(SystemUtil.getUrl(paramMap));
								HttpResponse httpResponses = httpClient.execute(gets);
								if (httpResponses.getStatusLine().getStatusCode() == 200) {
									result = EntityUtils.toString(httpResponses
											.getEntity());
								}
							} else {
								result = resultObj.getString("code");
							}
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Shutting down the connection manager releases the first connection and any
					// retry connection, whether the call succeeded or failed.
					httpClient.getConnectionManager().shutdown();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// The dialog is closed before any result handling, so it goes away whatever
					// the reply was.
					dialog.cancel();
					dialog = null;
					// result may be null, a bare code string or a JSON body.
					// SystemUtil.doErrorCode handles it first, and the text is parsed for success
					// only when doErrorCode returns false and StringUtil.isShow accepts it.
					if (!SystemUtil.doErrorCode(mContext, result)) {
						if (StringUtil.isShow(result)) {
							JSONObject resultObj = new JSONObject(result);
							// Only a success value of "true" marks the row as signed up; any other
							// value shows the failure toast.
							if (resultObj.getString("success").equals("true")) {
								updateView(position);
								SystemUtil.showToask(mContext, "报名成功");
							} else
								SystemUtil.showToask(mContext, "报名失败");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	static class ViewHolder {
		TextView tvStartLocation;
		TextView tvEndLocation;
		TextView tvStartTime;
		TextView tvPerson;
		ImageView baomingImg;
	}

}
