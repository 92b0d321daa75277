package com.prirerix.wxapi;

import com.elnenex.sandbox.wxapi.BaseWXPayEntryActivity;

public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
