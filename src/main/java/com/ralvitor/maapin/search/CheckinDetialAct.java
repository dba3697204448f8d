package com.ralvitor.maapin.search;

import com.ralvitor.maapin.base.BaseActivity;

/** 签到详情 */
public class CheckinDetialAct extends BaseActivity {
}
