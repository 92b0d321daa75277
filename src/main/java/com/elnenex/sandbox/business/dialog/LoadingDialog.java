/*
 * Shows a modal loading dialog in a fixed style and layout; the back key and taps outside cannot
 * dismiss it.
 */
package com.elnenex.sandbox.business.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.elnenex.sandbox.business.R;

public class LoadingDialog extends Dialog {

	private TextView msg_tv;


	public LoadingDialog(Context context) {

		super(context, R.style.V_Theme_Loading_Dialog);
		init();
	}

	private void init() {
		setContentView(R.layout.u_loading_dialog);
		this.msg_tv = findViewById(R.id.msg_tv);

		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
	}
}
