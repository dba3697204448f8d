/*
 * Shows one remark as a fixed list header and pages through its replies below it, with a box for
 * posting a new reply. initContext builds the header, footer and adapter, then starts the first
 * page load. Callbacks from GoodLogic post Messages to mHandler, which changes goodsRemarkReplies,
 * the adapter and the footer on the thread that created the Handler. Tapping the footer moves
 * start forward by pageSize and loads again. A running reply count, seeded from the remark's
 * replyNum and raised on each successful send, goes back as the string extra "count" with result
 * code 3 when the user presses back.
 */
package com.ralvitor.maapin.goods;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

public class GoodsRemarkReplyListThreeAct extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Message codes for send results; page loads use 224 (data) and 225 (error) in mHandler.
	 */
	private static final int MSG_SEND_COMMENT_OK = 3811;
	
	private static final int MSG_SEND_COMMENT_ERR = 3812;

	private LayoutInflater mInflater;
	private ListView mListView;
	private TextView footerView;
	private Dialog imageDiglog;
	/**
	 * Offset of the next page to request: raised by pageSize on a footer tap and lowered by
	 * pageSize on a failed load, never below 0.
	 */
	private int start = 0;
	private int pageSize = 10;

	private GoodsRemarkReplyAdapter mAdapter = null;

	private ArrayList<RemarkInfo> goodsRemarkReplies = new ArrayList<RemarkInfo>();
	private GoodLogic logic = new GoodLogic();

	/**
	 * Replaced from the extras "remark" and "good" when the intent has a bundle; initHeader reads
	 * extRemark.user, so the remark must carry a user.
	 */
	private RemarkInfo extRemark = new RemarkInfo();
	private GoodInfo extGoods = new GoodInfo();
	/**
	 * Reply total handed back to the caller in onBackPressed.
	 */
	private int count = 0;

	@Override
	protected void initContext() {
		setContentView(R.layout.list_goods_remark_reply_three);
		initSkin();
		setTitle(ThemeManager.skin.goods + "评论回复");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			extRemark = (RemarkInfo) bundle.getSerializable("remark");
			extGoods = (GoodInfo) bundle.getSerializable("good");
		}
		mInflater = LayoutInflater.from(baseContext);
		mListView = (ListView) findViewById(R.id.list);

		initHeader();

		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		// The header (in initHeader) and the footer are added before setAdapter, which older
		// ListView versions require.
		mListView.addFooterView(footerView);

		mListView.setOnItemClickListener(this);
		mAdapter = new GoodsRemarkReplyAdapter();
		mListView.setAdapter(mAdapter);

		doGetData();

		// Parsed after the load request starts; a missing or non-numeric replyNum gives 0 through
		// getCountInt.
		count = getCountInt(extRemark.replyNum);
	}

	private void initSkin() {
		ClientDetailInfo.Skin sk = ThemeManager.skin;
		TextView tv = (TextView) findViewById(R.id.titleBar);
		tv.setBackgroundColor(ThemeManager.getColor(sk.bgcolors.get("top_bar")));
	}
	
	private ColorFilter cf;
	
	private void initHeader()
	{
		View headView = mInflater.inflate(
				R.layout.list_item_good_comment_detail_three, null);

		// The avatar only gets a click handler when an image URL exists; it opens MyMapingAct for
		// the signed-in user's own remark and otherwise MyFriendMainAct with the "user" extra.
		if (!TextUtils.isEmpty(extRemark.user.getUserImage())) {
			URLImageView headImg = (URLImageView) headView
					.findViewById(R.id.head_img);
			headImg.setImageURL(extRemark.user.getUserImage());
			headImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (extRemark.user.userid
							.equals(MPApplication.user.userid)) {
						Intent i = new Intent(baseContext, MyMapingAct.class);
						startActivity(i);
					} else {
						Intent intent = new Intent(baseContext,
								MyFriendMainAct.class);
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

		ImageView img = (ImageView) headView.findViewById(R.id.small_icon_id);
		if (!TextUtils.isEmpty(extRemark.img)) {
			img.setVisibility(View.VISIBLE);
		} else {
			img.setVisibility(View.GONE);
		}
		// The listener is set even when the icon is hidden; onClick checks extRemark.img again
		// before it shows anything.
		img.setOnClickListener(this);

		TextView timeView = (TextView) headView.findViewById(R.id.comment_time);
		timeView.setText(extRemark.createdAt);
		// Added as not selectable, so the header takes list position 0 but can't be clicked;
		// onItemClick counts on that offset of one.
		mListView.addHeaderView(headView, null, false);
		
		findViewById(R.id.send).setOnClickListener(this);
	}

	private void doGetData() {
		// Shows the progress indicator; mHandler hides it when any message arrives.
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
		// Only the offset start is passed; both callbacks hand results to mHandler instead of
		// touching views.
		logic.getGoodsRemarkRepliesPL(extRemark.id, dataCallback, start);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message hides the progress indicator, including send results, which never
			// showed it.
			hidePs();
			switch (msg.what) {
			case 224:
				if (goodsRemarkReplies == null) {
					goodsRemarkReplies = new ArrayList<RemarkInfo>();
				}
				// The first page, or a missing adapter, installs a fresh adapter; later pages are
				// appended and notified so the list keeps its scroll position.
				if (goodsRemarkReplies.size() == 0 || mAdapter == null) {
					goodsRemarkReplies.addAll((Collection<RemarkInfo>) msg.obj);
					mAdapter = new GoodsRemarkReplyAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					goodsRemarkReplies.addAll((Collection<RemarkInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}

				// The footer stays only while the page just loaded came back full, with maybe more
				// to fetch; replies posted here are not counted. Once removed it is nulled and
				// never re-added, so paging stops for this screen.
				if (((Collection<RemarkInfo>) msg.obj).size() == pageSize) {
					if (footerView != null) {
						footerView.setVisibility(View.VISIBLE);
					}
				} else {
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
						mListView.removeFooterView(footerView);
						footerView = null;
					}
				}
				break;
			case 225:
				// the failed page is asked again on the next tap
				start = Math.max(start - pageSize, 0);
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SEND_COMMENT_OK:
				// The count, the list and the adapter change together; sent[0] is the server's
				// message text and sent[1] the reply built in reply().
				count++;
				Object[] sent = (Object[]) msg.obj;
				goodsRemarkReplies.add((RemarkInfo) sent[1]);
				mAdapter.notifyDataSetChanged();
				showToast((CharSequence) sent[0]);
				TextView editView = (TextView) findViewById(R.id.msg_box);
				// The input is cleared only on success; after an error the text stays so the user
				// can send it again.
				editView.setText("");
				break;
			case MSG_SEND_COMMENT_ERR:
				showToast((CharSequence) msg.obj);
				break;
			}

		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row after the header and all replies is the "load more" footer
		if (position >= (goodsRemarkReplies.size() + 1)) {
			// For example, with 10 replies the header is position 0, the replies are 1 to 10 and
			// the footer is 11, so 11 >= 11 requests the page at start 10.
			start += pageSize;
			doGetData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		case R.id.send:
			reply();
			break;
		case R.id.small_icon_id: {
			if (!TextUtils.isEmpty(extRemark.img)) {
				// The dialog is built once and reused; the image URL is set again on every tap.
				if (imageDiglog == null) {
					imageDiglog = new Dialog(this, R.style.my_panel);
					imageDiglog.setContentView(R.layout.image_dec);
					imageDiglog.setCanceledOnTouchOutside(true);
				}
				URLImageView img = (URLImageView) imageDiglog
						.findViewById(R.id.remarkImg);
				img.setImageURL(extRemark.img);
				imageDiglog.show();
			}
			break;
		}
		default:
			break;
		}
	}

	private class GoodsRemarkReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts replies only; ListView adds the header and footer rows on its own.
			return (goodsRemarkReplies == null) ? 0 : goodsRemarkReplies.size();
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

			// Recycled rows are reused, and every field below is set again so no old text stays.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.list_goods_remark_reply_ans_three, parent,
						false);
			}

			RemarkInfo remarkInfo = goodsRemarkReplies.get(position);

			TextView nameView = (TextView) convertView
					.findViewById(R.id.user_name);
			nameView.setText(remarkInfo.user.username);

			TextView infoView = (TextView) convertView.findViewById(R.id.info);
			infoView.setText(remarkInfo.info);

			TextView commTimeView = (TextView) convertView
					.findViewById(R.id.reply_time);
			commTimeView.setText(remarkInfo.createdAt);
			return convertView;
		}

	}

	@Override
	public void onBackPressed() {
		final Intent it = new Intent();
		// The count is sent as a string, so the receiving activity must parse it; the result code
		// is 3.
		it.putExtra("count", count + "");
		setResult(3, it);
		finish();
	}

	/**
	 * Returns 0 for null, empty or unparsable text: "12" gives 12, "abc" gives 0.
	 */
	private int getCountInt(String count) {
		int result = 0;
		try {
			if (!TextUtils.isEmpty(count)) {
				result = Integer.parseInt(count);
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	private void reply(){
		// Rebuilt on every send; its success carries the reply that it sent.
		tempInfo = new RemarkInfo();
		// Filled locally so the reply can be listed without waiting for server data; createdAt is
		// fixed display text meaning "just now".
		tempInfo.user = MPApplication.user;
		tempInfo.createdAt = "刚刚";
		TextView editView = (TextView) findViewById(R.id.msg_box);
		String strMsg = editView.getText().toString();
		// The trimmed text must have at least 10 characters; "  hello  " trims to 5, so the input
		// field shows an error and nothing is sent.
		if(TextUtils.isEmpty(strMsg)||strMsg.trim().length()<10)
		{
			editView.setError("发表的内容不能少于10个字符");
		}else {
			// pid ties the reply to the parent remark and gid to the goods.
			GoodsRemarkParams params = new GoodsRemarkParams();
			params.pid = extRemark.id;
			params.gid = extGoods.id;
			params.info = strMsg.trim();
			tempInfo.info = strMsg.trim();
			// 成功时加入这次发送的回复，而不是之后再建的tempInfo
			final RemarkInfo sent = tempInfo;
			IDataCallback<String> dataCallback = new IDataCallback<String>() {

				@Override
				public void onGetData(String data) {
					mHandler.obtainMessage(MSG_SEND_COMMENT_OK, new Object[] { data, sent })
					.sendToTarget();
				}

				@Override
				public void onError(String reason) {
					mHandler.obtainMessage(MSG_SEND_COMMENT_ERR, reason)
					.sendToTarget();
				}
			};
			logic.remarkGoodsPL(params, dataCallback,null);
		}
	}
	/**
	 * Declared last but set when the activity is constructed; reply() replaces it on every send.
	 */
	private  RemarkInfo tempInfo = new RemarkInfo();

}
