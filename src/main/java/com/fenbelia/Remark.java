/*
 * Lets the user edit a remark and hands it back to the caller as the activity result. listener
 * prefills from the launching intent's myinfo extra, then onCreate prefills from its remark extra.
 * onCreate runs later, so it wins when both are set, and either is skipped when it equals 未设置. The
 * back button stores the edited text in the same intent under remark and finishes with RESULT_OK.
 */
package com.fenbelia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

public class Remark extends Activity {

	private Button mBack;
	private TextView title_muddle_text;
	private EditText mResult;
	private String remarkinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark);
		initView();
		// 获取前一个activity传过来的值
		if (!getIntent().getStringExtra("remark").equals("未设置")) {
			mResult.setText(getIntent().getStringExtra("remark"));
		}
	}

	private void initView() {
		find();
		listener();
	}

	private void find() {
		mBack = (Button) findViewById(R.id.back);
		title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		mResult = (EditText) findViewById(R.id.under_write_edit);
		title_muddle_text.setText("备注");
	}

	private void listener() {
		// This local shadows the field; the field is written only in onClick.
		String remarkinfo = getIntent().getStringExtra("myinfo");
		if (!"未设置".equals(remarkinfo)) {
			// 光标处于文本末尾
			mResult.setText(remarkinfo);
			// Places the cursor after the last character.
			mResult.setSelection(remarkinfo.length());
			// 收起键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mResult.getWindowToken(), 0);
		}
		mBack.setOnClickListener(new onClistenerImple());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches no child view consumed reach here, so tapping empty space hides the
		// keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mResult.getWindowToken(), 0);
		return super.onTouchEvent(event);
	}

	// 统计页面
	@Override
	protected void onPause() {
		StatService.onPageEnd(this, "备注");
		super.onPause();
	}

	// 统计页面
	@Override
	protected void onResume() {
		StatService.onPageStart(this, "备注");
		super.onResume();
	}

	public class onClistenerImple implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			remarkinfo = mResult.getText().toString();
			// Reuses the launching intent as the result, so the caller gets its other extras back
			// with remark replaced by the edited text.
			getIntent().putExtra("remark", remarkinfo);
			setResult(RESULT_OK, getIntent());
			finish();
		}
	}
}
