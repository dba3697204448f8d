package com.ralvitor.maapin.goods;

import com.ralvitor.maapin.base.BaseActivity;

/** 商品详情 */
public class GoodsDetailAct extends BaseActivity {
}
