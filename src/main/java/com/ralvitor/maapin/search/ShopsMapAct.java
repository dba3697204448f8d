package com.ralvitor.maapin.search;

import com.ralvitor.maapin.base.BaseActivity;

/** 商户地图 */
public class ShopsMapAct extends BaseActivity {
}
