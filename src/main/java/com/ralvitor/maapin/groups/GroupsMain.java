/*
 * Hosts the group screens as a tab bar whose content area shows one embedded activity at a time.
 * onCreate first lets initTheme pick a layout and a tab-switching listener from the launch extras
 * and the current skin. It then wires five tab buttons to that listener and opens the new-messages
 * tab by clicking it. The listener ignores a click on the tab already open; otherwise it calls
 * changeTab, changeTab1 or changeTab2, which start the matching activity through the
 * LocalActivityManager and swap its window into container. Each started activity receives poiId as
 * an extra.
 */
package com.ralvitor.maapin.groups;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.MaapinLauncherNew;
import com.ralvitor.maapin.base.theme.ThemeManager;

public class GroupsMain extends ActivityGroup {
	
	/**
	 * Starts the embedded tab activities under the fixed ids 1 to 4, one per tab.
	 */
	private LocalActivityManager localAM = null;

	private GroupsMain mAct = null;
	private LinearLayout container;
	
	private TextView tabText;
	
	/**
	 * Static, so every instance shares it and it keeps its value between launches until an
	 * intent's extras replace it.
	 */
	private static String poiId = "40641";
	
	/**
	 * Id of the selected tab button. It starts at 0, which is never a resource id, so the first
	 * click always switches.
	 */
	private int currentState;

	/**
	 * Default listener. initTheme replaces it in every branch before initButtonBar registers it,
	 * so the handler that runs depends on the chosen layout.
	 */
	private View.OnClickListener onButtonBarlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (currentState != v.getId()) {
				currentState = v.getId();
				changeTab();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initTheme must come first: it calls setContentView, which the findViewById calls below
		// need, and it swaps onButtonBarlistener before initButtonBar attaches it.
		initTheme();
		mAct = this;
		localAM = getLocalActivityManager();
		container = (LinearLayout)findViewById(R.id.container);		
		initButtonBar();
	}

	/**
	 * LightingColorFilter multiplies each pixel's color channels by the first color and adds the
	 * second; 0xFFFF0000 keeps only red, and 0xFFFFFFFF leaves colors unchanged.
	 */
	private ColorFilter mFilter = new LightingColorFilter(0xFFFF0000, 0x00000000);
	private ColorFilter mDefFilter = new LightingColorFilter(0xFFFFFFFF, 0x00000000);
	
	private void initTheme() {
		// When extras are present they override both poiId and Gp.MaapinState. A missing
		// fromMaapin key counts as false, and a missing poiId key sets poiId to null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			poiId = bundle.getString("poiId");
			Gp.MaapinState = bundle.getBoolean("fromMaapin", false);
		}
		// When launched from Maapin, groups1 and changeTab1 are used whatever the skin, and
		// Gp.TopBarColor is not set here.
		if (Gp.MaapinState) {
			setContentView(R.layout.groups1);
			onButtonBarlistener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (currentState != v.getId()) {
						currentState = v.getId();
						changeTab1();
					}
				}

			};
		} else {
			ClientDetailInfo.Skin skin = ThemeManager.skin;
			String theme = skin.name;
			// Set before any layout is chosen, so the title bar tints below and the rows of
			// GroupUserAct3 use the skin's top_bar color.
			Gp.TopBarColor = ThemeManager.getColor(skin.bgcolors.get("top_bar"));
			// Skin "1" uses groups1 and changeTab1, "2" a tinted groups2 and changeTab2, "3"
			// and any other name groups and changeTab.
			if ("1".equals(theme)) {
				setContentView(R.layout.groups1);
				Gp.setTopBarColor(findViewById(R.id.titleBar));
				onButtonBarlistener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (currentState != v.getId()) {
							currentState = v.getId();
							changeTab1();
						}
					}

				};
			} else if ("2".equals(theme)) {
				setContentView(R.layout.groups2);
				// The skin color replaces the red filter, tinting the title bar, separator and
				// four tab backgrounds toward it; btnHome is not filtered.
				mFilter = new LightingColorFilter(Gp.TopBarColor, 0x00000000);
				Gp.setTopBarColor(findViewById(R.id.titleBar));
				findViewById(R.id.titleBar).getBackground().setColorFilter(mFilter);
				findViewById(R.id.sep).getBackground().setColorFilter(mFilter);
				findViewById(R.id.btnNew).getBackground().setColorFilter(mFilter);
				findViewById(R.id.btnMsg).getBackground().setColorFilter(mFilter);
				findViewById(R.id.btnNews).getBackground().setColorFilter(mFilter);
				findViewById(R.id.btnGroup).getBackground().setColorFilter(mFilter);
				onButtonBarlistener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (currentState != v.getId()) {
							currentState = v.getId();
							changeTab2();
						}
					}

				};
			} else {
				setContentView(R.layout.groups);
				Gp.setTopBarColor(findViewById(R.id.layTitle));
				onButtonBarlistener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (currentState != v.getId()) {
							currentState = v.getId();
							changeTab();
						}
					}

				};
			}
		}
	}
	
	/**
	 * All five buttons share one listener, which tells the tabs apart by view id. performClick on
	 * btnNew runs that listener, so the first screen opens the same way a user tap would open it,
	 * and currentState becomes btnNew.
	 */
	private void initButtonBar() {
		tabText = (TextView)findViewById(R.id.textTab);
		TextView tabHome = (TextView) findViewById(R.id.btnHome);
		TextView tabNew = (TextView) findViewById(R.id.btnNew);
		TextView tabMsg = (TextView) findViewById(R.id.btnMsg);
		TextView tabNews = (TextView) findViewById(R.id.btnNews);
		TextView tabGroup = (TextView) findViewById(R.id.btnGroup);
		
		tabHome.setOnClickListener(onButtonBarlistener);
		tabNew.setOnClickListener(onButtonBarlistener);
		tabMsg.setOnClickListener(onButtonBarlistener);
		tabNews.setOnClickListener(onButtonBarlistener);
		tabGroup.setOnClickListener(onButtonBarlistener);
		
		//默认为new
		tabNew.performClick();
	}
	
	/**
	 * Variant for groups1. Home leaves for the launcher with CLEAR_TOP and SINGLE_TOP, which
	 * reuses an instance already on the stack. The other four tabs clear container and show the
	 * decor view of the activity started under ids 1 to 4.
	 */
	protected void changeTab1() {
		Intent intent = new Intent();
		intent.putExtra("poiId", poiId);
		switch (currentState) {
		case R.id.btnHome:
			intent.setClass(this, MaapinLauncherNew.class); 
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			startActivity(intent); 
			break; 
		case R.id.btnNew:
			intent.setClass(mAct, GroupMsgAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			container.removeAllViews();
			container.addView(localAM.startActivity("1", intent)
					.getDecorView());			
			break;
		case R.id.btnMsg:
			intent.setClass(mAct, GroupMyMsgAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			container.removeAllViews();
			container.addView(localAM.startActivity("2", intent)
					.getDecorView());
			break;
		case R.id.btnNews:
			intent.setClass(mAct, GroupLettersAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			container.removeAllViews();
			container.addView(localAM.startActivity("3", intent)
					.getDecorView());
			break;
		case R.id.btnGroup:
			intent.setClass(mAct, GroupUserAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			container.removeAllViews();
			container.addView(localAM.startActivity("4", intent)
					.getDecorView());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Variant for groups2, which has no Home case. Each of the four checks either opens its tab
	 * and hides that button's twin view ending in 2, or shows the twin. For example, choosing
	 * btnMsg hides btnMsg2 and shows btnNew2, btnNews2 and btnGroup2. A Home click matches none of
	 * the checks, so every twin is shown and the content is unchanged.
	 */
	protected void changeTab2() {
		Intent intent = new Intent();
		intent.putExtra("poiId", poiId);
		if (currentState == R.id.btnNew) {
			intent.setClass(mAct, GroupMsgAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			container.removeAllViews();
			container.addView(localAM.startActivity("1", intent)
					.getDecorView());
			findViewById(R.id.btnNew2).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.btnNew2).setVisibility(View.VISIBLE);
		}
		if (currentState == R.id.btnMsg) {
			intent.setClass(mAct, GroupMyMsgAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			container.removeAllViews();
			container.addView(localAM.startActivity("2", intent)
					.getDecorView());
			findViewById(R.id.btnMsg2).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.btnMsg2).setVisibility(View.VISIBLE);
		}
		if (currentState == R.id.btnNews) {
			intent.setClass(mAct, GroupLettersAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			container.removeAllViews();
			container.addView(localAM.startActivity("3", intent)
					.getDecorView());
			findViewById(R.id.btnNews2).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.btnNews2).setVisibility(View.VISIBLE);
		}
		if (currentState == R.id.btnGroup) {
			intent.setClass(mAct, GroupUserAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);			
			container.removeAllViews();
			container.addView(localAM.startActivity("4", intent)
					.getDecorView());
			findViewById(R.id.btnGroup2).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.btnGroup2).setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Variant for the groups layout, used for skins other than 1 and 2; unlike the others, it also
	 * writes the tab's title into tabText.
	 */
	private void changeTab() {
		Intent intent = new Intent();
		intent.putExtra("poiId", poiId);
		switch (currentState) {
		case R.id.btnHome:
			intent.setClass(this, MaapinLauncherNew.class); 
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			startActivity(intent); 
			break; 
		case R.id.btnNew:
			intent.setClass(mAct, GroupMsgAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tabText.setText("群留言");
			container.removeAllViews();
			container.addView(localAM.startActivity("1", intent)
					.getDecorView());			
			break;
		case R.id.btnMsg:
			intent.setClass(mAct, GroupMyMsgAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tabText.setText("我的留言");
			container.removeAllViews();
			container.addView(localAM.startActivity("2", intent)
					.getDecorView());
			break;
		case R.id.btnNews:
			intent.setClass(mAct, GroupLettersAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tabText.setText("群消息");
			container.removeAllViews();
			container.addView(localAM.startActivity("3", intent)
					.getDecorView());
			break;
		case R.id.btnGroup:
			// Skin 3 gets the alternating-row member list of GroupUserAct3; every other case gets
			// GroupUserAct.
			if (!Gp.MaapinState && ThemeManager.skin.name.equals("3")) {
				intent.setClass(mAct, GroupUserAct3.class);
			} else {
				intent.setClass(mAct, GroupUserAct.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			tabText.setText("群成员");
			container.removeAllViews();
			container.addView(localAM.startActivity("4", intent)
					.getDecorView());
			break;
		default:
			break;
		}
	}

}
