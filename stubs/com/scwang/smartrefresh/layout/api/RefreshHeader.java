// Stand-in for SmartRefreshLayout 1.x's header (see SmartRefreshLayout here): told how far the
// layout is pulled.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);
}
