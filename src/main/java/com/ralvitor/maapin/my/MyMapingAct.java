/*
 * Personal panel screen that shows the logged-in user's avatar, name and points, plus a menu of
 * links to other screens. onCreate fills the header from the cached application user, or finishes
 * if there is none. Each onResume asks MyLogic for fresh panel data with this activity as the
 * callback, and onGetData hands the result to fixData on the UI thread. fixData rewrites the
 * header, shows or hides the message badge, and keeps the panel data for the messages menu entry.
 * A failed request leaves the header as initViews set it.
 */
package com.ralvitor.maapin.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.MyPanelInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.my.MyLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.groups.GroupMineAct;
import com.ralvitor.maapin.settings.sync.SyncAct;
import com.ralvitor.widget.ChequerDrawable;
import com.ralvitor.widget.URLImageView;

/**
 * 我的面板
 */
public class MyMapingAct extends BaseActivity implements View.OnClickListener,
		IDataCallback<MyPanelInfo> {
	/**
	 * Latest panel data. It is null until the first response, and until then the messages screen
	 * opens without counts.
	 */
	private MyPanelInfo panelInfo;
	private MyLogic logic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_maapin_new);
		findViewById(R.id.main).setBackgroundDrawable(
				new ChequerDrawable());
		setListeners();
		logic = new MyLogic();
		initViews();
	}

	protected void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, so points and message counts refresh after
		// visiting sub-screens.
		logic.getMyPanel(this);
	}
	
	private void initViews() {
		UserInfo user = MPApplication.user;
		// Without a logged-in user the screen cannot show anything, so it shows a toast and
		// closes.
		if(user==null){
			Toast.makeText(this, "无法获取您的信息，请重新登陆。", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			((URLImageView)findViewById(R.id.my_icon)).setImageURL(user.getUserImage());
			((TextView)findViewById(R.id.my_name)).setText(user.getName());
			((TextView)findViewById(R.id.my_scores)).setText("暂无积分");
		}
	}

	private void setListeners() {
		findViewById(R.id.my_menu1).setOnClickListener(this);
		findViewById(R.id.my_menu2).setOnClickListener(this);
		findViewById(R.id.my_menu3).setOnClickListener(this);
		findViewById(R.id.my_menu4).setOnClickListener(this);
		findViewById(R.id.my_menu5).setOnClickListener(this);
		findViewById(R.id.my_menu6).setOnClickListener(this);
		
		findViewById(R.id.my_modify).setOnClickListener(this);
		findViewById(R.id.my_score_view).setOnClickListener(this);
		findViewById(R.id.my_settings).setOnClickListener(this);
		findViewById(R.id.myGroup).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_settings:
			startActivity(new Intent(this, SyncAct.class));
			break;
		case R.id.my_modify:
			startActivity(new Intent(this, MyEditAct.class));
			break;
		case R.id.my_score_view:
			startActivity(new Intent(this, MyScoresAct.class));
			break;
		case R.id.my_menu1:
			Intent it = new Intent(this, MyMessageAct.class);
			if (panelInfo != null) {
				// Counts are passed by position in this order: subscriptions, private letters,
				// shares, system messages.
				String[] msgCounts = {panelInfo.subscribe_msg_counts, panelInfo.private_letter_msg_counts, panelInfo.share_msg_counts, panelInfo.sys_msg_counts};
				it.putExtra(IntentExtras.EXTRA_MSG_COUNTS, msgCounts);
			}
			startActivity(it);
			break;
		case R.id.my_menu2:
			Intent intent = new Intent(this, MyFriendsAct.class);
			// The friends screen gets the logged-in user through its "user" extra.
			intent.putExtra("user", MPApplication.user);
			startActivity(intent);
			break;
	
		case R.id.my_menu3:
			startActivity(new Intent(this, MyStoresAct.class));
			break;
		case R.id.my_menu4:
			startActivity(new Intent(this, MyFeetAct.class));
			break;
		case R.id.my_menu5:
			startActivity(new Intent(this, MySubscribeAct.class));
			break;
		case R.id.my_menu6:
			startActivity(new Intent(this, MyFreshNewsAct.class));
			break;
		case R.id.myGroup:
			Intent myGroupIntent= new Intent(this, GroupMineAct.class);
			myGroupIntent.putExtra("fromMaapin", true);
			startActivity(myGroupIntent);
			break;
		}
	}

	private void fixData(MyPanelInfo data) {
		panelInfo = data;
		((URLImageView)findViewById(R.id.my_icon)).setImageURL(data.image_url);
		((TextView)findViewById(R.id.my_name)).setText(data.user_name);
		((TextView)findViewById(R.id.my_scores)).setText("积分："  + data.points);
		// The badge is shown only for a non-empty count other than "0". For example "3" shows 3,
		// while "0" or "" hides it.
		if(!"0".equals(data.msg_counts) && !"".equals(data.msg_counts)){
			findViewById(R.id.count).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.count)).setText(data.msg_counts);
		}else{
			findViewById(R.id.count).setVisibility(View.GONE);	
		}
	}

	public void onGetData(final MyPanelInfo data) {
		// fixData touches views, so it is posted to the UI thread. runOnUiThread runs it
		// immediately when called from that thread.
		runOnUiThread(new Runnable() {
			public void run() {
				fixData(data);
			}
	
		});
	}

	public void onError(String reason) {

	}

}
