package com.tencent.ysdk.module.user.impl.wx;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** A bundled WeChat entry class that has no onResp: it must be passed over. */
public class YSDKWXEntryActivity {
    public static final List<String> calls = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        calls.add("onCreate");
    }
}
