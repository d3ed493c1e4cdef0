/*
 * Fetches the tickets of one bus line, optionally for one turn, on a background thread and hands
 * them to SingleBillActivity.loadTicketInfo. doInBackground sends a signed request with lineId and
 * a non-zero turnId, and repeats it once after SystemUtil.checkin when the server answers code 21.
 * onPostExecute turns ticketInfo entries into BusTicket objects and, while the activity has no
 * ticketDate yet, fills its parallel ticketDate and turnIDs arrays from turnIdAndDate.
 */
package com.fenbelia.utils;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.fenbelia.SingleBillActivity;
import com.fenbelia.entity.BusTicket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载线路的车票详情及可选日期
 *
 */
public class LoadBusTicketDetailTask extends AsyncTask<Integer, Integer, String> {
	private SingleBillActivity mActivity;
	 private SharedPreferences sp;
	 private String errorResult;
	 /**
	  * Stays null when the first reply is not 200, which makes onPostExecute pass null tickets.
	  */
	 private String result;
	 /**
	  * Zero means no turn was chosen, and then turnId is left out of the request.
	  */
	 private int turnId;
	 
	public LoadBusTicketDetailTask(SingleBillActivity activity, int turnId) {
		  sp = PreferenceManager.getDefaultSharedPreferences(activity);
	      mActivity = activity;
	      this.turnId = turnId;
	}
	
	@Override
	protected String doInBackground(Integer... params) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			Map<String, Object> paramsMap = SystemUtil.getBaseMap();
			paramsMap.put("sysSid", sp.getString("sessionId", ""));
			paramsMap.put("sysMethod", "api.app.bus.ticket.getTicket");
		    String sysSign = OSPSignUtil.sign(paramsMap, "OSP_SIGN_KEY_PLACEHOLDER");
		    paramsMap.put("sysSign", sysSign);
		    // These are added after sysSign is computed, so the signature covers only the base
		    // fields, sysSid and sysMethod.
		    paramsMap.put("lineId", params[0]);
		    if (turnId != 0) {
		    	paramsMap.put("turnId", turnId);
		    }
	    	HttpPost httpPost = new HttpPost(SystemUtil.getUrl(paramsMap));
			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200){
				result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			}
			if(result != null) {
				JSONObject resultObj = new JSONObject(result);
				if(!resultObj.isNull("code") && !resultObj.isNull("code")){
					//会话过期code = 21
					if ("21".equals(resultObj.getString("code"))) {
						// 自动登录
						SystemUtil.checkin(mActivity);
				    	// After checkin the same request object is executed once more; a non-200
				    	// reply leaves the first body in result.
				    	httpResp = httpClient.execute(httpPost);
						if (httpResp.getStatusLine().getStatusCode() == 200){
							result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
						}
					}else{
						// Any other code leaves the body to be returned.
						return result;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			if(null != errorResult) {
				return;
			}
			ArrayList<BusTicket> tickets = null;
			// A null body gives tickets == null, whereas a body without usable entries gives an
			// empty list.
			if(null != result) {
				JSONArray jsonArr = JSONParser.getDataArray(result, "ticketInfo");
				tickets = new ArrayList<BusTicket>();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// When ticketInfo is absent, jsonArr is null and no tickets are added. A ticket
				// with a missing field is skipped.
				for(int i = 0; jsonArr != null && i < jsonArr.length(); i ++) {
					try {
					BusTicket busTicket = new BusTicket();
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					String ticketId = jsonObj.getString("ticketId");
					String userName = jsonObj.getString("nickName");
					String date = jsonObj.getString("startDate");
					String orderId = jsonObj.getString("orderId");
					String timeLong = jsonObj.getInt("timeLong") + "";
					// orderTime and startTime are epoch milliseconds, which
					// SimpleDateFormat.format accepts as a Number and renders as yyyy-MM-dd HH:mm
					// in the device time zone.
					String orderTime = sdf.format(jsonObj.getLong("orderTime"));
					String startTime = sdf.format(jsonObj.getLong("startTime"));
					String startAddr = jsonObj.getString("startAddr");
					String endAddr = jsonObj.getString("endAddr");
					float price = (float)jsonObj.getDouble("price");
					String carNo = jsonObj.getString("carNo");
					
					busTicket.setCarNo(carNo);
					busTicket.setStartAddr(startAddr);
					busTicket.setEndAddr(endAddr);
					busTicket.setPrice(price);
					busTicket.setTicketId(ticketId);
					busTicket.setNickName(userName);
					busTicket.setStartDate(date);
					busTicket.setOrderId(orderId);
					busTicket.setTimeLong(timeLong);
					busTicket.setOrderTime(orderTime);
					busTicket.setStartTime(startTime);
					tickets.add(busTicket);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Dates are loaded only from the first response; later loads for another turn keep
				// the existing arrays.
				if (mActivity.ticketDate == null) {
					JSONArray dateAndTurnIds = JSONParser.getDataArray(result, "turnIdAndDate");
					int length;
					if (dateAndTurnIds != null && (length = dateAndTurnIds.length()) > 0) {
						mActivity.ticketDate = new String[length];
						mActivity.turnIDs = new int[length];
						sdf = new SimpleDateFormat("yyyy-MM-dd");
						// ticketDate[i] and turnIDs[i] describe the same entry. A non-numeric
						// turnId throws in Integer.valueOf, and the outer catch then skips
						// loadTicketInfo.
						for(int i = 0; i < length; i ++) {
							JSONObject jsonDateAndTurn = dateAndTurnIds.getJSONObject(i);
							String turnId = jsonDateAndTurn.getString("turnId");
							String date = sdf.format(jsonDateAndTurn.getLong("startDate"));
							mActivity.turnIDs[i] = Integer.valueOf(turnId);
							mActivity.ticketDate[i] = date;
						}
					}
				}
			}
			// Receives null, an empty list or the parsed tickets.
			mActivity.loadTicketInfo(tickets);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
