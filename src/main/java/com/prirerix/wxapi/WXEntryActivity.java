package com.prirerix.wxapi;

import com.elnenex.sandbox.wxapi.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {
}
