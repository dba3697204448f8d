package com.ralvitor.maapin.my;

import com.ralvitor.maapin.base.BaseActivity;

/** 我的店铺 */
public class MyStoresAct extends BaseActivity {
}
