/*
 * Draws a ranked app row: a bold two-digit rank number followed by an AppItemView that shows the
 * app. bind sets both from a row position and an app model, and release destroys the inner
 * AppItemView.
 */
package com.elnenex.sandbox.ui.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.ui.view.AppItemView;
import com.elnenex.sandbox.util.MiscHelper;

public class RankItemView extends LinearLayout {
    private X8DataModel.AppDataModel data;
    private TextView indexView;
    private AppItemView appItemView;

    public RankItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setPadding((int) MiscHelper.dp2px(getContext(), 12.0F), 0, (int) MiscHelper.dp2px(getContext(), 0.0F), 0);
        setGravity(Gravity.CENTER_VERTICAL);
        indexView = new TextView(getContext());
        indexView.setTextColor(0xff5d5d5d);
        indexView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        indexView.setTextSize(16.0F);
        indexView.setSingleLine();
        appItemView = new AppItemView(getContext());
        addView(indexView);
        addView(appItemView);
    }

    public void release() {
        appItemView.destroy();
    }

    public void bind(int index, X8DataModel.AppDataModel data) {
        this.data = data;
        // The position is zero-based, so row index 4 shows "05".
        indexView.setText(String.format("%02d", index + 1));
        appItemView.setAppData(data);
    }

    public X8DataModel.AppDataModel getAppData() {
        return data;
    }
}
