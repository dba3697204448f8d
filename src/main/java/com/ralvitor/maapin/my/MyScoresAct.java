package com.ralvitor.maapin.my;

import com.ralvitor.maapin.base.BaseActivity;

/** 我的积分 */
public class MyScoresAct extends BaseActivity {
}
