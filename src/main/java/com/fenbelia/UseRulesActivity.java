/*
 * Shows the usage-rules page: it sets the title, makes the back button finish the activity, and
 * loads a bundled HTML asset into a WebView. onResume and onPause report the page's start and end
 * to StatService under one name.
 */
package com.fenbelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

public class UseRulesActivity extends Activity {
	private WebView mAboutWebView;
	private Button mBack;
	private TextView mTitleMuddleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shiyong);
		find();
	}
	private void find() {
		mBack = (Button) findViewById(R.id.back);
		mTitleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		mBack.setOnClickListener(new onClistenerImple());
		mTitleMuddleText.setText("使用规则");
		mAboutWebView = (WebView) findViewById(R.id.about_webview);
		mAboutWebView.loadUrl("file:///android_asset/html/shiyong.html");
	}
	private class onClistenerImple implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The listener is attached only to the back button, so the default case never runs in
			// practice.
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
		
	}
	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "使用规则");
		super.onPause();
	}
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "使用规则");
		super.onResume();
	}
}
