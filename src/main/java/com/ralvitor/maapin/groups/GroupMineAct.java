/*
 * Lists the user's circles: initContext builds a plain list, asks GroupLogic for the first page
 * and fills both gps and the adapter on the UI thread. Tapping a row opens GroupsMain for that
 * circle's id.
 */
package com.ralvitor.maapin.groups;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.params.Page;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.gp.GroupLogic;

import java.util.ArrayList;

/** 我的圈子：当前用户所在的圈子，点一个进入GroupsMain */
public class GroupMineAct extends BaseGpAct implements AdapterView.OnItemClickListener {

	/**
	 * Kept parallel to the adapter's name rows in the same order, so a list position indexes both.
	 */
	private ArrayList<PoiInfo> gps = new ArrayList<PoiInfo>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void initContext() {
		ListView list = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		setContentView(list);
		showPs();
		// The callback may arrive off the main thread, so both outcomes switch to the UI thread
		// before touching views.
		new GroupLogic().getMyGps(new Page(), new IDataCallback<ArrayList<PoiInfo>>() {
			@Override
			public void onGetData(final ArrayList<PoiInfo> data) {
				runOnUiThread(new Runnable() {
					public void run() {
						hidePs();
						// Adding to gps before the names keeps the two lists aligned at every
						// position.
						gps.addAll(data);
						for (PoiInfo p : data) {
							mAdapter.add(p.name);
						}
					}
				});
			}

			@Override
			public void onError(final String reason) {
				runOnUiThread(new Runnable() {
					public void run() {
						hidePs();
						showToast(reason);
					}
				});
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(this, GroupsMain.class);
		it.putExtra("poiId", gps.get(position).id);
		// Forwards this screen's fromMaapin flag unchanged, false when it was never set.
		it.putExtra("fromMaapin", getIntent().getBooleanExtra("fromMaapin", false));
		startActivity(it);
	}
}
