package com.ralvitor.maapin.settings;

import com.ralvitor.maapin.base.BaseActivity;

/** 意见反馈 */
public class FeedBackAct extends BaseActivity {
}
