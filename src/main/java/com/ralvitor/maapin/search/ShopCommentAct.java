/*
 * Shows a paged list of remarks for one point of interest taken from the launching intent, using a
 * standard layout or, when the point is marked special, one of three skinned layouts. onCreate
 * sets the layout, then getData asks SearchLogic for a page that starts at the current item count.
 * The callback posts the result or the error to mHandler. On the first page, mHandler creates the
 * adapter and an optional footer; on later pages it appends the rows and drops the footer once no
 * more remain. Tapping a row opens the reply screen, and onActivityResult writes the returned
 * reply count back into that row.
 */
package com.ralvitor.maapin.search;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.TimeStringUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.StarGradeView;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

public class ShopCommentAct extends BaseActivity implements AdapterView.OnItemClickListener {
	private PoiInfo poi;
	private ListView listView;

	private TextView footerView;
	private BaseListInfo<PoiRemarkInfo> mData;
	private BaseAdapter mAdapter;
	private SearchLogic logic;
	/**
	 * True from the moment getData issues a request until the handler sees DATA_OK or DATA_ERROR;
	 * while it is true, further getData calls do nothing, so only one page fetch is ever in
	 * flight.
	 */
	private boolean requesting;
	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		logic = new SearchLogic();
		poi = (PoiInfo) getIntent().getSerializableExtra(IntentExtras.EXTRA_POI);

		// The special branch leaves the layout to initSpecialTheme, which picks a skinned layout
		// by skin name; the normal branch uses shop_comment and its own new_remark button.
		if (poi.isSpecial) {
			initSpecialTheme();
		} else {
			setContentView(R.layout.shop_comment);
			((TextView) findViewById(R.id.title)).setText(poi.name);
			findViewById(R.id.new_remark).setOnClickListener(newRemark);
		}

		// Done after both branches, because the list can only be found once setContentView has run
		// in one of them.
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		getData();
	}

	private void initSpecialTheme() {
		// Only skin names "1", "2" and "3" select a layout. The skin's "top_bar" colour is applied
		// to the top_bar view for every skin, and to sp_bottom as well for skin 2.
		ClientDetailInfo.Skin skin = ThemeManager.skin;
		String theme = skin.name;
		int topColor = ThemeManager.getColor(skin.bgcolors.get("top_bar"));
		if ("1".equals(theme)) {
			setContentView(R.layout.checkin_list_1);
			((TextView) findViewById(R.id.top_bar)).setText("点评列表");
			((TextView) findViewById(R.id.bottom_1)).setText("点评");
		} else if ("2".equals(theme)) {
			setContentView(R.layout.checkin_list_2);
			listView = (ListView) findViewById(R.id.list);
			((TextView) findViewById(R.id.title)).setText("点评列表");
			findViewById(R.id.sp_bottom).setBackgroundColor(topColor);
			((TextView) findViewById(R.id.new_checkin)).setText("点评");

			listView.setSelector(new ColorDrawable(0));
			listView.setDividerHeight(0);
		} else if ("3".equals(theme)) {
			setContentView(R.layout.checkin_list_3);
			((TextView) findViewById(R.id.top_bar)).setText("点评列表");

			listView = (ListView) findViewById(R.id.list);
			listView.setDividerHeight(0);
		}
		View top = findViewById(R.id.top_bar);
		top.setBackgroundColor(topColor);
		// In the skinned layouts the new-remark trigger is the view with id new_checkin, not
		// new_remark.
		findViewById(R.id.new_checkin).setOnClickListener(newRemark);
	}

	private View.OnClickListener newRemark = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 检测是否能登陆，不能登陆带登陆
			if (!HttpConfig.checkAndToLogin(ShopCommentAct.this)) {
				// Passes the poi id under the literal key "bids", and the KPI names as a
				// fixed-order array of kpi1, kpi2 and kpi3.
				Intent it = new Intent(ShopCommentAct.this, NewCommentAct.class);
				it.putExtra("bids", poi.id);
				it.putExtra(IntentExtras.EXTRA_SPECIAL, poi.isSpecial);
				it.putExtra(IntentExtras.EXTRA_KPI_NAMES, new String[] { poi.kpi1_name, poi.kpi2_name, poi.kpi3_name });
				startActivity(it);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A position equal to mData.size() is the footer row that follows the data, so tapping it
		// loads the next page; any tap before the first page arrives also just retries the fetch.
		if (mData != null && position != mData.size()) {
			Intent it = new Intent(this, CommentReplyAct.class);
			PoiRemarkInfo info = mData.get(position);
			// The remark is filled in place with the poi's id, name and special flag, so the reply
			// screen receives them inside the single serialized extra.
			info.poi_id = poi.id;
			info.poi_name = poi.name;
			info.isSpecial = poi.isSpecial;
			it.putExtra("remark", info);
			// The row position doubles as the request code, so onActivityResult knows which remark
			// to update.
			startActivityForResult(it, position);
		} else {
			getData();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 更新回复个数
		if (resultCode == RESULT_OK) {
			// requestCode is the row index from onItemClick. The reply screen's "count" string
			// replaces reply_counts, and invalidateViews redraws the visible rows with the new
			// value.
			mData.get(requestCode).reply_counts = data.getStringExtra("count");
			listView.invalidateViews();
		}
	}

	private void getData() {
		if (!requesting) {
			findViewById(R.id.pb).setVisibility(View.VISIBLE);
			requesting = true;
			// The offset is the number of remarks held so far: 0 for the first page, then 20 after
			// one page of 20 rows.
			logic.getPoiRemarks(callback, poi.id, mData == null ? 0 : mData.size(), poi.isSpecial);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (DATA_OK == msg.what) {
				// A null adapter marks the first page. That response becomes mData itself, and the
				// footer is added before setAdapter so it belongs to the list from the start.
				if (mAdapter == null) {
					mData = (BaseListInfo<PoiRemarkInfo>) msg.obj;
					if (mData.hasMore) {
						footerView = ViewUtil.getFooterView(getApplicationContext());
						listView.addFooterView(footerView);
					}
					mAdapter = new CommentAdapter();
					listView.setAdapter(mAdapter);
				} else {
					// Later pages are appended to the same list. Once mData reports no more items,
					// the footer is removed and nulled, so it is removed only once.
					mData.addAll((BaseListInfo<PoiRemarkInfo>) msg.obj);
					if (footerView != null && !mData.hasMore) {
						listView.removeFooterView(footerView);
						footerView = null;
					}
					mAdapter.notifyDataSetChanged();
				}
				requesting = false;
			} else if (DATA_ERROR == msg.what) {
				Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_SHORT).show();
				requesting = false;
			}

			// The progress bar is hidden only when the request has ended; a message with any other
			// what value leaves it as it is.
			if (!requesting) {
				findViewById(R.id.pb).setVisibility(View.GONE);
			}

			// The empty view shows whenever there is no data or the list is empty, including after
			// an error on the first page.
			if (mData != null && !mData.isEmpty()) {
				findViewById(R.id.empty).setVisibility(View.GONE);
			} else {
				findViewById(R.id.empty).setVisibility(View.VISIBLE);
			}
		}

	};

	private static final int DATA_OK = 1;
	private static final int DATA_ERROR = 2;

	/**
	 * Results may arrive off the UI thread, so both paths only post a message, and mHandler,
	 * created with the activity, applies the change on that activity's thread.
	 */
	private IDataCallback<BaseListInfo<PoiRemarkInfo>> callback = new IDataCallback<BaseListInfo<PoiRemarkInfo>>() {

		@Override
		public void onGetData(BaseListInfo<PoiRemarkInfo> data) {
			mHandler.sendMessage(mHandler.obtainMessage(DATA_OK, data));
		}

		@Override
		public void onError(String reason) {
			mHandler.sendMessage(mHandler.obtainMessage(DATA_ERROR, reason));
		}
	};

	/**
	 * Created only after mData has been set, so getCount and getItem always have a list to read.
	 */
	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (poi.isSpecial) {
				convertView = getThemeView(position, convertView, parent);
			} else {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.comment_item, parent, false);
				}
				PoiRemarkInfo info = mData.get(position);

				((TextView) convertView.findViewById(R.id.comment_text)).setText(info.info);

				((TextView) convertView.findViewById(R.id.comment_time)).setText(TimeStringUtil.getTimeString(info.created_at));

				((TextView) convertView.findViewById(R.id.comment_relay_count)).setText("回复  " + info.reply_counts);

				((TextView) convertView.findViewById(R.id.comment_usern)).setText(info.user_name);

				((URLImageView) convertView.findViewById(R.id.head_ico)).setImageURL(YeetouchUtil.getSizedImg(info.user_image_url, ImageManager.UserIconSize.getSize()));
				((StarGradeView) convertView.findViewById(R.id.comment_grade)).setGrade(levelToGrage(info.kpi_level));

				// The img view only signals whether the remark carries an image; it is hidden when
				// image_url is null or empty.
				convertView.findViewById(R.id.img).setVisibility(TextUtils.isEmpty(info.image_url) ? View.GONE : View.VISIBLE);
			}

			return convertView;
		}

		/**
		 * Skins 1 and 2 fill the same views: avatar, "user@poi" name, reply count (shown as "0"
		 * when empty), time, text, and a small icon on the name when there is an image. Skin 3
		 * joins name, poi and text into one TextView and shows a separate icon view instead.
		 */
		private View getThemeView(int position, View convertView, ViewGroup parent) {
			ClientDetailInfo.Skin skin = ThemeManager.skin;
			PoiRemarkInfo info = mData.get(position);
			if ("1".equals(skin.name)) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.checkin_item1, parent, false);
				}
				TextView nameText = (TextView) convertView.findViewById(R.id.name);
				((URLImageView) convertView.findViewById(R.id.img)).setImageURL(YeetouchUtil.getSizedImg(info.user_image_url, ImageManager.UserIconSize.getSize()));
				nameText.setText(info.user_name + "@" + poi.name);
				((TextView) convertView.findViewById(R.id.relay_count)).setText(TextUtils.isEmpty(info.reply_counts) ? "0" : info.reply_counts);

				((TextView) convertView.findViewById(R.id.time)).setText(TimeStringUtil.getTimeString(info.created_at));
				if (TextUtils.isEmpty(info.image_url)) {
					((TextView) convertView.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					((TextView) convertView.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_icon, 0);
				}
				((TextView) convertView.findViewById(R.id.text)).setText(info.info);
			} else if ("2".equals(skin.name)) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.checkin_item2, parent, false);
				}

				TextView nameText = (TextView) convertView.findViewById(R.id.name);
				((URLImageView) convertView.findViewById(R.id.img)).setImageURL(YeetouchUtil.getSizedImg(info.user_image_url, ImageManager.UserIconSize.getSize()));
				nameText.setText(info.user_name + "@" + poi.name);
				((TextView) convertView.findViewById(R.id.relay_count)).setText(TextUtils.isEmpty(info.reply_counts) ? "0" : info.reply_counts);

				((TextView) convertView.findViewById(R.id.time)).setText(TimeStringUtil.getTimeString(info.created_at));
				if (TextUtils.isEmpty(info.image_url)) {
					((TextView) convertView.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					((TextView) convertView.findViewById(R.id.name)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.small_icon, 0);
				}
				((TextView) convertView.findViewById(R.id.text)).setText(info.info);
			} else if ("3".equals(skin.name)) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.checkin_item3, parent, false);
				}

				((URLImageView) convertView.findViewById(R.id.img)).setImageURL(YeetouchUtil.getSizedImg(info.user_image_url, ImageManager.UserIconSize.getSize()));

				TextView nameAndText = (TextView) convertView.findViewById(R.id.text);
				StringBuilder sb = new StringBuilder();
				sb.append(info.user_name).append("@").append(poi.name).append("：").append(info.info);

				nameAndText.setText(sb.toString());
				((TextView) convertView.findViewById(R.id.time)).setText(TimeStringUtil.getTimeString(info.created_at));

				((TextView) convertView.findViewById(R.id.relay_count)).setText("回复：" + (TextUtils.isEmpty(info.reply_counts) ? 0 : info.reply_counts));

				convertView.findViewById(R.id.icon).setVisibility(TextUtils.isEmpty(info.image_url) ? View.GONE : View.VISIBLE);
			}

			// 显示等级
			StarGradeView sgv = ((StarGradeView) convertView.findViewById(R.id.comment_grade));
			// Runs after every skin branch, so each skinned row layout has to contain a
			// comment_grade view.
			sgv.setVisibility(View.VISIBLE);
			sgv.setGrade(levelToGrage(info.kpi_level));
			return convertView;
		}

		/**
		 * Integer-divides the parsed level by 10, so "45" gives 4 and "9" gives 0. A null, empty
		 * or non-numeric level gives 0, because the parse exception is swallowed.
		 */
		private int levelToGrage(String kpiLevel) {
			int grade = 0;
			if (!TextUtils.isEmpty(kpiLevel)) {
				try {
					grade = Integer.parseInt(kpiLevel) / 10;
				} catch (Exception e) {
				}
			}
			return grade;
		}

	}
}
