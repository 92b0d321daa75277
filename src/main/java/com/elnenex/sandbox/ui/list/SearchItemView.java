/*
 * Draws a ranked search-keyword row: a bold two-digit rank number followed by the keyword in blue.
 * bind stores the SearchData and rebuilds both texts from it.
 */
package com.elnenex.sandbox.ui.list;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.util.MiscHelper;

public class SearchItemView extends LinearLayout {
	private X8DataModel.SearchData data;
	private TextView titleView, messageView;

	public SearchItemView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.HORIZONTAL);
		setPadding((int) MiscHelper.dp2px(getContext(), 12.0F), (int) MiscHelper.dp2px(getContext(), 10.0F), (int) MiscHelper.dp2px(getContext(), 12.0F), (int) MiscHelper.dp2px(getContext(), 10.0F));
		setGravity(Gravity.CENTER_VERTICAL);
		titleView = new TextView(getContext());
		titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		titleView.setTextColor(0xff5d5d5d);
		titleView.setTextSize(16.0F);
		titleView.setSingleLine();
		messageView = new TextView(getContext());
		messageView.setTextSize(16.0F);
		messageView.setSingleLine();
		addView(titleView);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayoutParams.leftMargin = (int) MiscHelper.dp2px(getContext(), 8.0F);
		addView(messageView, linearLayoutParams);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private CharSequence getMsg() {
		SpannableStringBuilder msgSpan = new SpannableStringBuilder();

		msgSpan.append(data.keyword, new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(ContextCompat.getColor(getContext(), R.color.blue));
			}

			@Override
			public void onClick(View widget) {

			}
		}, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		msgSpan.append("    ");

		return msgSpan;
	}

	public void bind(int index, X8DataModel.SearchData hotItem) {
		data = hotItem;
		// The number is the list position plus one, zero-padded, so position 12 shows "13".
		titleView.setText(String.format("%02d", index + 1));
		messageView.setText(getMsg());
	}

	public X8DataModel.SearchData getSearchData() {
		return data;
	}
}
