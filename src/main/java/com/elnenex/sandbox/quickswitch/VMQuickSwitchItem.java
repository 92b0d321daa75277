/*
 * Plain mutable record of one instance entry, filled by VMQuickSwitchController.buildItemList and
 * read when icons are drawn, greyed and launched.
 */
package com.elnenex.sandbox.quickswitch;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 子实例列表中的一个条目。
 * packageName - 子实例对应的包名
 * label - 子实例对应的应用名称
 * icon - 子实例对应的应用图标
 * index - 子实例序号
 * installed - 子实例的应用是否安装
 * launchIntent - 子实例的启动intent（应用未安装时为null）
 */
public class VMQuickSwitchItem {
    public String packageName;
    public String label;
    public Drawable icon;
    public int index;
    public boolean installed;
    public Intent launchIntent;
}
