package com.ralvitor.maapin.my;

import com.ralvitor.maapin.base.BaseActivity;

/** 我的消息 */
public class MyMessageAct extends BaseActivity {
}
