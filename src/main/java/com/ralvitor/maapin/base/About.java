package com.ralvitor.maapin.base;

/** 关于 */
public class About extends BaseActivity {
}
