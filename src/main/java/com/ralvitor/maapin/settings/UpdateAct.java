package com.ralvitor.maapin.settings;

import com.ralvitor.maapin.base.BaseActivity;

/** 软件更新 */
public class UpdateAct extends BaseActivity {
}
