package com.ralvitor.maapin.base;

/** 设置我的位置 */
public class SetMyLocAct extends BaseActivity {
}
