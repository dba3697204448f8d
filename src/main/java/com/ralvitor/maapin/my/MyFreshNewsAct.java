package com.ralvitor.maapin.my;

import com.ralvitor.maapin.base.BaseActivity;

/** 我的新鲜事 */
public class MyFreshNewsAct extends BaseActivity {
}
