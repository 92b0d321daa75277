/*
 * Passes SmartRefreshLayout's header movement on to one optional listener. The layout calls
 * onMoving while the header is pulled and while it springs back. The header forwards the same
 * values and adds a flag for whether the pull has gone past the refresh threshold.
 */
package com.elnenex.sandbox.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Pull-to-refresh header that tells a listener how far it has been pulled.
 */
public class VRefreshHeader extends FrameLayout implements RefreshHeader {

    public interface OnHeaderRefreshMovingListener {
        /**
         * @param droppedOffset how far the header is pulled, in px
         * @param currentScrollY the header's height: the pull at which a release refreshes
         * @param maxScrollY the furthest the header can be pulled
         */
        void onMoving(boolean isOverThreshold, float droppedPercent, int droppedOffset, int currentScrollY, int maxScrollY);
    }

    /**
     * Null until a listener is set; while it is null, movements are ignored.
     */
    private OnHeaderRefreshMovingListener movingListener;

    public VRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderRefreshMovingListener(OnHeaderRefreshMovingListener listener) {
        movingListener = listener;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (movingListener != null) {
            // isOverThreshold is true once percent reaches 1, which means pulled at least the
            // header's full height. For example, 1.5 is past it and 0.8 is not. isDragging is not
            // passed on.
            movingListener.onMoving(percent >= 1f, percent, offset, height, maxDragHeight);
        }
    }
}
