/*
 * Shows one goods remark as a fixed list header, pages its replies beneath it, and lets the
 * signed-in user post a new reply. initContext reads the remark and goods from the intent, builds
 * the header, footer and adapter, then asks for the first page. doGetData and reply only start
 * requests; their callbacks post messages to mHandler, which changes the shared reply list, the
 * paging offset start and the footer. Tapping the footer moves start forward by pageSize and loads
 * the next page, until a short page removes the footer for good.
 */
package com.ralvitor.maapin.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.parsers.GetGoodsRemarkRepliesHandler;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.goods.GoodLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.my.MyFriendMainAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

public class GoodsRemarkReplyListAct extends BaseActivity implements AdapterView.OnItemClickListener, OnClickListener {
	private static final int MSG_SEND_COMMENT_OK = 3811;//发表评论
	private static final int MSG_SEND_COMMENT_ERR = 3812;//评论失败
	/**
	 * Offset of the page asked for last; it is moved up by pageSize before each further load and
	 * back down when that load fails.
	 */
	private int start = 0;
	private int pageSize = 10;

	private LayoutInflater mInflater;

	private ListView mListView;
	private GoodsRemarkReplyAdapter mAdapter = null;

	/**
	 * Backing list of the adapter: server pages in arrival order, plus any reply posted from this
	 * screen appended at the end.
	 */
	private ArrayList<RemarkInfo> goodsRemarkReplies = new ArrayList<RemarkInfo>();

	private GoodLogic logic = new GoodLogic();

	/**
	 * Replaced in initContext by the "remark" extra when the intent has extras; its id keys both
	 * the reply query and each new reply.
	 */
	private RemarkInfo extRemark = new RemarkInfo();
	private GoodInfo extGoods = new GoodInfo();

	private TextView footerView;

	@Override
	protected void initContext() {
		setContentView(R.layout.list_goods_remark_reply);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			extRemark = (RemarkInfo) bundle.getSerializable("remark");
			extGoods = (GoodInfo) bundle.getSerializable("good");
		}
		
		mInflater = LayoutInflater.from(baseContext);

		mListView = (ListView) findViewById(R.id.list);
		/* 添加Header  */
		View headView = mInflater.inflate(R.layout.gp_msg_reply_header, null);
		/* 填充数据 */
		if (!TextUtils.isEmpty(extRemark.user.getUserImage())) {
			// The avatar is loaded and made clickable only when the remark's author has an image.
			// A tap opens the user's own page when the author is the signed-in user, or else the
			// friend page with the author passed along.
			URLImageView headImg = (URLImageView)headView.findViewById(R.id.icon);
			headImg.setImageURL(extRemark.user.getUserImage());
			headImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(extRemark.user.userid.equals(MPApplication.user.userid)) {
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
		View btnShare = headView.findViewById(R.id.btnShare);
		btnShare.setVisibility(View.GONE);
		TextView nameView = (TextView)headView.findViewById(R.id.name);
		// Shows the author name, "@" and the goods name; tapping it opens the goods detail screen
		// with the same goods.
		nameView.setText(extRemark.user.username + "@" + extGoods.name);
		/**********修改所评论的用户名颜色***********/
		nameView.setTextColor(getResources().getColor(R.color.sky_blue));
		nameView.setBackgroundResource(R.drawable.text_bg_color);
		nameView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(baseContext, GoodsDetailAct.class);
				i.putExtra("good", extGoods);
				startActivity(i);
			}
		});
		TextView infoView = (TextView)headView.findViewById(R.id.info);
		infoView.setText(extRemark.info);
		URLImageView img = (URLImageView)headView.findViewById(R.id.img);
		if (!TextUtils.isEmpty(extRemark.img)) {
			img.setImageURL(extRemark.img);
			img.setVisibility(View.VISIBLE);
		} else {
			img.setVisibility(View.GONE);
		}
		TextView timeView = (TextView)headView.findViewById(R.id.createAt);
		timeView.setText(extRemark.createdAt);
		TextView relplyView = (TextView)headView.findViewById(R.id.replyNum);
		// The reply count text is filled but kept hidden on this screen.
		relplyView.setVisibility(View.GONE);
		relplyView.setText("回复" + extRemark.replyNum);
		// Added as not selectable, so taps on the header never reach onItemClick, and list
		// positions of replies start at 1.
		mListView.addHeaderView(headView, null, false);
		
		findViewById(R.id.send).setOnClickListener(this);
		
		// The footer starts hidden and is shown only once a full page has arrived; it is the row
		// whose tap loads more.
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		/* 添加Adapter */
		mAdapter = new GoodsRemarkReplyAdapter();
		mListView.setAdapter(mAdapter);

		/* 获取数据 */
		doGetData();
	}

	private void doGetData() {
		showPs();
		IDataCallback<GetGoodsRemarkRepliesHandler> dataCallback = new IDataCallback<GetGoodsRemarkRepliesHandler>() {

			@Override
			public void onGetData(
					GetGoodsRemarkRepliesHandler data) {
				mHandler.obtainMessage(224,
						data.list).sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(225, reason).sendToTarget();
			}
		};
		// start is read when the request is made, so it must already point at the page wanted.
		logic.getGoodsRemarkReplies(extRemark.id, dataCallback, start);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header and replies fill 1 to size, so only the footer is at or past
		// size + 1. For example, with 10 replies the footer is position 11, and tapping it moves
		// start from 0 to 10 before loading.
		if (position >= goodsRemarkReplies.size() + 1) {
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
		}
	}
	
	/*************回复方法************/
	private RemarkInfo tempInfo = new RemarkInfo();
	private void reply() {
		// 每次回复使用新对象，避免修改已加入列表的回复
		tempInfo = new RemarkInfo();
		tempInfo.user = appContext.user;
		tempInfo.createdAt = "刚刚";
		TextView editView = (TextView) findViewById(R.id.msg_box);
		String strMsg = editView.getText().toString();
		// Input is rejected when it has fewer than 10 characters after trimming. For example, "
		// good  " trims to 4, so only the error on the field is shown and no request is sent.
		if (TextUtils.isEmpty(strMsg) || strMsg.trim().length() < 10) {
			
			editView.setError("发表的内容不能少于10个字符");
			
		} else {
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
					mHandler.obtainMessage(MSG_SEND_COMMENT_OK, new Object[] { data, sent }).sendToTarget();
				}
				
				@Override
				public void onError(String reason) {
					mHandler.obtainMessage(MSG_SEND_COMMENT_ERR, reason).sendToTarget();
				}
			};

			logic.remarkGoods(params, dataCallback, null);
		}
	}

	/**
	 * Every load and post result arrives here, and the progress indicator is hidden first for each
	 * message, success or failure.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			hidePs();
			switch (msg.what) {
			case 224: // replies loaded
				if (goodsRemarkReplies == null) {
					goodsRemarkReplies = new ArrayList<RemarkInfo>();
				}
				// An empty list marks the first page, which gets a fresh adapter; later pages are
				// appended and only notify the existing adapter.
				if (goodsRemarkReplies.size() == 0 || mAdapter == null) {
					goodsRemarkReplies.addAll((Collection<RemarkInfo>) msg.obj);
					mAdapter = new GoodsRemarkReplyAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					goodsRemarkReplies.addAll((Collection<RemarkInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
				
				// A page that came back short, for example 4 or none, means there is no more; the
				// list's own size is not used, since replies posted here are in it too. The footer
				// is then removed for good and nulled, so it is never added again. After a full
				// page it is shown so the next page can be asked.
				if (((Collection<RemarkInfo>) msg.obj).size() < pageSize) {
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
						mListView.removeFooterView(footerView);
						footerView = null;
					}
				} else if (footerView != null) {
					footerView.setVisibility(View.VISIBLE);
				}
				break;
			// start was raised before the failed request, so stepping back one page lets the next
			// footer tap ask for the same offset. For example, a failed load at 10 returns start
			// to 0, and the next tap asks for 10 again; Math.max keeps a failed first load at 0.
			case 225: // loading failed
				// the failed page is asked again on the next tap
				start = Math.max(start - pageSize, 0);
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SEND_COMMENT_OK:
				// The posted reply, carried with the server's text, is added to the end of the
				// local list without reloading from the server.
				Object[] sent = (Object[]) msg.obj;
				goodsRemarkReplies.add((RemarkInfo) sent[1]);
				mAdapter.notifyDataSetChanged();
				// The server's text is shown, and the input box is cleared only after success, so
				// after an error the typed text stays for another try.
				showToast((CharSequence) sent[0]);
				((TextView) findViewById(R.id.msg_box)).setText("");
				break;
			case MSG_SEND_COMMENT_ERR:
				showToast((CharSequence) msg.obj);
				break;
			}
		}
	};

	/**
	 * Reads goodsRemarkReplies directly, so every change to that list must be followed by
	 * notifyDataSetChanged or a new adapter.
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
			// Recycled rows are reused as they are, so the name, text and time are set again for
			// every position.
			View v = convertView;
			if (v == null) {
				v = mInflater.inflate(R.layout.list_item_good_remark_reply, parent, false);
			}
			RemarkInfo remarkInfo = goodsRemarkReplies.get(position);
			
			TextView nameView = (TextView)v.findViewById(R.id.user_name);
			nameView.setText(remarkInfo.user.username);
			TextView infoView = (TextView)v.findViewById(R.id.info);
			infoView.setText(remarkInfo.info);
			TextView commTimeView = (TextView)v.findViewById(R.id.reply_time);
			commTimeView.setText(remarkInfo.createdAt);
			
			return v;
		}
	}

}
