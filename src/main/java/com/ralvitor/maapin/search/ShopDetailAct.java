package com.ralvitor.maapin.search;

import com.ralvitor.maapin.base.BaseActivity;

/** 商户详情 */
public class ShopDetailAct extends BaseActivity {
}
