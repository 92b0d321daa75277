/*
 * Shows a centered custom toast built from the dialog_mission layout. Each public entry point
 * inflates a fresh view with one of the two private builders and hands it to showToast. The
 * builders put coinNum into tv_title with a 1.4 ScaleSpan, and put "info +mission" into
 * tv_coin_num with only the mission part spanned. showToast sets the duration, the center gravity
 * and the view, then calls ToastUtils.prepare, and only then calls show.
 */
package com.elnenex.sandbox.business.common;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnenex.sandbox.business.R;
import com.elnenex.sandbox.business.widget.ScaleSpan;

public class MissionToast {
    private static View createMissionView(Context context, String info, String coinNum, String mission) {
        // The view is inflated with no parent, because it only becomes a toast's content.
        View view = View.inflate(context, R.layout.dialog_mission, null);
        TextView tvCoinNum = view.findViewById(R.id.tv_title);
        tvCoinNum.setText(coinNum);
        TextSpanUtils.applySpan(tvCoinNum, new ScaleSpan(1.4f));

        TextView tvMissionInfo = view.findViewById(R.id.tv_coin_num);
        // Positional arguments give "info +mission"; for example, "Daily task" and "20" give
        // "Daily task +20".
        String text = String.format("%1$s +%2$s", info, mission);
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        // The format always inserts mission, so indexOf finds its first occurrence. In "Daily task
        // +20" that is index 12, so the span covers 12 to 14.
        int index = text.indexOf(mission);
        if (index >= 0) {
            span.setSpan(new ScaleSpan(1.4f), index, index + mission.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvMissionInfo.setText(span);
        return view;
    }

    /**
     * Builds the same layout and spans as createMissionView from the same info, coinNum and
     * mission values.
     */
    private static View createMissionViewWithCoins(Context context, String info, String coinNum, String title, String mission) {
        View view = View.inflate(context, R.layout.dialog_mission, null);
        TextView tvCoinNum = view.findViewById(R.id.tv_title);
        tvCoinNum.setText(coinNum);
        TextSpanUtils.applySpan(tvCoinNum, new ScaleSpan(1.4f));

        TextView tvMissionInfo = view.findViewById(R.id.tv_coin_num);
        String text = String.format("%1$s +%2$s", info, mission);
        SpannableStringBuilder span = new SpannableStringBuilder(text);
        int index = text.indexOf(mission);
        if (index >= 0) {
            span.setSpan(new ScaleSpan(1.4f), index, index + mission.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tvMissionInfo.setText(span);
        return view;
    }

    public static void showMissionToastWithDuration(Context context,int duration, String info, String coinNum, String mission) {
        showToast(context, duration, createMissionView(context, info, coinNum, mission));
    }

    public static void showMissionToast(Context context, String info, String coinNum, String mission) {
        // The short variant is the duration-taking variant with Toast.LENGTH_SHORT.
        showMissionToastWithDuration(context, Toast.LENGTH_SHORT, info, coinNum, mission);
    }

    public static void showMissionToastWithCoins(Context context, String info, String title, String coinNum, String mission) {
        // The public parameters take title before coinNum, but they are passed on in the private
        // method's order of coinNum then title.
        showToast(context, Toast.LENGTH_SHORT, createMissionViewWithCoins(context, info, coinNum, title, mission));
    }

    private static void showToast(Context context, int duration, View view) {
        // A toast built with the constructor has no view until setView, so the view must be set
        // before show.
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        // Runs after duration, gravity and view are all set, just before show.
        ToastUtils.prepare(toast);
        toast.show();
    }
}
