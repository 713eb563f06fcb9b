package com.ms.sdk.plugin.wechat.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

/** A bundled WeChat entry class, as the share plug-in has it: records what it is handed. */
public class ShareWXEntryActivity {
    public static final List<String> calls = new ArrayList<>();

    public void onCreate(Bundle savedInstanceState) {
        calls.add("onCreate");
    }

    public void onNewIntent(Intent intent) {
        calls.add("onNewIntent");
    }

    public void onReq(BaseReq req) {
        calls.add("onReq");
    }

    public void onResp(BaseResp resp) {
        calls.add("onResp " + resp.getType() + " " + resp.errCode);
    }
}
