/*
 * Shows a home screen with a five-item bottom menu, a search-type picker, a promotions panel, a
 * banner and buttons leading to login, the user's map and the main mapping screen. The fifth menu
 * item opens a list dialog whose actions depend on login state; dismissing that dialog clicks the
 * first menu item to restore the selection. An update check starts in checkUpdate, goes through
 * the HTTP task factory, and comes back as messages to updateHandler, which closes the progress
 * dialog and may open the update screen. The login button label is read from MPApplication each
 * time it is drawn, so onResume refreshes it after returning from other screens.
 */
package com.ralvitor.maapin.famous;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.info.PromInfo;
import com.ralvitor.http.tasks.CheckUpdateTask;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.About;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.MappingMainAct;
import com.ralvitor.maapin.base.SetMyLocAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.maapin.settings.FeedBackAct;
import com.ralvitor.maapin.settings.UpdateAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.maapin.settings.friends.InviteFriendsMainAct;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.BannerView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class FamousBaseAct extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Labels for the "more" dialog; the position of each label is the "which" value that moreLis
	 * switches on. Entry 0 is overwritten with a login or logout label each time the dialog is
	 * built.
	 */
	private String[] more = new String[] { "注销", "用户邀请", "用户反馈", "路线查询",
			"设置我的位置", "检查更新", "关于" };
	/**
	 * Image views of the bottom menu, in order. menuListener highlights one of them, and menus[0]
	 * is clicked again when the more dialog closes.
	 */
	private final int[] menus = new int[] { R.id.menu_1, R.id.menu_2,
			R.id.menu_3, R.id.menu_4, R.id.menu_5 };
	/**
	 * Kept so a second tap on menu 5 does nothing while the dialog is still showing.
	 */
	private AlertDialog moreDialog;
	private DialogInterface.OnClickListener moreLis = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// "which" is the index into more. Index 3 has no case, so it falls through to default
			// and does nothing.
			switch (which) {
			case 0://注销
				// The label at index 0 was chosen from this same check when the dialog was built.
				// Logging out therefore also resets the login button text, which onResume would
				// otherwise only update later.
				if (MPApplication.isLogin()) {
					MPApplication.appContext.logout();
					((TextView) findViewById(R.id.btn_login)).setText("登陆");
				} else {// 登录
					startActivity(new Intent(FamousBaseAct.this,
							LoginAct.class));
				}
				break;
			case 1:// 用户邀请
				FamousBaseAct.this.startActivity(
						new Intent(FamousBaseAct.this, InviteFriendsMainAct.class));
				break;
			case 2:// 用户反馈
				FamousBaseAct.this.startActivity(
						new Intent(FamousBaseAct.this, FeedBackAct.class));
				break;
			case 4:// 设置我的位置
				startActivity(new Intent(FamousBaseAct.this, SetMyLocAct.class));
				break;
			case 5:// 检查更新
				checkUpdate();
				break;
			case 6: {//关于
				Intent it = new Intent(FamousBaseAct.this, About.class);
				FamousBaseAct.this.startActivity(it);
			}
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener menuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the clicked menu keeps the highlight bitmap; every other menu image is cleared.
			// For example, clicking menu_3 clears menu_1, 2, 4 and 5.
			for (int i : FamousBaseAct.this.menus) {
				if (i != v.getId()) {
					((ImageView) FamousBaseAct.this.findViewById(i))
					.setImageBitmap(null);
				} else
					((ImageView) v).setImageResource(R.drawable.mc_menu_bg);
			}

			switch (v.getId()) {
			case R.id.menu_5:
				// Each tap builds a new dialog, so this guard stops a second dialog stacking on
				// top of one already showing.
				if (FamousBaseAct.this.moreDialog != null
				&& FamousBaseAct.this.moreDialog.isShowing())
					return;
				// The label is set just before create so the dialog reflects the current login
				// state.
				FamousBaseAct.this.more[0] = MPApplication.isLogin() ? "注销"
						: "登陆";
				FamousBaseAct.this.moreDialog = new AlertDialog.Builder(
						FamousBaseAct.this).setItems(FamousBaseAct.this.more,
								FamousBaseAct.this.moreLis).create();
				// Closing the dialog, whether by picking an item or cancelling, clicks menu_1.
				// That moves the highlight back to the first menu.
				FamousBaseAct.this.moreDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						FamousBaseAct.this.findViewById(
								FamousBaseAct.this.menus[0]).performClick();
					}
				});
				FamousBaseAct.this.moreDialog.show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * This handler is built with the activity, so it runs on the thread that created the activity.
	 * The update callbacks post their results here instead of touching the UI directly.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Always hidden first, because checkUpdate shows the progress dialog and both the
			// success and error paths end here.
			hidePsDialog();
			// what 1 carries a CheckUpdateHandler result and what 2 carries error text; other
			// values only hide the dialog.
			switch (msg.what) {
			case 1:
				CheckUpdateTask.CheckUpdateHandler hdl = (CheckUpdateTask.CheckUpdateHandler) msg.obj;
				if (hdl.code != 0) {
					// Bit 2 is tested before bit 4, so a code with both bits set, such as 6, takes
					// the forced path. A code of 4 takes the recommended path, and codes like 1
					// open nothing.
					if ((hdl.code & 2) != 0) {// 强制升级
						Intent it = new Intent(MPApplication.appContext,
								UpdateAct.class);
						// NEW_TASK is required because the activity is started from the
						// application context, not from an activity.
						it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra(IntentExtras.EXTRA_FORCE_UPDATE, true);
						it.putExtra("dldUrl", hdl.dldUrl);
						it.putExtra("updInfo", hdl.desc);
						MPApplication.appContext.startActivity(it);
					} else if ((hdl.code & 4) != 0) {// 推荐升级
						Intent it = new Intent(MPApplication.appContext,
								UpdateAct.class);
						it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("dldUrl", hdl.dldUrl);
						it.putExtra("updInfo", hdl.desc);
						MPApplication.appContext.startActivity(it);
					}
				}
				break;
			case 2:
				showToast((CharSequence) msg.obj);
				break;
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	/**
	 * The layout must be set before any findViewById call. The promotions panel is added to the
	 * prom container before the listeners are attached.
	 */
	private void initViews() {
		setContentView(R.layout.famous_shop);
		TextView v = (TextView) findViewById(R.id.btn_login);
		v.setText(MPApplication.isLogin() ? "我" : "登陆");
		// Builds three fixed promotion entries that fill the panel.
		PromInfo promInfo = new PromInfo();
		promInfo.name = "阿富汗啊的规划爱是";
		List<PromInfo> promInfos = new ArrayList<PromInfo>();
		promInfos.add(promInfo);
		promInfo = new PromInfo();
		promInfo.name = "噶分噶是的";
		promInfos.add(promInfo);
		promInfo = new PromInfo();
		promInfo.name = "iafgj看地方奥迪";
		promInfos.add(promInfo);
		((ViewGroup) findViewById(R.id.prom)).addView(initProm(promInfos));
		setListeners();
	}

	/**
	 * Refreshes the login button label, since login state may have changed while another screen
	 * was on top.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TextView v = (TextView) findViewById(R.id.btn_login);
		if (v != null)
			v.setText(MPApplication.isLogin() ? "我" : "登陆");
	}

	/**
	 * The five menu items share menuListener, while the search picker, ground, login and banner
	 * buttons go to this activity's onClick.
	 */
	private void setListeners() {
		findViewById(R.id.menu_1).setOnClickListener(this.menuListener);
		findViewById(R.id.menu_2).setOnClickListener(this.menuListener);
		findViewById(R.id.menu_3).setOnClickListener(this.menuListener);
		findViewById(R.id.menu_4).setOnClickListener(this.menuListener);
		findViewById(R.id.menu_5).setOnClickListener(this.menuListener);

		findViewById(R.id.search_btn).setOnClickListener(this);
		findViewById(R.id.linear).setOnClickListener(this);
		findViewById(R.id.btn_ground).setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.banner_ad).setOnClickListener(this);
	}

	private View.OnClickListener promItemClick;


	/**
	 * Builds a frame with a stretched background image and, above it, a vertical list: a header, a
	 * divider, then one row per promotion. Dividers go between rows only; with three promotions
	 * they follow rows 0 and 1 but not row 2.
	 */
	private View initProm(List<PromInfo> proms) {
		// 8 dp in pixels. At density 1.5 this is 12, which gives a top margin of 6 and divider
		// side padding of 4.
		int padding = (int) (8 *MPApplication.density);
		FrameLayout fl = new FrameLayout(MPApplication.appContext);
		LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		fp.topMargin = padding / 2;
		fl.setLayoutParams(fp);

		// Background image always sized exactly to its parent frame
		ImageView iv = new ImageView(fl.getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec,
					int heightMeasureSpec) {
				super.onMeasure(
						View.MeasureSpec.EXACTLY | ((ViewGroup) this.getParent())
						.getMeasuredWidth(),
						View.MeasureSpec.EXACTLY | (((ViewGroup) this.getParent())
								.getMeasuredHeight()));
			}
		};
		// MATCH_PARENT alone would not stop the image from setting the frame's size; the onMeasure
		// override above forces it to the parent's measured size.
		iv.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		iv.setBackgroundResource(R.drawable.mc_yh_bg);
		fl.addView(iv);
		LinearLayout linear = new LinearLayout(fl.getContext());
		linear.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		linear.setLayoutParams(params);
		TextView tv = new TextView(MPApplication.appContext);
		tv.setTextColor(0xFFFF0000);
		tv.setTextSize(16);
		tv.setText("优惠活动");
		tv.setPadding(padding, padding, padding, padding);
		linear.addView(tv);
		View v = ViewUtil.getDivider(linear.getContext(),
				R.drawable.black_line);
		v.setPadding(padding / 3, 0, padding / 3, 0);
		linear.addView(v);
		int i = 0;
		for (PromInfo info : proms) {
			String s = info.name;
			TextView item = new TextView(linear.getContext());
			item.setText(s);
			item.setTextColor(linear.getContext().getResources()
					.getColor(R.color.content_black));
			item.setLines(1);
			item.setCompoundDrawablePadding((int) (6 * MPApplication.density));
			item.setCompoundDrawablesWithIntrinsicBounds(R.drawable.t2_point,
					0, 0, 0);
			linear.addView(item);
			item.setPadding(padding, padding, padding, padding);
			// The tag is the row's position in proms, so a click handler can look up the matching
			// PromInfo.
			item.setTag(i);
			item.setOnClickListener(this.promItemClick);
			i++;
			// i has already been incremented, so the test skips the divider after the last row.
			if (i != proms.size()) {
				v = ViewUtil.getDivider(linear.getContext(),
						R.drawable.black_line);
				v.setPadding(padding / 3, 0, padding / 3, 0);
				linear.addView(v);
			}

		}

		fl.addView(linear);
		return fl;
	}

	@SuppressWarnings("unchecked")
	private void checkUpdate() {
		// hidePsDialog in updateHandler closes this dialog whether the check succeeds or fails.
		showPsDialog("检查更新……");
		// Runs on the HTTP callback's thread and only forwards the result to updateHandler as
		// message 1 or 2.
		final IDataCallback<CheckUpdateTask.CheckUpdateHandler> callback = new IDataCallback<CheckUpdateTask.CheckUpdateHandler>() {
			@Override
			public void onGetData(CheckUpdateTask.CheckUpdateHandler t) {
				updateHandler
				.sendMessage(updateHandler.obtainMessage(1, t));
			}

			@Override
			public void onError(String reason) {
				updateHandler.sendMessage(updateHandler.obtainMessage(2,
						reason));
			}
		};
		CheckUpdateTask task = (CheckUpdateTask) HttpTaskFactory.getFactory()
				.createTask(15728681);
		HttpTaskFactory.getFactory().sendRequest(new IHttpCallback() {

			@Override
			public void onGetData(Object[] t) {
				// A null or empty result, or a null first element, is reported through the error
				// path with a network-failure message.
				if (t != null && t.length > 0 && t[0] != null)
					callback.onGetData((CheckUpdateTask.CheckUpdateHandler) t[0]);
				else
					onError("获取数据失败，请检查网络状态。");
			}

			@Override
			public void onError(String reason) {
				callback.onError(reason);
			}

		}, task);
	}

	/**
	 * True when the first search type is picked and false for the second; set by the searchChange
	 * dialog.
	 */
	private boolean searchShop = true;

	private Dialog searchChange;

	private Dialog exitDialog;

	@Override
	public void onClick(View v) {
		int tag = v.getId();
		switch (tag) {
		case R.id.linear:
			// Built once and reused, so the captured labels and listener stay the same between
			// shows.
			if (this.searchChange == null) {
				final String[] str = new String[] { "商户", "商品" };
				this.searchChange = new AlertDialog.Builder(this).setItems(str,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						FamousBaseAct.this.searchShop = which == 0;
						((TextView) FamousBaseAct.this
								.findViewById(R.id.text)).setText(str[which]);
					}
				}).create();
			}
			this.searchChange.show();
			break;
		case R.id.btn_login:
			if (!MPApplication.isLogin()) {
				startActivity(new Intent(this, LoginAct.class));
			} else {// 我的地图常规页面
				startActivity(new Intent(this, MyMapingAct.class));

			}
			break;
		case R.id.btn_ground:
			Intent it = new Intent(this, MappingMainAct.class);
			startActivity(it);
			break;

		case R.id.banner_ad:
			// The banner's current link; if there is none, the click is ignored.
			String str = ((BannerView)v).getCurrentLink();
			if( str != null ){
				try{
					it = new Intent(Intent.ACTION_VIEW);
					it.setData(Uri.parse(str));
					// The chooser lets the user pick an app to open the link; any failure to start
					// it is swallowed.
					this.startActivity(Intent.createChooser(it, "请选择浏览器。"));
				}catch( Exception e ){}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Built once on the first back press and shown again on later presses; confirming calls
		// YeetouchUtil.exit instead of finishing only this activity.
		if (exitDialog == null) {
			exitDialog = new AlertDialog.Builder(this)
			.setTitle( "提示" )
			.setMessage( "您要退出程序吗？" )
			.setPositiveButton(
					"确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							YeetouchUtil
							.exit(FamousBaseAct.this);
						}
					})
					.setNegativeButton("取消", null)
					.create();
		}

		exitDialog.show();
	}


}
