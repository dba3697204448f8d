/*
 * Base for circle screens that reads the "poiId" string extra into a field before the screen
 * builds its layout.
 */
package com.ralvitor.maapin.groups;

import android.os.Bundle;

import com.ralvitor.maapin.base.BaseActivity;

/**
 * 圈子界面的基类：poiId取自Intent的"poiId"
 */
public abstract class BaseGpAct extends BaseActivity {

	protected String poiId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate because that call runs initContext, where subclasses may
		// already need poiId.
		poiId = getIntent().getStringExtra("poiId");
		super.onCreate(savedInstanceState);
	}
}
