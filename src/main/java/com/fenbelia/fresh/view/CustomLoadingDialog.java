/*
 * Loading dialog with the app's loading layout and style; a touch outside does not dismiss it,
 * while back still cancels it by default.
 */
package com.fenbelia.fresh.view;

import android.app.Dialog;

import com.fenbelia.R;
import com.fenbelia.fresh.base.BaseActivity;

/**
 * 加载中对话框
 */
public class CustomLoadingDialog extends Dialog {

	public CustomLoadingDialog(BaseActivity context) {
		super(context, R.style.loading_dialog_style);
		setContentView(R.layout.view_custom_loading_dialog);
		setCanceledOnTouchOutside(false);
	}
}
