/*
 * Shows a paged list of check-ins, either for one place (a PoiInfo passed in the intent) or for
 * one user (a passed UserInfo or the signed-in user). onCreate picks the mode and layout, then
 * getCheckins asks MyLogic for a page; MyLogic answers through onGetData or onError, which queue
 * messages for mHandler. The handler builds the list and adapter from the first page and appends
 * later pages. Tapping a row opens its detail screen and writes the returned reply count back into
 * that row, while tapping the footer loads the next page.
 */
package com.ralvitor.maapin.my;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.CheckinInfo;
import com.ralvitor.http.info.ClientDetailInfo.Skin;
import com.ralvitor.http.info.PoiCheckinsInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.UserCheckinsInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.my.MyLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.search.CheckinDetialAct;
import com.ralvitor.maapin.search.NewCheckinAct;
import com.ralvitor.maapin.search.ShopsMapAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.TimeStringUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

public class CheckinListAct extends BaseActivity implements
		OnItemClickListener, IDataCallback, OnClickListener {
	private MyLogic logic;
	private PoiCheckinsInfo pci;
	/**
	 * Null until the first successful page arrives; every later page is appended here, and its
	 * size is the offset for the next request.
	 */
	private BaseListInfo<CheckinInfo> list;
	/**
	 * Kept only in user mode, because rows there take the avatar and user name from this header
	 * object rather than from each check-in.
	 */
	private UserCheckinsInfo uci;
	private ListView listView;
	private View footView;
	private CheckinAdapter adapter;
	/** 本次任务的开始时间。 */
	private String lastTime;
	/**
	 * Set while a request is in flight so repeated footer taps cannot start a second request;
	 * cleared by both handler branches.
	 */
	private boolean taskWorking;
	private PoiInfo poi;
	/** 是否是查看某个POI的签到列表 */
	private boolean checkinForPoi;
	private UserInfo userInfo;
	/** 要查看签到的用户id。如果指定了{@link #userInfo}，优先用{@link #userInfo}中的id。 */
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logic = new MyLogic();
		// Fixed once per screen, so every page is requested against the same cutoff time and
		// offsets stay consistent as new check-ins are posted.
		lastTime = TimeStringUtil.getDatetime(System.currentTimeMillis());

		poi = (PoiInfo) getIntent().getSerializableExtra(IntentExtras.EXTRA_POI);
		if (poi != null) {// 某个POI的签到列表
			checkinForPoi = true;
			// Special places use one of the skin layouts, while ordinary places get the plain
			// layout with the new-check-in button shown.
			if (poi.isSpecial)
				initSpecialTheme();
			else {
				setContentView(R.layout.checkin_list);
				((TextView) findViewById(R.id.title)).setText(poi.name);
				findViewById(R.id.new_checkin).setVisibility(View.VISIBLE);
				findViewById(R.id.new_checkin).setOnClickListener(this);
			}
		} else {
			setContentView(R.layout.checkin_list);
			findViewById(R.id.show_map).setVisibility(View.VISIBLE);
			findViewById(R.id.show_map).setOnClickListener(this);
		}

		// An explicit user takes priority; otherwise the signed-in user and app user id are used.
		userInfo = (UserInfo) getIntent().getSerializableExtra("user");//看谁的签到列表
		if (userInfo != null)
			uid = userInfo.userid;
		else {
			userInfo = MPApplication.user;
			uid = MPApplication.appContext.userId;
		}

		// The reply is always delivered through mHandler's queue, so it runs after onCreate
		// returns and listView below is already assigned.
		getCheckins();
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 初始化特殊主题。
	 */
	private void initSpecialTheme() {
		// The skin name selects one of three layouts, and the skin's top_bar colour tints the top
		// bar of each.
		Skin skin = ThemeManager.skin;
		String theme = skin.name;
		int topColor = ThemeManager.getColor(skin.bgcolors.get("top_bar"));
		if ("1".equals(theme)) {
			setContentView(R.layout.checkin_list_1);
		} else if ("2".equals(theme)) {
			setContentView(R.layout.checkin_list_2);
			listView = (ListView) findViewById(R.id.list);
			listView.setSelector(new ColorDrawable(0));
			findViewById(R.id.sp_bottom).setBackgroundColor(topColor);
			listView.setDividerHeight(0);
		} else if ("3".equals(theme)) {
			setContentView(R.layout.checkin_list_3);
			listView = (ListView) findViewById(R.id.list);
			listView.setDividerHeight(0);
		}
		View top = findViewById(R.id.top_bar);
		top.setBackgroundColor(topColor);
		findViewById(R.id.new_checkin).setOnClickListener(this);
	}

	private void getCheckins() {
		if (!taskWorking) {
			taskWorking = true;
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			// The offset is the number of check-ins already loaded, for example 0 for the first
			// page and 20 after one page of 20.
			if (checkinForPoi)
				logic.getCheckinsByPoi(this, list == null ? 0 : list.size(),
						poi.id, lastTime, poi.isSpecial);
			else
				logic.getCheckinsByUid(this, list == null ? 0 : list.size(),
						uid, lastTime);
		}
	}

	private class CheckinAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		/**
		 * Returns the position itself; callers read rows from list directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The plain row layout is used unless this is a special place, in which case the skin
			// decides the row.
			if (!checkinForPoi || !poi.isSpecial) {
				if (convertView == null)
					convertView = inflater
							.inflate(R.layout.checkin_item, parent, false);
				CheckinInfo info = list.get(position);
				// Place mode takes the avatar and name from each check-in, sized to the user icon
				// size, and appends the place name.
				if (checkinForPoi) {
					TextView name = (TextView) convertView
							.findViewById(R.id.name);
					((URLImageView) convertView.findViewById(R.id.img))
							.setImageURL(YeetouchUtil.getSizedImg(info.user_image_url,
									ImageManager.UserIconSize.getSize()));
					name.setText(info.user_name + "@" + poi.name);
				} else {
					TextView name = (TextView) convertView
							.findViewById(R.id.name);
					((URLImageView) convertView.findViewById(R.id.img))
							.setImageURL(uci.image_url);
					name.setText(uci.user_name + "@" + info.poi_name);
				}
				((TextView) convertView.findViewById(R.id.relay_count))
						.setText("回复："
								+ (TextUtils.isEmpty(info.reply_counts) ? 0 : info.reply_counts));
				((TextView) convertView.findViewById(R.id.time))
						.setText(TimeStringUtil.getTimeString(info.created_at));

				// A small icon at the right of the text marks check-ins that carry an image.
				if (TextUtils.isEmpty(info.image_url)) {
					((TextView) convertView.findViewById(R.id.text))
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					((TextView) convertView.findViewById(R.id.text))
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_icon, 0);
				}
				((TextView) convertView.findViewById(R.id.text))
						.setText(info.info);
			} else {
				convertView = getThemeView(position, convertView, parent);
			}
			return convertView;
		}

		/**
		 * 获取主题View
		 */
		private View getThemeView(int position, View convertView,
				ViewGroup parent) {
			// Row layout follows the same skin name as initSpecialTheme, and for an unmatched name
			// the row view is returned unchanged.
			Skin skin = ThemeManager.skin;
			CheckinInfo info = list.get(position);
			if ("1".equals(skin.name)) {
				if (convertView == null)
					convertView = inflater.inflate(R.layout.checkin_item1, parent, false);

				TextView name = (TextView) convertView.findViewById(R.id.name);
				((URLImageView) convertView.findViewById(R.id.img))
						.setImageURL(YeetouchUtil.getSizedImg(info.user_image_url, ImageManager.UserIconSize.getSize()));
				name.setText(info.user_name + "@" + poi.name);
				((TextView) convertView.findViewById(R.id.relay_count))
						.setText(TextUtils.isEmpty(info.reply_counts) ? "0" : info.reply_counts);
				((TextView) convertView.findViewById(R.id.time))
						.setText(TimeStringUtil.getTimeString(info.created_at));

				// Skins 1 and 2 put the image marker on the name, not on the text.
				if (TextUtils.isEmpty(info.image_url)) {
					((TextView) convertView.findViewById(R.id.name))
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					((TextView) convertView.findViewById(R.id.name))
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_icon, 0);
				}
				((TextView) convertView.findViewById(R.id.text)).setText(info.info);
			} else if ("2".equals(skin.name)) {
				if (convertView == null)
					convertView = inflater.inflate(R.layout.checkin_item2, parent, false);

				TextView name = (TextView) convertView.findViewById(R.id.name);
				((URLImageView) convertView.findViewById(R.id.img))
						.setImageURL(YeetouchUtil.getSizedImg(info.user_image_url, ImageManager.UserIconSize.getSize()));
				name.setText(info.user_name + "@" + poi.name);
				((TextView) convertView.findViewById(R.id.relay_count))
						.setText(TextUtils.isEmpty(info.reply_counts) ? "0" : info.reply_counts);
				((TextView) convertView.findViewById(R.id.time))
						.setText(TimeStringUtil.getTimeString(info.created_at));

				if (TextUtils.isEmpty(info.image_url)) {
					((TextView) convertView.findViewById(R.id.name))
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					((TextView) convertView.findViewById(R.id.name))
							.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_icon, 0);
				}
				((TextView) convertView.findViewById(R.id.text)).setText(info.info);
			} else if ("3".equals(skin.name)) {
				if (convertView == null)
					convertView = inflater.inflate(R.layout.checkin_item3, parent, false);
				TextView text = (TextView) convertView.findViewById(R.id.text);
				StringBuilder s = new StringBuilder();
				((URLImageView) convertView.findViewById(R.id.img))
						.setImageURL(YeetouchUtil.getSizedImg(info.user_image_url, ImageManager.UserIconSize.getSize()));
				// Skin 3 joins name, place and message into one text, for example
				// "Ann@Cafe：hello".
				s.append(info.user_name).append("@").append(poi.name).append("：").append(info.info);
				text.setText(s.toString());
				((TextView) convertView.findViewById(R.id.time))
						.setText(TimeStringUtil.getTimeString(info.created_at));
				((TextView) convertView.findViewById(R.id.relay_count)).setText("回复："
								+ (TextUtils.isEmpty(info.reply_counts) ? 0 : info.reply_counts));
				convertView.findViewById(R.id.icon)
						.setVisibility(TextUtils.isEmpty(info.image_url) ? View.GONE : View.VISIBLE);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or beyond list size belong to the footer, so a tap there loads the next
		// page instead of opening a detail.
		if (list != null && position < list.size()) {
			Intent it = new Intent(this, CheckinDetialAct.class);
			CheckinInfo ci = list.get(position);
			// The detail screen needs place fields that place-mode check-ins do not carry, so they
			// are copied in from poi.
			if (checkinForPoi) {
				ci.poi_id = poi.id;
				ci.poi_name = poi.name;
				ci.poi_lat = poi.poi_lat;
				ci.poi_lon = poi.poi_lon;
				ci.poi_addr = poi.addr;
				ci.isSpecial = poi.isSpecial;
			} else if (userInfo != null) {
				ci.user_image_url = userInfo.image;
				ci.user_name = userInfo.getName();
				ci.user_id = userInfo.userid;
			}
			it.putExtra("check_in", ci);
			// The row position is the request code, so the result can be matched back to its row.
			startActivityForResult(it, position);
		} else
			getCheckins();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The detail screen returns the updated reply count, which is stored on the row and
			// redrawn.
			list.get(requestCode).reply_counts=data.getStringExtra("count");
			listView.invalidateViews();
		}
	}

	private static final int MSG_OK = 0;
	private static final int MSG_ERROR = 1;
	/**
	 * Created on the main thread, so callbacks from MyLogic are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_OK) {
				// The first page fixes which info object is kept and creates the adapter and, if
				// needed, the footer.
				if (list == null) {
					if (checkinForPoi) {
						pci = (PoiCheckinsInfo) msg.obj;
						list = pci.check_ins;
					} else {
						uci = (UserCheckinsInfo) msg.obj;
						list = uci.check_ins;
					}
					if (list != null) {
						// A full first page, with size at least onceCount, is taken to mean more
						// may exist, and adds the loading footer.
						list.hasMore = list.size() >= list.onceCount;
						adapter = new CheckinAdapter();
						if (list.hasMore) {
							footView = ViewUtil
									.getFooterView(getApplicationContext());
							listView.addFooterView(footView);
						}
						listView.setAdapter(adapter);
					}
				} else {
					if (checkinForPoi)
						list.addAll(((PoiCheckinsInfo) msg.obj).check_ins);
					else
						list.addAll(((UserCheckinsInfo) msg.obj).check_ins);
					// The footer is removed once hasMore is false.
					if (listView.getFooterViewsCount() != 0 && !list.hasMore)
						listView.removeFooterView(footView);
					adapter.notifyDataSetChanged();
				}
				taskWorking = false;
			} else if (msg.what == MSG_ERROR) {
				Toast.makeText(getApplicationContext(), msg.obj + "",
						Toast.LENGTH_SHORT).show();
				taskWorking = false;
			}
			// Runs for both success and error: hides the progress bar and shows the empty view
			// when nothing is loaded.
			findViewById(R.id.pb).setVisibility(View.GONE);
			if (list == null || list.isEmpty())
				findViewById(R.id.empty).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.empty).setVisibility(View.GONE);
		}
	};

	@Override
	public void onError(String reason) {
		// Hands the error text to the handler, which shows it as a toast.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, reason));
	}

	@Override
	public void onGetData(Object data) {
		// Hands the loaded page to the handler.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_OK, data));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.show_map) {
			if (list != null && !list.isEmpty()) {
				// Copies each check-in's place fields into a PoiInfo array for the map screen, one
				// entry per loaded check-in.
				PoiInfo[] data = new PoiInfo[list.size()];
				int i = 0;
				for (CheckinInfo checkin : list.list) {
					PoiInfo pi = new PoiInfo();
					pi.id = checkin.poi_id;
					pi.addr = checkin.poi_addr;
					pi.name = checkin.poi_name;
					pi.poi_lat = checkin.poi_lat;
					pi.poi_lon = checkin.poi_lon;
					data[i++] = pi;
				}
				Intent it;
				it = new Intent(this, ShopsMapAct.class);
				it.putExtra(IntentExtras.EXTRA_POI_LIST, data);
				startActivity(it);
			}
		} else if (v.getId() == R.id.new_checkin) {
			// The new-check-in screen opens only when HttpConfig.checkAndToLogin returns false.
			if (!HttpConfig.checkAndToLogin(this)) {
				Intent it = new Intent(this, NewCheckinAct.class);
				// Passes the special flag and the place id under "bids".
				it.putExtra(IntentExtras.EXTRA_SPECIAL, poi.isSpecial);
				it.putExtra("bids", poi.id);
				startActivity(it);
			}
		}
	}
}
