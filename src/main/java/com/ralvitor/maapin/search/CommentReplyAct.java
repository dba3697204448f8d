/*
 * Shows one place remark passed in the intent under "remark", loads its replies page by page and
 * lets the signed-in user post a reply. onCreate picks a layout (for special remarks by the
 * current skin's theme name, otherwise a standard one), fills the header and requests the first
 * page of replies. SearchLogic results arrive through the IDataCallback methods and are forwarded
 * as messages to mHandler, which builds the reply rows and updates counters. The flags
 * getReplyList and reply allow one list request and one post in flight at a time. Pressing back
 * returns the updated reply count to the caller.
 */
package com.ralvitor.maapin.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.RemarkPoiParams;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.my.MyFriendMainAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.TimeStringUtil;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.StarGradeView;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

public class CommentReplyAct extends BaseActivity implements OnClickListener, IDataCallback<BaseListInfo<PoiRemarkInfo>> {
	/**
	 * The remark on screen; its isSpecial flag decides layouts, dividers and whether tapping an
	 * avatar or name opens anything.
	 */
	private PoiRemarkInfo mInfo;
	private LinearLayout content;
	private LayoutInflater inflater;
	private SearchLogic logic;
	/**
	 * True while a reply post is in flight; it blocks a second post and keeps the progress bar
	 * visible.
	 */
	private boolean reply;
	private View footView;
	/**
	 * Replies loaded so far; null until the first page arrives, and its size is the offset for the
	 * next page.
	 */
	private BaseListInfo<PoiRemarkInfo> list;
	/**
	 * True while a reply-list request is in flight, so repeated footer taps do not stack requests.
	 */
	private boolean getReplyList;
	/**
	 * Parameters of the latest post, kept so the handler can show the posted text once the server
	 * accepts it.
	 */
	private RemarkPoiParams params;
	private EditText edit;
	/**
	 * Skin theme name, set only for special remarks; it stays null otherwise, so every theme
	 * comparison fails.
	 */
	private String theme;

	/**
	 * Shared by every reply avatar and reads the UserInfo tag set in getRelayItem; it opens the
	 * user's own page when the id matches the signed-in id, else a friend page.
	 */
	private View.OnClickListener headIcoOnclick =new View.OnClickListener() {

		public void onClick(View v) {
			if (!mInfo.isSpecial) {
				UserInfo i = (UserInfo) v.getTag();
				if (i.userid != null && i.userid.equals(MPApplication.appContext.userId)) {
					startActivity(new Intent(CommentReplyAct.this, MyMapingAct.class));
				} else {
					// 别人信息
					Intent it = new Intent(CommentReplyAct.this, MyFriendMainAct.class);
					it.putExtra("user", i);
					startActivity(it);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "remark" extra is required, since mInfo is dereferenced immediately.
		mInfo = (PoiRemarkInfo) getIntent().getSerializableExtra("remark");
		if (mInfo.isSpecial) {
			ClientDetailInfo.Skin s = ThemeManager.skin;
			theme = s.name;
			int topColor = ThemeManager.getColor(s.bgcolors.get("top_bar"));
			if ("1".equals(theme)) {
				setContentView(R.layout.checkin_detail1);
				findViewById(R.id.sp_bottom).setBackgroundColor(topColor);
			} else if ("2".equals(theme)) {
				setContentView(R.layout.checkin_detail2);
				findViewById(R.id.sp_bottom).setBackgroundColor(topColor);
			} else if ("3".equals(theme)) {
				setContentView(R.layout.checkin_detail3);
				// Theme 3 shows the image button only when the remark has an image URL; the click
				// reveals and loads the image once, as the visibility check skips later taps.
				findViewById(R.id.show_img).setVisibility(
						!TextUtils.isEmpty(mInfo.image_url) ? View.VISIBLE : View.GONE);
				findViewById(R.id.show_img).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (findViewById(R.id.image).getVisibility() != View.VISIBLE) {
							findViewById(R.id.image).setVisibility(View.VISIBLE);
							((URLImageView) findViewById(R.id.image)).setImageResource(R.drawable.ic_none);
							((URLImageView) findViewById(R.id.image)).setImageURL(YeetouchUtil.getSizedImg(mInfo.image_url,
									ImageManager.OtherSize.getSize()));
						}
					}
				});
			}
			findViewById(R.id.top_bar).setBackgroundColor(topColor);
			findViewById(R.id.remark_stars).setVisibility(View.VISIBLE);
			((StarGradeView) findViewById(R.id.remark_stars)).setGrade(getGrade(mInfo.kpi_level));
		} else {
			setContentView(R.layout.shop_comment_detial);
		}
		
		((TextView) findViewById(R.id.title)).setText("点评详情");
		((TextView) findViewById(R.id.name)).setText(mInfo.user_name + "@" + mInfo.poi_name);
		findViewById(R.id.name).setOnClickListener(this);
		((TextView) findViewById(R.id.comment_text)).setText(mInfo.info);
		((TextView) findViewById(R.id.time)).setText(TimeStringUtil.getTimeString(mInfo.created_at));
		// Counter rule: hidden when empty, bare number on special themes other than 3, prefixed
		// label otherwise; the handler repeats this rule after a post.
		if (TextUtils.isEmpty(mInfo.reply_counts)) {
			findViewById(R.id.relay_count).setVisibility(View.GONE);
		} else if (mInfo.isSpecial && !"3".equals(theme)) {
			((TextView) findViewById(R.id.relay_count)).setText(mInfo.reply_counts);
		} else {
			((TextView) findViewById(R.id.relay_count)).setText("回复：" + mInfo.reply_counts);
		}
		((URLImageView) findViewById(R.id.head_icon)).setImageURL(YeetouchUtil.getSizedImg(mInfo.user_image_url,
				ImageManager.UserIconSize.getSize()));
		// Loads the remark image only when the layout leaves the image view not GONE, setting a
		// placeholder before the URL load starts.
		if (findViewById(R.id.image).getVisibility() != View.GONE) {
			((URLImageView) findViewById(R.id.image)).setImageResource(R.drawable.ic_none);
			((URLImageView) findViewById(R.id.image)).setImageURL(YeetouchUtil.getSizedImg(mInfo.image_url,
					ImageManager.OtherSize.getSize()));
		}
		findViewById(R.id.btn_relay).setOnClickListener(this);
		content = (LinearLayout) findViewById(R.id.content);
		// Hidden until the handler has added at least one row.
		content.setVisibility(View.GONE);
		edit = (EditText) findViewById(R.id.input_text);

		logic = new SearchLogic();
		inflater = LayoutInflater.from(this);
		if (!mInfo.isSpecial) {
			findViewById(R.id.head_icon).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it;
					String str = MPApplication.appContext.userId;
					// An empty signed-in id never counts as the author, so the friend page opens
					// with a UserInfo built from the remark's author fields.
					if (!TextUtils.isEmpty(str) && str.equals(mInfo.user_id)) {
						it = new Intent(CommentReplyAct.this, MyMapingAct.class);
					} else {
						it = new Intent(CommentReplyAct.this, MyFriendMainAct.class);
						UserInfo i = new UserInfo();
						i.username = mInfo.user_name;
						i.userid = mInfo.user_id;
						i.image = mInfo.user_image_url;
						it.putExtra("user", i);
					}
					startActivity(it);
				}
			});
		}

		// Starts from the remark's reply count; each successful post adds one and back press
		// returns it.
		count = getCount(mInfo.reply_counts);
		getReplyList();
	}

	private int count;

	/**
	 * Parses a count string, giving 0 for null, empty or non-numeric input: "7" gives 7, "x" gives
	 * 0.
	 */
	private int getCount(String c) {
		int i = 0;
		if (!TextUtils.isEmpty(c)) {
			try {
				i = Integer.parseInt(c);
			} catch (Exception e) {
			}
		}
		return i;
	}

	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		// The count is sent as a string under "count".
		it.putExtra("count", "" + count);
		// Always RESULT_OK, so the caller receives the count even when nothing was posted.
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * Turns kpi_level into a star grade by integer division by 10: "45" gives 4, "9" gives 0, and
	 * null or non-numeric gives 0.
	 */
	private int getGrade(String kpiLevel) {
		int i = 0;
		try {
			i = Integer.parseInt(kpiLevel) / 10;
		} catch (Exception e) {
		}
		return i;
	}

	private void getReplyList() {
		if (!getReplyList) {
			getReplyList = true;
			// The offset is the number of replies already loaded: 0 for the first page, then 20
			// after a 20-item page.
			logic.getRemarkReplyList(this, mInfo.id, list == null ? 0 : list.size(), mInfo.isSpecial);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click on this listener, including the name, is dropped when checkAndToLogin
		// returns true.
		if (HttpConfig.checkAndToLogin(this)) {
			return;
		}
		if (R.id.btn_relay == v.getId()) {
			if (!reply) {
				// Empty input only shows an error on the field and sends nothing.
				if (TextUtils.isEmpty(edit.getText())) {
					edit.setError("请输入回复内容。");
				} else {
					// The progress bar stays until a handled message finds reply false.
					findViewById(R.id.pb).setVisibility(View.VISIBLE);
					reply = true;
					params = new RemarkPoiParams();
					params.parent_id = mInfo.id;
					params.info = edit.getText().toString();
					params.poi_id = mInfo.poi_id;
					logic.postRemarkPoi(new IDataCallback<String>() {

						@Override
						public void onGetData(String data) {
							// reply is cleared when the message is handled, so no second post
							// can replace params before this one's reply is shown.
							mHandler.sendMessage(mHandler.obtainMessage(MSG_RELAY_OK, data));
						}

						@Override
						public void onError(String reason) {
							// Clearing the flag lets the user retry, and the toast message then
							// hides the progress bar.
							reply = false;
							mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, reason));
						}
					}, params, null, mInfo.isSpecial);
				}
			}
		} else if (R.id.name == v.getId()) {
			if (!mInfo.isSpecial) {
				// Opens the place detail with a one-element array built from the remark's place id
				// and name.
				PoiInfo info = new PoiInfo();
				info.id = mInfo.poi_id;
				info.name = mInfo.poi_name;
				Intent it = new Intent(this, ShopDetailAct.class);
				it.putExtra(IntentExtras.EXTRA_POI_LIST, new PoiInfo[] { info });
				startActivity(it);
			}

		}
	}

	/**
	 * Message codes that tell the handler which of the three kinds of update it got.
	 */
	private int MSG_TOAST = 1;
	private int MSG_GET_LIST = 2;
	private int MSG_RELAY_OK = 3;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (MSG_TOAST == msg.what) {
				Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
			} else if (MSG_RELAY_OK == msg.what) {
				// Success clears the input, bumps the returned count, shows the server text, puts
				// the new reply on top and updates the counter label.
				reply = false;
				edit.setText("");
				count++;
				Toast.makeText(getApplicationContext(), "" + msg.obj, Toast.LENGTH_SHORT).show();
				addMyRelay(params);
				// The label string is kept apart from count; addRc treats empty as 0, so a first
				// reply turns "" into "1" and the counter appears.
				mInfo.reply_counts = addRc(mInfo.reply_counts);
				if (TextUtils.isEmpty(mInfo.reply_counts)) {
					findViewById(R.id.relay_count).setVisibility(View.GONE);
				} else if (mInfo.isSpecial && !"3".equals(theme)) {
					((TextView) findViewById(R.id.relay_count)).setText(mInfo.reply_counts);
				} else {
					((TextView) findViewById(R.id.relay_count)).setText("回复：" + mInfo.reply_counts);
				}
			} else if (MSG_GET_LIST == msg.what) {
				@SuppressWarnings("unchecked")
				BaseListInfo<PoiRemarkInfo> data = (BaseListInfo<PoiRemarkInfo>) msg.obj;
				// Later pages are appended and the old footer removed before new rows are added,
				// so the footer ends up last again.
				if (list == null) {
					list = data;
				} else {
					list.addAll(data);
					content.removeView(footView);
				}
				for (int i = 0; i < data.size(); i++) {
					PoiRemarkInfo info = data.get(i);
					View v = getRelayItem(info);
					content.addView(v);
					View line = getDivider();
					if (line != null) {
						content.addView(line);
					}
				}
				// The footer is made once and re-added at the bottom whenever the server reports
				// more replies.
				if (list.hasMore) {
					if (footView == null) {
						footView = ViewUtil.getFooterView(getApplicationContext());
						footView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								getReplyList();
							}
						});
					}
					content.addView(footView);
				}
				content.setVisibility(content.getChildCount() > 0 ? View.VISIBLE : View.GONE);
				// Cleared only after the rows are built, so a footer tap cannot request the same
				// offset twice.
				getReplyList = false;
			}
			// Runs for every message kind, hiding the progress bar unless a post is still pending.
			if (!reply) {
				findViewById(R.id.pb).setVisibility(View.GONE);
			}
		};

		// Builds a row from the signed-in user and the posted text and inserts it at index 0, with
		// a divider at index 1 below it for non-special remarks.
		private void addMyRelay(RemarkPoiParams params) {
			PoiRemarkInfo c = new PoiRemarkInfo();
			c.user_image_url = MPApplication.user.image;
			c.user_name = MPApplication.user.getName();
			c.user_id = MPApplication.user.userid;
			c.info = params.info;
			View v = getRelayItem(c);
			((TextView) v.findViewById(R.id.time)).setText("刚刚");
			content.addView(v, 0);
			if (!mInfo.isSpecial) {
				View line = ViewUtil.getDivider(getApplicationContext());
				// A full-width divider 1 pixel high.
				line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
				line.setBackgroundColor(getResources().getColor(R.color.divider_color));
				content.addView(line, 1);
			}
			content.setVisibility(View.VISIBLE);
		}

		// Dividers exist only for non-special remarks; the null returned otherwise is skipped by
		// the caller.
		private View getDivider() {
			View line = null;
			if (!mInfo.isSpecial) {
				line = ViewUtil.getDivider(getApplicationContext());
				line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
				line.setBackgroundColor(getResources().getColor(R.color.divider_color));
			}
			return line;
		}

		// Chooses the row layout like onCreate does and tags the avatar with a UserInfo for
		// headIcoOnclick; theme 3 prefixes the text with the author name.
		private View getRelayItem(PoiRemarkInfo info) {
			View v = null;
			if (mInfo.isSpecial) {
				if ("1".equals(theme)) {
					v = inflater.inflate(R.layout.checkin_relayitem1, content, false);
				} else if ("2".equals(theme)) {
					v = inflater.inflate(R.layout.checkin_relayitem2, content, false);
				} else if ("3".equals(theme)) {
					v = inflater.inflate(R.layout.checkin_relayitem3, content, false);
				}
			} else {
				v = inflater.inflate(R.layout.relay_item, content, false);
			}
			URLImageView iv = (URLImageView) v.findViewById(R.id.image);
			iv.setImageURL(YeetouchUtil.getSizedImg(info.user_image_url, ImageManager.UserIconSize.getSize()));
			UserInfo u = new UserInfo();
			u.image = info.user_image_url;
			u.username = info.user_name;
			u.userid = info.user_id;
			iv.setTag(u);
			iv.setOnClickListener(headIcoOnclick);
			((TextView) v.findViewById(R.id.name)).setText(info.user_name);
			((TextView) v.findViewById(R.id.time)).setText(TimeStringUtil.getTimeString(info.created_at));
			if ("3".equals(theme)) {
				((TextView) v.findViewById(R.id.info)).setText(info.user_name + "@ " + info.info);
			} else {
				((TextView) v.findViewById(R.id.info)).setText(info.info);
			}
			return v;
		}

		// Increments a numeric string, starting from 0 when unparsable: "4" gives "5", "" gives
		// "1".
		private String addRc(String replyCounts) {
			int i = 0;
			try {
				i = Integer.parseInt(replyCounts);
			} catch (Exception e) {
			}
			return "" + (++i);
		}
	};

	@Override
	public void onError(String reason) {
		// Clearing the flag lets a later footer tap retry the same page.
		getReplyList = false;
		mHandler.sendMessage(mHandler.obtainMessage(MSG_TOAST, reason));
	}

	@Override
	public void onGetData(BaseListInfo<PoiRemarkInfo> data) {
		// The page is passed on unchanged; the handler merges it and clears getReplyList.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_LIST, data));
	}
}
