package com.ralvitor.maapin.my;

import com.ralvitor.maapin.base.BaseActivity;

/** 我的订阅 */
public class MySubscribeAct extends BaseActivity {
}
