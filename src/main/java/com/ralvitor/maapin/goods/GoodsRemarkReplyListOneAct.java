/*
 * Shows one goods remark as a themed header above a paged list of its replies, and lets the
 * signed-in user post a reply. When the user leaves with the back button, it hands back a running
 * reply count. initContext applies the current skin, reads the remark and goods from the intent,
 * seeds tempCount from the remark's reply count, builds the header, footer and adapter, and
 * requests the first page. Requests from doGetData and reply answer through mHandler, which
 * updates the shared reply list, the paging offset start and the footer. On each successful post,
 * mHandler also raises tempCount and the header's count. Footer taps advance start by pageSize
 * until a page comes back short.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class GoodsRemarkReplyListOneAct extends BaseActivity implements AdapterView.OnItemClickListener, OnClickListener {
	private static final int MSG_SEND_COMMENT_OK = 3811;//发表评论
	private static final int MSG_SEND_COMMENT_ERR = 3812;//评论失败
	/**
	 * Offset of the last page requested; it is raised by pageSize before a further load and
	 * stepped back if that load fails.
	 */
	private int start = 0;
	private int pageSize = 10;
	
	private LayoutInflater mInflater;
	private ColorFilter cf;
	private ListView mListView;
	private GoodsRemarkReplyAdapter mAdapter = null;

	/**
	 * Backing list of the adapter: server pages in arrival order, followed by any replies posted
	 * from this screen.
	 */
	private ArrayList<RemarkInfo> goodsRemarkReplies = new ArrayList<RemarkInfo>();

	private GoodLogic logic = new GoodLogic();

	private RemarkInfo extRemark = new RemarkInfo();
	private GoodInfo extGoods = new GoodInfo();

	private TextView footerView;

	@Override
	protected void initContext() {
		setContentView(R.layout.list_goods_remark_reply_one);
		initSkin();
		// The title is the skin's goods label followed by a fixed suffix, read from the same
		// ThemeManager.skin that initSkin uses.
		setTitle(ThemeManager.skin.goods + "评论回复");
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			extRemark = (RemarkInfo) bundle.getSerializable("remark");
			extGoods = (GoodInfo) bundle.getSerializable("good");
		}
		// tempCount starts from the remark's reply count as parsed by
		// YeetouchUtil.getIntFromString, and grows by one for each reply posted here.
		tempCount = YeetouchUtil.getIntFromString(extRemark.replyNum);
		mInflater = LayoutInflater.from(baseContext);

		mListView = (ListView) findViewById(R.id.list);
		//添加Header
		initHeader();
		
		// The footer stays hidden until a full page arrives; tapping it is what loads the next
		// page.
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
	
	/**
	 * 换肤
	 */
	private void initSkin(){
		ClientDetailInfo.Skin sk = ThemeManager.skin;
		cf = new LightingColorFilter(ThemeManager.getColor(sk.bgcolors.get("menu")), 0);
		// The top bar and the bottom bar both take the skin's "top_bar" colour.
		findViewById(R.id.topbarId).setBackgroundColor(ThemeManager.getColor(sk.bgcolors.get("top_bar")));//top bar
		findViewById(R.id.linId).setBackgroundColor(ThemeManager.getColor(sk.bgcolors.get("top_bar")));//底部bar
		// The extra top background is shown only for the skin named "2" and hidden for every other
		// skin.
		if("2".equals(ThemeManager.skin.name)){
			findViewById(R.id.top_bg).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.top_bg).setVisibility(View.GONE);
		}
	}
	
	private void initHeader() {
		View headView = mInflater.inflate(R.layout.list_item_good_comment_detail_one,
				null);
		/* 填充数据 */
		// 加载图片
		if (!TextUtils.isEmpty(extRemark.user.getUserImage())) {
			// The avatar is loaded and clickable only when the author has an image. A tap opens
			// the signed-in user's own page when the author is that user, or else the friend page
			// with the author passed in.
			URLImageView headImg = (URLImageView)headView.findViewById(R.id.head_img);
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
		TextView nameView = (TextView)headView.findViewById(R.id.user_name);
		nameView.setText(extRemark.user.username);
		TextView infoView = (TextView)headView.findViewById(R.id.comment_text);
		infoView.setText(extRemark.info);
		URLImageView img = (URLImageView)headView.findViewById(R.id.remarkImg);
		if (!TextUtils.isEmpty(extRemark.img)) {
			img.setImageURL(extRemark.img);
			img.setVisibility(View.VISIBLE);
		} else {
			img.setVisibility(View.GONE);
		}
		TextView timeView = (TextView)headView.findViewById(R.id.comment_time);
		timeView.setText(extRemark.createdAt);
		// Kept in a field so that each successful post can write the new tempCount into the
		// header.
		relplyView = (TextView)headView.findViewById(R.id.comment_relay_count);
		relplyView.setText(extRemark.replyNum);
		// Added as not selectable, so header taps never reach onItemClick, and reply positions
		// start at 1.
		mListView.addHeaderView(headView, null, false);

		findViewById(R.id.send).setOnClickListener(this);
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
		// The offset in start is read now, so callers move it before calling.
		logic.getGoodsRemarkRepliesPL(extRemark.id, dataCallback, start);
	}
	
	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		// The count goes back as a string under "totalCount" with result code 3. For example, if
		// the parsed count was 5 and two replies were posted here, "7" is returned.
		it.putExtra("totalCount", ""+ tempCount);
		setResult(3, it);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header and replies take 1 to size, so only the footer is at size + 1
		// or beyond. For example, with 10 replies, tapping position 11 moves start from 0 to 10
		// and loads again.
		if (position >=  goodsRemarkReplies.size() + 1) {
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
	TextView relplyView;
	private int tempCount = 0;
	private void reply() {
		// 每次回复使用新对象，避免修改已加入列表的回复
		tempInfo = new RemarkInfo();
		tempInfo.user = appContext.user;
		tempInfo.createdAt = "刚刚";
		TextView editView = (TextView) findViewById(R.id.msg_box);
		String strMsg = editView.getText().toString();
		// Trimmed input under 10 characters only gets an error on the field and sends nothing; for
		// example, " thanks " trims to 6.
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

			logic.remarkGoodsPL(params, dataCallback, null);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Progress is hidden for every message, whatever its outcome.
			hidePs();
			switch (msg.what) {
			case 224: // replies loaded
				if (goodsRemarkReplies == null) {
					goodsRemarkReplies = new ArrayList<RemarkInfo>();
				}
				// An empty list marks the first page, which gets a new adapter; later pages are
				// appended and notify the current adapter.
				if (goodsRemarkReplies.size() == 0 || mAdapter == null) {
					goodsRemarkReplies.addAll((Collection<RemarkInfo>) msg.obj);
					mAdapter = new GoodsRemarkReplyAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					goodsRemarkReplies.addAll((Collection<RemarkInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
				
				// The footer is dropped for good when the page just loaded came back short (for
				// example 4 replies, or none); replies posted here are not counted. Otherwise it
				// is made visible so the next page can be requested.
				if (((Collection<RemarkInfo>) msg.obj).size() < pageSize) {
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
						mListView.removeFooterView(footerView);
						footerView = null;
					}
				} else {
					if (footerView != null) {
						footerView.setVisibility(View.VISIBLE);
					}
				}
				break;
			// start was raised before the request, so going back one page makes the next footer
			// tap ask for the failed offset again. For example, a failed load at 20 sets start to
			// 10, and the next tap asks for 20; a failed first load stays at 0.
			case 225: // loading failed
				// the failed page is asked again on the next tap
				start = Math.max(start - pageSize, 0);
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SEND_COMMENT_OK:
				// The count and the header change only after the server accepts the reply, so
				// failed posts leave tempCount as it was.
				tempCount++;
				relplyView.setText("" + tempCount);
				Object[] sent = (Object[]) msg.obj;
				goodsRemarkReplies.add((RemarkInfo) sent[1]);
				mAdapter.notifyDataSetChanged();
				// The input is cleared only on success, so after an error the text stays for
				// another try.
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
	 * Reads goodsRemarkReplies directly, so every change to that list needs notifyDataSetChanged
	 * or a new adapter.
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
			// Recycled rows keep their old content, so the avatar, name, text and time are set
			// again for each position.
			View v = convertView;
			if (v == null) {
				v = mInflater.inflate(R.layout.list_goods_remark_reply_ans_two, parent, false);
			}
			RemarkInfo remarkInfo = goodsRemarkReplies.get(position);
			
			URLImageView img = (URLImageView)v.findViewById(R.id.image);//头像
			if(!TextUtils.isEmpty(remarkInfo.user.image)){
				img.setImageURL(remarkInfo.user.getUserImage());//获取图片 
			} else {
				img.setImageURL("");
			}
			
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
