// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry here
// serves (the 2.x kernels on Maven Central are built on the old support library): pull to refresh
// on androidx's SwipeRefreshLayout, with the pull reported to RefreshHeader children.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

import java.util.ArrayList;
import java.util.List;

public class SmartRefreshLayout extends SwipeRefreshLayout {
    private final List<RefreshHeader> headers = new ArrayList<>();
    private float downY = -1;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * SwipeRefreshLayout pulls its first child; the header views go last, where it neither
     * measures nor draws them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                headers.add((RefreshHeader) child);
                removeViewAt(i);
                addView(child);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    downY = ev.getY();
                }
                int offset = (int) Math.max(0, (ev.getY() - downY) / 2);
                int height = getProgressViewEndOffset();
                for (RefreshHeader header : headers) {
                    header.onMoving(true, offset / (float) height, offset, height, getHeight());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                for (RefreshHeader header : headers) {
                    header.onMoving(false, 0f, 0, getProgressViewEndOffset(), getHeight());
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : () -> listener.onRefresh(this));
    }

    /**
     * This stand-in has no load-more: there is nothing to switch on.
     */
    public void setEnableLoadMore(boolean enabled) {
    }

    public void finishRefresh(int delayed, boolean success, Boolean noMoreData) {
        postDelayed(() -> setRefreshing(false), delayed);
    }
}
