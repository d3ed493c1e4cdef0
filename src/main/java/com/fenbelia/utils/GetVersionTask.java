/*
 * Asks the server for the latest app version on a background thread and, when
 * SystemUtil.updateVersion judges the returned main and sub version newer, shows a dialog offering
 * the update. doInBackground sends a signed request, re-signs and resends it once after
 * SystemUtil.checkin when the server answers code 21, and hands either the body or the bare error
 * code to onPostExecute. Pressing update starts a DownFileThread whose Handler messages drive a
 * DownloadNotification. A finished file is offered for install only if its package name and
 * signing certificates match the installed app. When isConsUpgrade is "1" the dialog cannot be
 * dismissed and the installer opens as soon as the download completes.
 */
package com.fenbelia.utils;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbelia.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 获取最新的软件版本信息
 */
public class GetVersionTask extends AsyncTask<String, Integer, String>{
	/**
	 * Used for preferences, the dialog, the notification and the install intent, so it must stay
	 * valid for UI work until the download ends.
	 */
	private Context context;
	
	/**
	 * Set by onPostExecute from appVersionInfo.downloadPath and read later by the update button's
	 * click handler; it stays empty until such a response arrives.
	 */
	private String downloadPath = "";
	
	/**
	 * Non-null while a download runs, so repeated taps on the update button return early instead
	 * of starting a second download; both terminal Handler cases reset it to null.
	 */
	private DownFileThread downFileThread = null;
	
	//新建一个通知
	private DownloadNotification myNotification = null;
	
	/**
	 * Rebuilt by each initDialog call; the button listeners cancel whatever dialog this field
	 * holds at click time.
	 */
	private AlertDialog updateVersionDialog;
	/**
	 * The Handler treats these two what codes as terminal and passes every other value to the
	 * notification as progress, so progress messages must not use -1 or -2.
	 */
	private static final int DOWNLOAD_FAIL     = -1;
	private static final int DOWNLOAD_COMPLETE = -2;
    /**
     * Toast text for the case where no newer version exists; a value StringUtil.isShow rejects,
     * such as null, suppresses the toast.
     */
    private String mShowMsg = null;
	
	public GetVersionTask(Context context, String showMsg){
		this.context = context;
		mShowMsg = showMsg;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// A non-200 reply leaves this empty, and parsing "" throws JSONException, which the catch
		// swallows, so "" reaches onPostExecute.
		String result = "";
		HttpClient httpClient = new DefaultHttpClient();
		try {
		    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			Map<String, Object> paramsMap = SystemUtil.getBaseMap();
			// sysSid and sysMethod must be in the map before signing, because sysSign is computed
			// over the map and is added last.
			paramsMap.put("sysSid", sp.getString("sessionId", ""));
			paramsMap.put("sysMethod", "api.app.getAppVersion");
		    String sysSign = OSPSignUtil.sign(paramsMap, "OSP_SIGN_KEY_PLACEHOLDER");
		    paramsMap.put("sysSign", sysSign);
	    	HttpPost httpPost = new HttpPost(SystemUtil.getUrl(paramsMap));
			HttpResponse httpResp = httpClient.execute(httpPost);
			if (httpResp.getStatusLine().getStatusCode() == 200){
				result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			}
			if(result != null) {
				// A reply without a code field keeps result as the full body for onPostExecute.
				JSONObject error = new JSONObject(result);
				if(!error.isNull("code")){
					//会话过期code = "21"
					if ("21".equals(error.getString("code"))) {
						// 自动登录
						SystemUtil.checkin(context);
						// Code 21 means the session expired: checkin stores a new sessionId, the
						// map is re-signed with it and sent once more. The second body is returned
						// whatever code it carries; on a non-200 retry the first body remains.
						paramsMap.put("sysSid", sp.getString("sessionId", ""));
						sysSign = OSPSignUtil.sign(paramsMap, "OSP_SIGN_KEY_PLACEHOLDER");
				    	paramsMap.put("sysSign", sysSign);
				    	httpPost = new HttpPost(SystemUtil.getUrl(paramsMap));
				    	
						httpResp = httpClient.execute(httpPost);
						if (httpResp.getStatusLine().getStatusCode() == 200){
							result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
						}
					}else{
						// Any other code replaces the body with just the code string, which
						// onPostExecute hands to SystemUtil.doErrorCode.
						result =  error.getString("code");
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs on every path, so connections are released even when execute or JSON parsing
			// throws.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		try {
			// True means doErrorCode treated result as an error, so neither dialog nor toast
			// follows.
			if(SystemUtil.doErrorCode(context, result)) {
				return;
			}
	        if (StringUtil.isShow(result)) {
	        	JSONObject jo = new JSONObject(result);
				if(!jo.isNull("appVersionInfo") ) {
					JSONObject versionInfo = jo.getJSONObject("appVersionInfo");
					String mainVersion = versionInfo.getString("mainVersion");
					String subVersion = versionInfo.getString("subVersion");
					// Kept in the field because the update button reads it only when tapped.
					downloadPath = versionInfo.getString("downloadPath");
					String isConsUpgrade = versionInfo.getString("isConsUpgrade");
					if(SystemUtil.updateVersion(mainVersion, subVersion)) {
						initDialog(isConsUpgrade);
						updateVersionDialog.show();
					} else {
						if (StringUtil.isShow(mShowMsg)) {
							SystemUtil.showToask(context, mShowMsg);
						}
					}
				}
	        }
		} catch (Exception e) {
			// Any parse failure, including a missing version field, ends here with this toast.
			Toast.makeText(context, "获取最新版本信息异常", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * True only if the archive parses, declares this app's package name and carries the same set
	 * of signing certificates as the installed package; certificate order is ignored. Missing
	 * signature data or any exception yields false.
	 */
	private boolean hasSameSignatures(File apkFile) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| !context.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Inflates the two-button layout, wires both buttons and creates updateVersionDialog without
	 * showing it; the caller must call show. For a forced upgrade ("1") the cancel button is
	 * hidden and the dialog cannot be cancelled; otherwise today's date is saved under
	 * lastShowVersionDate and both choices stay available.
	 */
	private void initDialog(final String isConsUpgrade) {
		View updateVersion = LayoutInflater.from(context)  
				.inflate(R.layout.commit_car_msg_dialog, null);
		final TextView content = (TextView)updateVersion.findViewById(R.id.car_dialog_content);
	    Button mCancelBandSubmit = (Button) updateVersion.findViewById(R.id.commit_button);
	    Button mCancelBandCancel = (Button) updateVersion.findViewById(R.id.cancel_button);
	    mCancelBandSubmit.setText("立即更新");
	    mCancelBandCancel.setText("以后再说");
	    mCancelBandSubmit.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					if (downFileThread != null) {
						return;
					}
					// The completion handler checks and installs the file at this fixed path.
					final String filePathString = SystemUtil.getRootFilePath() + "Download/" + "Fenbelia.apk";
					// Created inside onClick on the main thread, so handleMessage runs there and
					// may update the notification and start the installer.
					final Handler updateHandler = new Handler(){
						@Override  
						public void handleMessage(Message msg) {
							switch(msg.what){
	                            case DOWNLOAD_COMPLETE:
		                            // Cleared first so the button can start a new download even if
		                            // the install steps below throw.
		                            downFileThread = null;
		                            try{
			                            //安装下载好的安装包
			                            File apkFile = new File(filePathString);
			                            // A file failing the signature check is reported as a
			                            // failed download and is never offered for install.
			                            if (!hasSameSignatures(apkFile)) {
			                            	myNotification.changeNotificationText("文件下载失败！");
			                            	break;
			                            }
			                            Intent intent = new Intent();
			                            Uri uri = Uri.fromFile(apkFile);
			                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                            intent.setAction(Intent.ACTION_VIEW);
			                            String type = "application/vnd.android.package-archive";
			                            intent.setDataAndType(uri, type);
			                            
			                            // Replaces the in-progress notification's empty intent, so
			                            // tapping the notification now opens the package
			                            // installer.
			                            PendingIntent updatePendingIntent = PendingIntent.getActivity(context, 0, intent, 0);  
			                            myNotification.changeContentIntent(updatePendingIntent); 
			                            myNotification.changeNotificationText("下载完成，点击安装！");
			                            //如果是强制升级， 下载完以后就自动安装，否则里面是下载通知，点击才安装
			            				if("1".equals(isConsUpgrade)){
		            						// 取消该通知
		            						myNotification.removeNotification();
				                            // Forced upgrade: the notification is removed and the
				                            // installer opens at once; otherwise the user installs
				                            // by tapping the notification.
				                            context.startActivity(intent);
			            				}
		                            }catch(Exception e){
		                            	e.printStackTrace();
		                            	Toast.makeText(context, "安装失败！", Toast.LENGTH_LONG).show();
		                            }
									break;
	                            case DOWNLOAD_FAIL:
		                            downFileThread = null;
		                            myNotification.changeNotificationText("文件下载失败！");
	                                break;
	                            default:
		                            // Any what other than the two terminal codes is taken as a
		                            // progress value.
		                            myNotification.changeProgressStatus(msg.what);
	                            break;
	                        }
						}
					};
					//启动新的线程进行文件下载
					downFileThread = new DownFileThread(updateHandler, downloadPath);
					// Download runs off the main thread; its outcome arrives only through
					// updateHandler.
					new Thread(downFileThread).start();
					
					Intent intent = new Intent();  
					//下载中的通知，点击时使用空的意图
					PendingIntent  updatePendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
					myNotification = new DownloadNotification(context, updatePendingIntent, R.layout.download_notification);
					myNotification.showCustomizeNotification(R.drawable.app_icon, "安装包下载", R.layout.download_notification);
					
					//如果不是强制升级，关闭对话框，在后台继续下载
		            if(!"1".equals(isConsUpgrade)){
		            	// A non-forced upgrade closes the dialog and the download continues in the
		            	// background; a forced one keeps the dialog up with new text, blocking
		            	// use.
		            	updateVersionDialog.cancel();
		            }else{
						content.setText("正在更新，完成安装后可继续使用！");
		            }
				}
			});
		// In a forced upgrade this button is hidden, and the check below makes a click do nothing
		// anyway.
		mCancelBandCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				//如果不是强制升级，直接不更新
				if(!"1".equals(isConsUpgrade)){
					
					// 取消
					updateVersionDialog.cancel();
				}
			}
		});
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		updateVersionDialog = dialogBuilder.create();
		// Zero spacing lets the inflated layout fill the dialog edge to edge.
		updateVersionDialog.setView(updateVersion,0,0,0,0);
		
		if("1".equals(isConsUpgrade)){
			content.setText("此版本必须升级，否则无法继续使用！");
			mCancelBandCancel.setVisibility(View.GONE);
			updateVersionDialog.setCancelable(false);
		}else{
			//记录本次提示更新的日期
	        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String nowDate = SystemUtil.getDate("yyyy年MM月dd日");
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("lastShowVersionDate", nowDate);
			ed.commit();
			content.setText("发现新版本，请升级！");
			mCancelBandCancel.setVisibility(View.VISIBLE);
			updateVersionDialog.setCancelable(true);
		}
		updateVersionDialog.setTitle("版本更新");
	}
}
