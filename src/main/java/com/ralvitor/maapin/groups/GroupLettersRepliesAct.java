/*
 * Shows the replies under one group letter, whose id arrives in the "id" extra, loads more pages
 * on footer taps, and sends new replies typed into msg_box. Fetches and sends go through
 * GroupLogic with callbacks that post MSG_* messages to mHandler, where dataList and the adapter
 * are updated. A successful send appends the locally built reply rather than fetching the list
 * again. Paging uses mParam.page.start as the letter list does: it is advanced before a fetch and
 * rolled back on error, and the footer is removed once a short page arrives.
 */
package com.ralvitor.maapin.groups;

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

import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.params.GetGpLetterDetailParam;
import com.ralvitor.http.params.GpLetterParam;
import com.ralvitor.http.tasks.GetGpLetterTask;
import com.ralvitor.http.tasks.GetGpLetterTask.GpLetterInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

public class GroupLettersRepliesAct extends BaseGpAct implements AdapterView.OnItemClickListener{

	/**
	 * The send codes reuse 227 and 228, which GroupLettersAct uses for deletion; each activity
	 * posts only to its own mHandler, so the codes do not collide.
	 */
	protected static final int MSG_SEND_MSG_OK = 228;
	protected static final int MSG_SEND_MSG_ERR = 227;
	protected static final int MSG_RES_OK = 225;
	protected static final int MSG_RES_ERR = 226;
	private ArrayList<GetGpLetterTask.GpLetterInfo> dataList = new ArrayList<GetGpLetterTask.GpLetterInfo>();
	private LocalAdapter mAdapter;
	private ListView mListView;
	private TextView footerView;
	private String parentId;
	private GetGpLetterDetailParam mParam = new GetGpLetterDetailParam();
	private GroupLogic logic = new GroupLogic();
	/**
	 * Template for the reply being sent; reply() replaces it on each tap.
	 */
	private GpLetterInfo tempInfo = new GpLetterInfo();
	
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Only hidePs is called here, and send attempts never call showPs.
			hidePs();
			switch (msg.what) {
			case MSG_RES_OK:
				if (dataList == null) {
					dataList = new ArrayList<GpLetterInfo>();
				}
				
				// As in the letter list, the first page replaces the empty adapter set in
				// initContext, and later pages append and notify.
				if (dataList.size() != 0 && mAdapter != null) {
					dataList.addAll((Collection<? extends GpLetterInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				} else {
					dataList.addAll((Collection<? extends GpLetterInfo>) msg.obj);
					mAdapter = new LocalAdapter();
					mListView.setAdapter(mAdapter);
				}

				// keep the "more" footer only while every loaded page was full
				if (dataList.size() / 10 >= mParam.page.start / 10 + 1
						&& dataList.size() != 0) {
					// Example at start 0: 10 replies give 1 >= 1 and the footer shows; 6 give 0 <
					// 1, so the footer is removed and never added back.
					if (footerView != null)
						footerView.setVisibility(View.VISIBLE);
				} else {
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
						mListView.removeFooterView(footerView);
						footerView = null;
					}
				}
				break;
			// Taking pageSize as 10, a failure at start 10 returns to 0, and Math.max keeps start
			// from going below 0.
			case MSG_RES_ERR:
				// the failed page is asked again on the next tap
				mParam.page.start = Math.max(mParam.page.start - mParam.page.pageSize, 0);
				showToast((CharSequence) msg.obj);
				break;
			case MSG_SEND_MSG_OK:
				
				// Appends the reply that this send built, carried with the server's text, instead
				// of fetching the list again, then clears the input box.
				Object[] sent = (Object[]) msg.obj;
				dataList.add((GpLetterInfo) sent[1]);
				mAdapter.notifyDataSetChanged();
				showToast((CharSequence) sent[0]);
				// The box is cleared only on success, so text from a failed send stays for another
				// try.
				final TextView editView = (TextView) findViewById(R.id.msg_box);
				editView.setText("");
				break;
			case MSG_SEND_MSG_ERR:
				showToast((CharSequence) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initContext() {
		setContentView(R.layout.gp_letter_reply);
		// With MaapinState false, skin "2" shows titleImg on the default layout, skin "3" first
		// swaps to its own layout, and any other skin keeps the default. Both non-"2" cases hide
		// titleImg in whichever layout is current.
		if (!Gp.MaapinState) {
			ClientDetailInfo.Skin skin = ThemeManager.skin;
			String theme = skin.name;
			if (!Gp.MaapinState && theme.equals("2"))
				findViewById(R.id.titleImg).setVisibility(View.VISIBLE);
			else {
				if(!Gp.MaapinState && theme.equals("3"))
					setContentView(R.layout.gp_letter_reply_3);
				findViewById(R.id.titleImg).setVisibility(View.GONE);
			}
		}
		// Runs after any layout swap, so it paints the titleBar of the layout actually shown.
		Gp.setTopBarColor(findViewById(R.id.titleBar));
		Bundle bundle = getIntent().getExtras();
		// Without extras, parentId stays null and is still sent as mParam.pid and as recId.
		if (bundle != null) {
			parentId = getIntent().getStringExtra("id");
		}
		mListView = (ListView) findViewById(R.id.list);
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		mAdapter = new LocalAdapter();
		mListView.setAdapter(mAdapter);
		// pid must be set before getLetterReplies sends mParam.
		mParam.pid = parentId;
		getLetterReplies();
		
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reply();
			}
		});
		
	}
	
	private void reply(){
		// Replaced on every send attempt; each success carries the reply that it sent.
		tempInfo = new GpLetterInfo();
		tempInfo.user = appContext.user;
		// A placeholder time label for the locally appended reply; the server's time is never read
		// back.
		tempInfo.created_at = "刚刚";
		final TextView editView = (TextView) findViewById(R.id.msg_box);
		String strMsg = editView.getText().toString();
		// The emptiness check runs on the untrimmed text, while the trimmed text is what gets sent
		// and shown.
		if (!TextUtils.isEmpty(strMsg)) {
			GpLetterParam param = new GpLetterParam();
			param.userId = appContext.userId;
			param.recId = parentId;
			param.poiId = poiId;
			param.info = strMsg.trim();
			tempInfo.info = strMsg.trim();
			final GpLetterInfo sent = tempInfo;
			
			IDataCallback<String> dataCallback = new IDataCallback<String>() {
				
				@Override
				public void onGetData(String data) {
					mHandler.obtainMessage(MSG_SEND_MSG_OK, new Object[] { data, sent }).sendToTarget();
				}
				
				@Override
				public void onError(String reason) {
					mHandler.obtainMessage(MSG_SEND_MSG_ERR, reason).sendToTarget();
				}
			};
			
			logic.sendGpMsg(param, dataCallback);
		}
	}
	
	private void getLetterReplies(){
		showPs();
		IDataCallback<ArrayList<GpLetterInfo>> dataCallback = new IDataCallback<ArrayList<GetGpLetterTask.GpLetterInfo>>() {
			
			@Override
			public void onError(String reason) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_ERR, reason));
			}
			
			@Override
			public void onGetData(ArrayList<GetGpLetterTask.GpLetterInfo> data) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_OK, data));
			}
		};
		
		logic.getGpLetterDetail(mParam, dataCallback);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the footer row reacts to taps; reply rows have no action.
		if (position >= dataList.size()) {
			mParam.page.start += mParam.page.pageSize;
			getLetterReplies();
		}
		
	}
	
	private class LocalAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		 
		public LocalAdapter(){
			mInflater = LayoutInflater.from(baseContext);
		}
		
		@Override
		public int getCount() {
			// Counts only replies; the ListView supplies the footer row.
			return (dataList == null? 0 : dataList.size());
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// The skin is checked only at inflate time, so recycled rows keep their layout.
				// Unlike letter rows, reply rows show no reply count.
				if(!Gp.MaapinState && ThemeManager.skin.name.equals("3"))
					convertView = mInflater.inflate(R.layout.gp_reply_item_3, parent, false);
				else
					convertView = mInflater.inflate(R.layout.gp_reply_item, parent, false);
			}
			
			GpLetterInfo info = dataList.get(position);
			URLImageView headImg = (URLImageView)convertView.findViewById(R.id.icon);
			if (!TextUtils.isEmpty(info.user.getUserImage())) {
				headImg.setImageURL(info.user.getUserImage());
			} else {
				headImg.setImageURL(null);
			}
			TextView nameView = (TextView) convertView
					.findViewById(R.id.user_name);
			nameView.setText(info.user.username);
			TextView infoView = (TextView)convertView.findViewById(R.id.comment_text);
			infoView.setText(info.info);
			TextView timeView = (TextView)convertView.findViewById(R.id.comment_time);
			timeView.setText(info.created_at);
			
			return convertView;
		}
		
	}
	
}
