package com.ralvitor.maapin.my;

import com.ralvitor.maapin.base.BaseActivity;

/** 编辑个人资料 */
public class MyEditAct extends BaseActivity {
}
