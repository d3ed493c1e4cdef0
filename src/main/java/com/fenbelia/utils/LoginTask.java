/*
 * Logs a user in by phone number and password off the UI thread, then sends the activity to the
 * main screen or the role chooser. The constructor locks the optional login button and shows a
 * progress dialog. doInBackground signs and posts the login request, and retries once with a fresh
 * session when the server answers code "21". onPostExecute unlocks the button, decodes the outcome
 * and, on success, caches the user and car profile in default shared preferences under keys
 * prefixed with the user id. The isNeedShow flag picks between a visible login that reports
 * failures with toasts and a silent one that falls back to the role chooser.
 */
package com.fenbelia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.fenbelia.CarworkMainActivity;
import com.fenbelia.ChoseRoleActivity;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginTask extends AsyncTask<Void, Integer, String> {

    /**
     * Raw response body, null until a 200 response arrives; because it is a field, a body read
     * before a later parse failure is still returned from doInBackground.
     */
    String result = null;
    private String phoneNum;
    private String password;
    /**
     * Filled only for server code "9", from the first entry of subErrors, and shown by
     * onPostExecute only when mIsShow is true.
     */
    private String errorMsg = ""; // 异常信息
    private Activity mContext;
    private Button login = null;
    private SharedPreferences sp;
    ProgressDialog dialog;
    /**
     * True for a login whose outcomes are reported with toasts; false for a silent login whose
     * failures send the user to ChoseRoleActivity instead.
     */
    private boolean mIsShow = false;

    public LoginTask(String phoneNum, String password, Activity mContext,
            Button login, boolean isNeedShow) {
        this.sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        this.login = login;
        // The dialog is created only when a button was passed, so onPostExecute guards both the
        // re-enable and dialog.cancel with the same null check.
        if (this.login != null) {
            login.setEnabled(false);
            dialog = new ProgressDialog(mContext);
            dialog.setMessage("登录中...");
            dialog.show();
        }
        this.mIsShow = isNeedShow;
        this.password = password;
        this.phoneNum = phoneNum;
        this.mContext = mContext;
    }

    @Override
    protected String doInBackground(Void... params) {
        // One client serves both the first attempt and the retry; its connection manager is shut
        // down in finally whatever the outcome.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // 获取基础数据
            Map<String, Object> paramsMap = SystemUtil.getBaseMap();

            // 其它参数
            paramsMap.put("mobile", phoneNum);
            // sysSign must be added after every other entry, because OSPSignUtil.sign receives the
            // map as it stands at that point.
            paramsMap.put("password", password);

            // 会话参数
            paramsMap.put("sysSid", sp.getString("sessionId", ""));

            // 方法名称
            paramsMap.put("sysMethod", "api.app.login");

            // 签名计算
            paramsMap.put("sysSign",
                    OSPSignUtil.sign(paramsMap, "YOUR_OSP_APP_SECRET"));

            // 请求接口
            HttpPost httpPost = SystemUtil.getPost(paramsMap, "password");
            HttpResponse httpResp = httpClient.execute(httpPost);
            // A non-200 status leaves result null, so the code checks below are skipped and null
            // reaches onPostExecute.
            if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
            }

            if (result != null) {
                // 解析接口返回结果
                JSONObject joError = new JSONObject(result);
                // A body without "code" is treated as the success payload and returned unchanged
                // after this block.
                if (!joError.isNull("code")) {
                    // Code "21" triggers one retry: checkin runs, sessionId is re-read from
                    // preferences and the map is re-signed, so the second request carries whatever
                    // session checkin stored. The retry body is not checked for a code again, and
                    // a non-200 retry leaves result holding the first error body.
                    if ("21".equals(joError.getString("code"))) {
                        SystemUtil.checkin(mContext);
                        paramsMap.put("sysSid", sp.getString("sessionId", ""));
                        // 签名计算
                        paramsMap.put("sysSign", OSPSignUtil.sign(paramsMap,
                                "YOUR_OSP_APP_SECRET"));
                        // 请求接口
                        HttpPost httpPost1 = SystemUtil.getPost(paramsMap, "password");
                        httpResp = httpClient.execute(httpPost1);
                        if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
                        }
                    } else if ("9".equals(joError.getString("code"))) {
                        // Code "9" returns the bare string "9", which onPostExecute handles on its
                        // own; if subErrors is missing, getJSONArray throws and the catch lets the
                        // first body be returned instead.
                        errorMsg = joError.getJSONArray("subErrors")
                                .getJSONObject(0).getString("message");
                        return joError.getString("code");
                    } else {
                        // Any other code is returned as a bare string for SystemUtil.doErrorCode
                        // to handle in onPostExecute.
                        return joError.getString("code");
                    }
                }

            }

        } catch (Exception e) {
            // Exceptions are absorbed here; the method then returns whatever result holds, which
            // may be null or an unparsed body.
            e.printStackTrace();
        }
        finally {
            httpClient.getConnectionManager().shutdown();
        }

        return result;

    }

    @Override
    protected void onPostExecute(String result) {
        try {
            if (this.login != null) {
                this.login.setEnabled(true);
                dialog.cancel();
            }
            // Example: code "9" with mIsShow false starts ChoseRoleActivity and finishes this
            // activity; with mIsShow true only a toast of errorMsg appears, and only when
            // StringUtil.isShow accepts it.
            if ("9".equals(result)) {
                if (!this.mIsShow) {
                    mContext.startActivity(new Intent(mContext,
                            ChoseRoleActivity.class));
                    mContext.finish();
                } else {
                    if (StringUtil.isShow(errorMsg)) {
                        SystemUtil.showToask(mContext, errorMsg);
                    }

                }
            } else if (!SystemUtil.doErrorCode(mContext, result)) {
                // Reached when doErrorCode returned false; a result that StringUtil.isShow rejects
                // falls to the "登录失败" branch below.
                if (StringUtil.isShow(result)) {
                    JSONObject resultJson = new JSONObject(result);
                    // userInfo is fetched before success is checked, so a response without
                    // userInfo goes to the catch block even when success is false. If success is
                    // false but userInfo exists, nothing else happens: no toast and no navigation,
                    // only the re-enabled button.
                    boolean isSuccess = resultJson.getBoolean("success");
                    JSONObject resultUserJson = resultJson
                            .getJSONObject("userInfo");

                    if (isSuccess) {
                        // The push service is started with the api_key meta-data value before the
                        // profile is stored.
                        PushManager.startWork(mContext, 0,
                                SystemUtil.getMetaValue(mContext, "api_key"));
                        SystemUtil.setBind(mContext, true);
                        
                        // 开启利用xmppfarmwork实现异步聊天的线程
                        String[] up = { resultUserJson.getString("id").trim(),
                                this.password };
                        // The chat worker receives a two-element array of the trimmed user id and
                        // the password; the new object is not kept in any field.
                        new XmppRunnable(
                                SystemUtil.getHandler(mContext), 1000, up);

                        SharedPreferences.Editor spEditor = sp.edit();
                        // Per-user keys are the numeric id followed by a suffix, e.g. id 42 gives
                        // "42isLogined", "42carId" and "42mobile"; only userId itself is stored
                        // without a prefix.
                        spEditor.putBoolean(
                                resultUserJson.getInt("id") + "isLogined", true);
                        spEditor.putInt("userId", resultUserJson.getInt("id"));
                        // 设置用户是否提交了车辆信息
                        if (!resultJson.isNull("carInfo")) {
                            spEditor.putBoolean(resultUserJson.getInt("id")
                                    + "isCommitCarMsg", true);

                            JSONObject carInfo = resultJson
                                    .getJSONObject("carInfo");

                            if (StringUtil.isShow(carInfo.getString("carId"))) {
                                spEditor.putString(
                                        resultUserJson.getInt("id") + "carId",
                                        carInfo.getString("carId"));
                            }
                            if (StringUtil
                                    .isShow(carInfo.getString("engineNo"))) {
                                spEditor.putString(
                                        resultUserJson.getInt("id")
                                                + "engineNo",
                                        carInfo.getString("engineNo"));
                            }
                            if (StringUtil.isShow(carInfo.getString("carNo"))) {
                                spEditor.putString(
                                        resultUserJson.getInt("id") + "carNo",
                                        carInfo.getString("carNo"));
                            }
                            if (StringUtil.isShow(carInfo.getString("carModel"))) {
                                spEditor.putString(
                                        resultUserJson.getInt("id") + "carModel",
                                        carInfo.getString("carModel"));
                            }
                            if (StringUtil.isShow(carInfo.getString("carColor"))) {
                                spEditor.putString(
                                        resultUserJson.getInt("id") + "carColor",
                                        carInfo.getString("carColor"));
                            }
                            if (StringUtil.isShow(carInfo.getString("seatNum"))) {
                                spEditor.putString(
                                        resultUserJson.getInt("id") + "seatNum",
                                        carInfo.getString("seatNum"));
                            }
                            if (StringUtil
                                    .isShow(carInfo.getString("isChecked"))) {
                                spEditor.putString(
                                        resultUserJson.getInt("id")
                                                + "isChecked",
                                        carInfo.getString("isChecked"));
                            }
                        }
                        // Profile fields are written only when StringUtil.isShow accepts them, so
                        // a blank value leaves any value stored earlier under that key untouched.
                        if (StringUtil.isShow(resultUserJson
                                .getString("mobile"))) {
                            spEditor.putString(resultUserJson.getInt("id")
                                    + "mobile", resultUserJson
                                    .getString("mobile"));
                        }
                        if (StringUtil.isShow(resultUserJson
                                .getString("nickname"))) {
                            spEditor.putString(resultUserJson.getInt("id")
                                    + "nickname", resultUserJson
                                    .getString("nickname"));
                        }
                        if (StringUtil.isShow(resultUserJson.getString("sex"))) {
                            spEditor.putString(resultUserJson.getInt("id")
                                    + "sex", resultUserJson.getString("sex"));
                        }
                        if (StringUtil.isShow(resultUserJson
                                .getString("headIcon"))) {
                            spEditor.putString(resultUserJson.getInt("id")
                                    + "headIcon", resultUserJson
                                    .getString("headIcon"));
                        }
                        if (StringUtil.isShow(resultUserJson
                                .getString("headPath"))) {
                            spEditor.putString(resultUserJson.getInt("id")
                                    + "headPath", resultUserJson
                                    .getString("headPath"));
                        }

                        // phoneNum and password are stored unconditionally and come from the
                        // constructor arguments, not from the response.
                        spEditor.putString(resultUserJson.getInt("id")
                                + "phoneNum", phoneNum);
                        spEditor.putString(resultUserJson.getInt("id")
                                + "password", password);

                        if (StringUtil.isShow(resultUserJson.getString("age"))) {
                            spEditor.putString(
                                    resultUserJson.getInt("id") + "age",
                                    resultUserJson.getString("age"));
                        }

                        if (StringUtil.isShow(resultUserJson
                                .getString("birthday"))) {
                            // The birthday arrives as a timestamp and is stored in yyyy-MM-dd form
                            // via SystemUtil.TimeStamp2Date.
                            String birthday = SystemUtil.TimeStamp2Date(
                                    resultUserJson.getString("birthday"),
                                    "yyyy-MM-dd");
                            spEditor.putString(
                                    resultUserJson.getInt("id") + "birthday",
                                    birthday);
                        }
                        if (StringUtil.isShow(resultUserJson
                                .getString("signature"))) {
                            spEditor.putString(resultUserJson.getInt("id")
                                    + "signature", resultUserJson
                                    .getString("signature"));
                        }
                        // commit writes synchronously and runs before CarworkMainActivity starts,
                        // so that screen can read the stored profile.
                        spEditor.commit();
                        if (mIsShow) {
                            Toast.makeText(mContext, "登录成功",
                                    Toast.LENGTH_SHORT).show();
                        }

                        Intent intentmain = new Intent(mContext,
                                CarworkMainActivity.class);
                        mContext.startActivity(intentmain);
                        mContext.finish();
                    }

                } else {
                    // The result was blank: the silent login falls back to ChoseRoleActivity, and
                    // the visible one shows "登录失败".
                    if (!mIsShow) {
                        mContext.finish();
                        mContext.startActivity(new Intent(mContext,
                                ChoseRoleActivity.class));
                    } else {
                        Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT)
                                .show();
                    }

                }

            } else {
                // doErrorCode returned true; only the silent login navigates further, and the
                // visible one does nothing more here.
                if (!mIsShow) {
                    mContext.finish();
                    mContext.startActivity(new Intent(mContext,
                            ChoseRoleActivity.class));
                }

            }

        } catch (Exception e) {
            // Any JSON parse or missing-key failure after the button was re-enabled lands here:
            // the silent login goes to ChoseRoleActivity, and the visible login shows "登录异常".
            if (!mIsShow) {
                mContext.finish();
                mContext.startActivity(new Intent(mContext,
                        ChoseRoleActivity.class));
            } else {
                Toast.makeText(mContext, "登录异常", Toast.LENGTH_SHORT).show();
            }
            e.printStackTrace();
        }

    }

}
