// Stand-in for SmartRefreshLayout 1.x's refresh listener (see SmartRefreshLayout here).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public interface OnRefreshListener {
    void onRefresh(SmartRefreshLayout refreshLayout);
}
