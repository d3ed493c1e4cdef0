package com.fenbelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fenbelia.utils.SubmitTask;
import com.fenbelia.utils.SystemUtil;

import java.util.Map;


/**
 * 意见反馈
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

	private EditText mContent;
	private Button mCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		((TextView) findViewById(R.id.title_muddle_text)).setText("意见反馈");
		findViewById(R.id.back).setOnClickListener(this);
		mContent = (EditText) findViewById(R.id.ed_content);
		mCommit = (Button) findViewById(R.id.btn_commit);
		mCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_commit:
			if (mContent.getText().toString().trim().length() == 0) {
				SystemUtil.showToask(this, "请输入反馈内容");
			} else if (SystemUtil.checkNetState(this)) {
				new SubmitTask(this, params(), "感谢您的反馈", mCommit).execute();
			} else {
				SystemUtil.showToask(this, "网络异常，请检查网络");
			}
			break;
		}
	}

	private Map<String, Object> params() {
		Map<String, Object> paramMap = SystemUtil.getBaseMap();
		// 先编码（getUrl 不再编码已编码的值）
		paramMap.put("content", SystemUtil.encode(mContent.getText().toString().trim()));
		paramMap.put("sysMethod", "api.app.feedback.addFeedback");
		return paramMap;
	}

	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "意见反馈");
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onPageStart(this, "意见反馈");
		super.onResume();
	}
}
