/*
 * Shows the replies under one product remark and lets the user post a new reply. The remark and
 * its product arrive as serializable intent extras. The remark fills a non-selectable list header,
 * and its replies are fetched ten at a time from the offset kept in start. Network callbacks only
 * post messages to mHandler, which appends pages, shows or drops the load-more footer, and on a
 * successful send appends the local reply and raises tempCount. Pressing back returns tempCount as
 * the totalCount extra under result code 3.
 */
package com.ralvitor.maapin.goods;

import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.parsers.GetGoodsRemarkRepliesHandler;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.goods.GoodLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.my.MyFriendMainAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.util.YeetouchUtil;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

public class GoodsRemarkReplyListTwoAct extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Offset of the page most recently requested; it grows by pageSize on each footer tap and is
	 * rolled back when that load fails.
	 */
	private int start = 0;
	private int pageSize = 10;

	private LayoutInflater mInflater;
	private ListView mListView;
	private GoodsRemarkReplyAdapter mAdapter = null;
	private ArrayList<RemarkInfo> goodsRemarkReplies = new ArrayList<RemarkInfo>();
	private GoodLogic logic = new GoodLogic();
	private RemarkInfo extRemark = new RemarkInfo();
	private GoodInfo extGoods = new GoodInfo();
	private TextView footerView;
	private TextView relplyView;

	private static final int MSG_SEND_COMMENT_OK = 3811;
	private static final int MSG_SEND_COMMENT_ERR = 3812;
	private View headView;
	/**
	 * Reply count shown in the header, seeded from the remark's replyNum and raised by one per
	 * successful send; onBackPressed hands it back to the caller.
	 */
	private int tempCount = 0;

	/**
	 * Every message first hides the progress indicator that doGetData shows, whatever kind of
	 * message it is.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			hidePs();
			switch (msg.what) {
			case 224: {
				if (goodsRemarkReplies == null) {
					goodsRemarkReplies = new ArrayList<RemarkInfo>();
				}
				// While the list is still empty, the page gets a fresh adapter; later pages are
				// appended to the same list and only a refresh is signalled.
				if (goodsRemarkReplies.size() == 0 || mAdapter == null) {// 如果是第一次获取
					goodsRemarkReplies
							.addAll((Collection<? extends RemarkInfo>) (msg.obj));
					mAdapter = new GoodsRemarkReplyAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					goodsRemarkReplies
							.addAll((Collection<? extends RemarkInfo>) (msg.obj));
					mAdapter.notifyDataSetChanged();
				}

				// The footer stays only while the page just loaded came back full; replies posted
				// here are not counted. If a page brings 5, the footer is removed and nulled and
				// is never added back.
				if (((Collection<? extends RemarkInfo>) msg.obj).size() == pageSize) {
					if (footerView != null) {
						footerView.setVisibility(View.VISIBLE);// 填满了一页显示其他，显示点击显示更多评论
					}
				} else {
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
						mListView.removeFooterView(footerView);// 没填满一页，移除footView
						footerView = null;
					}
				}
			}
				break;
			// Example: a tap moves start from 10 to 20; if that page fails it drops back to 10,
			// and a failed first load at 0 stays at 0 because of the clamp.
			case 225:
				// the failed page is asked again on the next tap
				start = Math.max(start - pageSize, 0);
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SEND_COMMENT_OK:
				tempCount++;
				relplyView.setText("" + tempCount);
				// This adds the reply that this send built, carried with the server's text. The
				// header count and the back result both include these local replies.
				Object[] sent = (Object[]) msg.obj;
				goodsRemarkReplies.add((RemarkInfo) sent[1]);
				mAdapter.notifyDataSetChanged();
				showToast((CharSequence) sent[0]);
				// The edit box is cleared only here, so the text of a failed send stays in place
				// for another try.
				TextView editView = (TextView) findViewById(R.id.msg_box);
				editView.setText("");
				break;
			case MSG_SEND_COMMENT_ERR:
				showToast((CharSequence) msg.obj);
				break;
			}
		}
	};

	private ColorFilter cf;

	@Override
	protected void initContext() {
		setContentView(R.layout.list_goods_remark_reply_two);
		initSkin();
		setTitle(ThemeManager.skin.goods + "评论回复");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			this.extRemark = (RemarkInfo) extras.getSerializable("remark");
			this.extGoods = (GoodInfo) extras.getSerializable("good");
		}
		// The header count starts from the remark's replyNum string turned into an int.
		tempCount = YeetouchUtil.getIntFromString(extRemark.replyNum);
		mInflater = LayoutInflater.from(baseContext);
		mListView = (ListView) findViewById(R.id.list);
		// The header and footer are both attached before setAdapter, the order that older ListView
		// versions need for them to appear.
		initHeader();
		footerView = ViewUtil.getFooterView(this);
		// The footer starts hidden and is shown only if the first page comes back full.
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		mAdapter = new GoodsRemarkReplyAdapter();
		mListView.setAdapter(mAdapter);
		doGetData();
		// 加载评论数据
	}

	/**
	 * Colours the top and bottom bars with the skin's top_bar colour and builds cf as a
	 * multiply-only filter from its menu colour; top_bg is visible only for the skin named "2".
	 */
	private void initSkin() {
		ClientDetailInfo.Skin sk = ThemeManager.skin;
		cf = new LightingColorFilter(
				ThemeManager.getColor(sk.bgcolors.get("menu")), 0x00000000);
		LinearLayout topBar = (LinearLayout) findViewById(R.id.topbarId);
		topBar.setBackgroundColor(ThemeManager.getColor(sk.bgcolors
				.get("top_bar")));
		LinearLayout bottomBar = (LinearLayout) findViewById(R.id.linId);
		bottomBar.setBackgroundColor(ThemeManager.getColor(sk.bgcolors
				.get("top_bar")));
		if ("2".equals(ThemeManager.skin.name)) {
			findViewById(R.id.top_bg).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.top_bg).setVisibility(View.GONE);
		}

	}

	private void initHeader() {
		headView = mInflater.inflate(
				R.layout.list_item_good_comment_detail_two, null);
		// The avatar gets a click listener only when the remark has an image; a tap opens the
		// user's own page if the author is the signed-in user, or else the friend page with the
		// author passed along.
		if (!TextUtils.isEmpty(extRemark.user.getUserImage())) {
			URLImageView headImg = (URLImageView) headView
					.findViewById(R.id.head_img);
			headImg.setImageURL(extRemark.user.getUserImage());
			headImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (extRemark.user.userid.equals(MPApplication.user.userid)) {
						Intent i = new Intent(baseContext, MyMapingAct.class);
						startActivity(i);
					} else {
						Intent intent = new Intent(baseContext, MyFriendMainAct.class);
						intent.putExtra("user", extRemark.user);
						startActivity(intent);
					}
				}
			});
		}

		TextView nameView = (TextView) headView.findViewById(R.id.user_name);
		nameView.setText(extRemark.user.username);
		TextView infoView = (TextView) headView.findViewById(R.id.comment_text);
		infoView.setText(extRemark.info);
		URLImageView img = (URLImageView) headView.findViewById(R.id.remarkImg);
		if (!TextUtils.isEmpty(extRemark.img)) {
			img.setImageURL(extRemark.img);
			img.setVisibility(View.VISIBLE);
		} else {
			img.setVisibility(View.GONE);
		}

		TextView timeView = (TextView) headView.findViewById(R.id.comment_time);
		timeView.setText(extRemark.createdAt);
		relplyView = (TextView) headView
				.findViewById(R.id.comment_relay_count);
		relplyView.setText(extRemark.replyNum);
		// With false the header is not selectable, so taps on it never reach onItemClick, yet it
		// still takes list position 0.
		mListView.addHeaderView(headView, null, false);
		// The send button is wired here, so reply() can only be triggered after initHeader has
		// run.
		findViewById(R.id.send).setOnClickListener(this);
	}

	// 获取商品评论
	private void doGetData() {
		// Asks for one page of replies to the remark from offset start; both callbacks only post
		// to mHandler, so the list and the views are changed on the thread that owns the handler.
		showPs();
		IDataCallback<GetGoodsRemarkRepliesHandler> dataCallback = new IDataCallback<GetGoodsRemarkRepliesHandler>() {

			@Override
			public void onGetData(GetGoodsRemarkRepliesHandler data) {
				mHandler.obtainMessage(224, data.list)
						.sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(225, reason)
						.sendToTarget();
			}
		};
		logic.getGoodsRemarkRepliesPL(extRemark.id, dataCallback, start);
	}

	/**
	 * Serves goodsRemarkReplies to the list; getCount reads the list size on each call, so
	 * appended replies show after notifyDataSetChanged.
	 */
	private class GoodsRemarkReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goodsRemarkReplies == null ? 0 : goodsRemarkReplies.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsRemarkReplies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			if (rowView == null) {
				rowView = mInflater.inflate(
						R.layout.list_goods_remark_reply_ans_two, parent,
						false);
			}
			RemarkInfo remarkInfo = goodsRemarkReplies.get(position);
			URLImageView image = (URLImageView) rowView
					.findViewById(R.id.image);
			// An empty URL is set when the author has no image, so a recycled row does not keep
			// the avatar of the row it showed before.
			if (!TextUtils.isEmpty(remarkInfo.user.image)) {
				image.setImageURL(remarkInfo.user.getUserImage());
			} else {
				image.setImageURL("");
			}

			TextView nameView = (TextView) rowView.findViewById(R.id.user_name);
			nameView.setText(remarkInfo.user.username);

			TextView infoView = (TextView) rowView.findViewById(R.id.info);
			infoView.setText(remarkInfo.info);

			TextView commTimeView = (TextView) rowView
					.findViewById(R.id.reply_time);
			commTimeView.setText(remarkInfo.createdAt);
			return rowView;
		}

	}

	/**
	 * This does not call super; it sets result code 3 with totalCount as a decimal string and
	 * finishes. For example, a remark with 4 replies plus 2 sent here returns "6".
	 */
	public void onBackPressed() {
		Intent it = new Intent();
		it.putExtra("totalCount", "" + tempCount);
		setResult(3, it);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header and replies take 1 to size, so the footer sits at size + 1;
		// with 10 replies, a tap on position 11 asks for the page at start + 10.
		if (position >= goodsRemarkReplies.size() + 1) {
			start = start + pageSize;
			doGetData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			reply();
			break;

		}
	}

	/**
	 * Holds the reply built by the latest call to reply().
	 */
	private RemarkInfo tempInfo = new RemarkInfo();

	private void reply() {
		// 每次回复使用新对象，避免修改已加入列表的回复
		tempInfo = new RemarkInfo();
		tempInfo.user = MPApplication.user;
		tempInfo.createdAt = "刚刚";
		final TextView editView = (TextView) findViewById(R.id.msg_box);
		String strMsg = editView.getText().toString();
		// At least 10 characters are needed after trimming; "  hi there  " trims to 8, so it gets
		// the error on the box and no request is sent.
		if (!TextUtils.isEmpty(strMsg) && strMsg.trim().length() >= 10) {
			GoodsRemarkParams params = new GoodsRemarkParams();
			// pid is the remark being answered and gid is its product; the trimmed text is both
			// sent and kept for the local row.
			params.pid = extRemark.id;
			params.gid = extGoods.id;
			params.info = strMsg.trim();

			tempInfo.info = strMsg.trim();
			// 成功时加入这次发送的回复，而不是之后再建的tempInfo
			final RemarkInfo sent = tempInfo;

			IDataCallback<String> dataCallback = new IDataCallback<String>() {

				@Override
				public void onGetData(String data) {
					// The server's text and the reply object travel together in an Object[], which
					// the handler unpacks in this order.
					mHandler.obtainMessage(MSG_SEND_COMMENT_OK, new Object[] { data, sent })
							.sendToTarget();
				}

				@Override
				public void onError(String reason) {
					mHandler.obtainMessage(MSG_SEND_COMMENT_ERR, reason)
							.sendToTarget();

				}
			};
			// No progress indicator is shown for a send, and the edit box keeps its text unless
			// the send succeeds.
			logic.remarkGoodsPL(params, dataCallback, null);
		} else {
			editView.setError("发表的内容不能少于10个字符");
		}
	}
}
