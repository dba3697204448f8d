package com.ralvitor.maapin.base;

import com.ralvitor.maapin.famous.FamousBaseAct;

/**
 * 首页，界面及点击处理都来自FamousBaseAct
 */
public class MaapinLauncherNew extends FamousBaseAct {

}
