package com.ralvitor.maapin.base;

/** 地图 */
public class MappingMainAct extends BaseActivity {
}
