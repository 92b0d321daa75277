/*
 * Holds the quick-switch bar settings and moves them between processes as a Parcelable. The Parcel
 * constructor must read in exactly the order writeToParcel writes: four booleans as single bytes,
 * with the string second. A change to one side needs the same change to the other, or every later
 * field reads shifted data. copyFrom overwrites every field, so a live instance can take on a
 * received config.
 */
package com.elnenex.sandbox.quickswitch;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 快捷切换栏的配置，随广播在各实例应用之间传递。
 * enabled - 是否显示快捷切换栏
 * icon_position - 快捷切换栏位置
 * only_show_installed_vm - 只显示已安装的实例
 * auto_close_panel - 操作后自动收起
 * panel_opened - 快捷切换栏是否展开
 */
public class VMQuickSwitchConfig implements Parcelable {
    public boolean enabled;
    public String icon_position;
    public boolean only_show_installed_vm;
    public boolean auto_close_panel;
    public boolean panel_opened;

    public VMQuickSwitchConfig() {
    }

    protected VMQuickSwitchConfig(Parcel in) {
        // Any non-zero byte reads as true.
        enabled = in.readByte() != 0;
        // A null icon_position survives the trip, since writeString and readString carry null.
        icon_position = in.readString();
        only_show_installed_vm = in.readByte() != 0;
        auto_close_panel = in.readByte() != 0;
        panel_opened = in.readByte() != 0;
    }

    /**
     * Shares the icon_position reference; the other fields are primitives.
     */
    public void copyFrom(VMQuickSwitchConfig other) {
        enabled = other.enabled;
        icon_position = other.icon_position;
        only_show_installed_vm = other.only_show_installed_vm;
        auto_close_panel = other.auto_close_panel;
        panel_opened = other.panel_opened;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(icon_position);
        dest.writeByte((byte) (only_show_installed_vm ? 1 : 0));
        dest.writeByte((byte) (auto_close_panel ? 1 : 0));
        dest.writeByte((byte) (panel_opened ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public static final Creator<VMQuickSwitchConfig> CREATOR = new Creator<VMQuickSwitchConfig>() {
        @Override
        public VMQuickSwitchConfig createFromParcel(Parcel in) {
            return new VMQuickSwitchConfig(in);
        }

        @Override
        public VMQuickSwitchConfig[] newArray(int size) {
            return new VMQuickSwitchConfig[size];
        }
    };
}
