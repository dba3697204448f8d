package com.ralvitor.maapin.settings.sync;

import com.ralvitor.maapin.base.BaseActivity;

/** 同步设置 */
public class SyncAct extends BaseActivity {
}
