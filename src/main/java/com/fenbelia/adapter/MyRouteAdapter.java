/*
 * Turns a list of trip maps into rows of the myroute_item layout, each showing start and end
 * address, a formatted planned start time and a badge chosen by the tripType value. The list is
 * the caller's own instance, so a row removed here also disappears from the caller's list. A
 * nested AsyncTask fetches a given URL off the UI thread, resends once with a freshly signed
 * request when the server answers with code "21", and on the UI thread drops the row at its stored
 * index when the JSON reports success. The progress dialog built in the constructor is cancelled
 * when that task finishes, whatever the outcome.
 */
package com.fenbelia.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbelia.R;
import com.fenbelia.utils.OSPSignUtil;
import com.fenbelia.utils.StringUtil;
import com.fenbelia.utils.SystemUtil;

import java.util.LinkedList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MyRouteAdapter extends BaseAdapter {
	
	private int type = 1;
	private Context mContext;
	private LinkedList<Map<String, Object>> myRouteList;
	/**
	 * Holds only the holder of the row most recently bound; it is reset at the start of every
	 * getView call.
	 */
	private ViewHolder viewHolder;
	private SharedPreferences sp;
	private ProgressDialog dialog;

	public MyRouteAdapter(Context context,LinkedList<Map<String, Object>> mMyRouteList,int type){
		this.mContext = context;
		this.myRouteList = mMyRouteList;
		this.type = type;
		sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// One dialog per adapter, shared by every CloseRouteTask and cancelled in its
		// onPostExecute.
		dialog = new ProgressDialog(context);
		dialog.setMessage("关闭中...");
	}
	
	public int getCount() {
		return myRouteList.size();
	}

	public Object getItem(int position) {
		// Positions at or past the end give null, but a negative position still reaches get and
		// throws.
		return position < myRouteList.size() ? myRouteList.get(position): null;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("CutPasteId")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any failure while binding, such as a non-String value in a cast or a bad timestamp, is
		// logged and shown as a toast, and the view is returned as far as it was filled.
		try {
			viewHolder = null;
			// A new view is inflated and its holder stored as the tag; a recycled view must carry
			// a holder tag set here, or the cast fails.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.myroute_item, null);
				viewHolder = new ViewHolder();
				viewHolder.mStartText = (TextView) convertView
						.findViewById(R.id.tv_start);
				viewHolder.mEndText = (TextView) convertView
						.findViewById(R.id.tv_end);
				viewHolder.mStartTime = (TextView) convertView
						.findViewById(R.id.myroute_starttime_textview);
				viewHolder.mButCloseRoute = (ImageView) convertView
						.findViewById(R.id.btn_close_route);
				viewHolder.mGoWorkImg = (ImageView) convertView.findViewById(R.id.gowork_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The close button is hidden on every bind, so no recycled row shows it.
			viewHolder.mButCloseRoute.setVisibility(View.GONE);
			
			// Values are compared as Strings, so an Integer 21 in the map fails equals and lands
			// in the GONE branch; the explicit GONE keeps a recycled view from showing the
			// previous row's badge.
			if("21".equals(myRouteList.get(position).get("tripType"))){
				viewHolder.mGoWorkImg.setVisibility(View.VISIBLE);
				viewHolder.mGoWorkImg.setImageResource(R.drawable.biaoqian_shangban);
			}else if("22".equals(myRouteList.get(position).get("tripType"))){
				viewHolder.mGoWorkImg.setVisibility(View.VISIBLE);
				viewHolder.mGoWorkImg.setImageResource(R.drawable.biaoqian_xiaban);
			}else{
				viewHolder.mGoWorkImg.setVisibility(View.GONE);
			}
			//计划出发时间
			viewHolder.mStartTime.setText(SystemUtil.transToShowFormat(SystemUtil.TimeStamp2Date((String)myRouteList.get(position).get("startTime"), "yyyy-MM-dd HH:mm")));
			
			viewHolder.mStartText.setText((String)myRouteList.get(position).get("startAddress"));
			viewHolder.mEndText.setText((String)myRouteList.get(position).get("endAddress"));
		} catch (Exception e) {
			e.printStackTrace();
			SystemUtil.showToask(mContext,"数据适配异常！");
		}
		return convertView;
	}

	

	static class ViewHolder {
		TextView mStartText;
		TextView mEndText;
		TextView mStartTime;
		ImageView mButCloseRoute;
		ImageView mGoWorkImg;
	}
	
	/**
	 * params[0] is the complete request URL; tripId is kept to rebuild the request on a resend,
	 * and index must still point at the same row when the task ends, because removal is by
	 * position.
	 */
	private class CloseRouteTask extends AsyncTask<String,Integer,String>{
		String tripId = "";
		int index ;
		public CloseRouteTask(String tripId,int index){
			this.tripId = tripId;
			this.index = index;
		}
		@Override
		protected String doInBackground(String... params) {
			// Stays null when the status is not 200 or any step throws.
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpParams httpParams = httpClient.getParams();
				// Connecting may take up to 6000 ms and each read up to 4500 ms.
				HttpConnectionParams.setConnectionTimeout(httpParams, 6000);
				HttpConnectionParams.setSoTimeout(httpParams, 4500);
				HttpGet httpRequest = new HttpGet(params[0]);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				if(result != null){
					JSONObject resultObj = new JSONObject(result);
					// When code is present and not "21", result becomes that bare code string
					// instead of the JSON body; when code is absent or null the whole body is
					// passed on.
					if(!resultObj.isNull("code")){
						if("21".equals(resultObj.getString("code"))){ //权限过期重新登陆
							SystemUtil.checkin(mContext);
							// The resend carries the base map plus method, tripId and the session
							// id read after checkin; sysSign is added last, so it is computed over
							// all other entries.
							Map<String,Object> paramMap = SystemUtil.getBaseMap();
							paramMap.put("sysMethod", "api.app.trip.closeMyTrip");
							paramMap.put("tripId", tripId);
							paramMap.put("sysSid", sp.getString("sessionId", ""));
							paramMap.put("sysSign", OSPSignUtil.sign(paramMap,"YOUR_SIGN_KEY"));
							httpRequest = new HttpGet(SystemUtil.getUrl(paramMap));
							httpResponse = httpClient.execute(httpRequest);
							// The resend body replaces result without its code being checked; if
							// the resend is not 200, result keeps the first response body.
							if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { 
								result = EntityUtils.toString(httpResponse.getEntity());
							}
						}else{
							result = resultObj.getString("code");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including exceptions, releasing the client's connections.
				httpClient.getConnectionManager().shutdown();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				// The result goes to SystemUtil.doErrorCode first; only when that returns false is
				// it tested with StringUtil.isShow and parsed as JSON with a boolean success
				// field.
				if(!SystemUtil.doErrorCode(mContext, result)){
					if(StringUtil.isShow(result)){
						JSONObject resultObj = new JSONObject(result);
						if(resultObj.getBoolean("success")){
							// Removing by position and then calling notifyDataSetChanged makes the
							// list view redraw without that row.
							myRouteList.remove(index);
							notifyDataSetChanged();
							SystemUtil.showToask(mContext, "关闭成功");
						}else{
							SystemUtil.showToask(mContext, "请求失败");
						}
					}else{
						SystemUtil.showToask(mContext, "请求失败");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// In finally so the dialog also closes when parsing throws.
				dialog.cancel();
			}
		}
	}

}
