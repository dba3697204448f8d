/*
 * Shows a paged list of group letters for poiId and lets the user load more, open one, or delete
 * one. Each request goes through GroupLogic with a callback that posts a MSG_* message to
 * mHandler, and dataList is only changed inside handleMessage, which also refreshes the adapter.
 * Paging state lives in param.page.start: a footer tap advances it before fetching, and a failed
 * fetch rolls it back. The footer stays while the loaded pages look full and is removed for good
 * once a short page arrives. A long-press opens a one-item dialog that deletes the chosen letter.
 */
package com.ralvitor.maapin.groups;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.http.params.GetMyGpLetterParam;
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

public class GroupLettersAct extends BaseGpAct implements AdapterView.OnItemClickListener{

	/**
	 * Message codes used only between the GroupLogic callbacks below and mHandler; MSG_DEL_OK
	 * carries an Object[] while the other three carry a single object.
	 */
	protected static final int MSG_RES_OK = 225;
	protected static final int MSG_RES_ERR = 226;
	protected static final int MSG_DEL_OK = 227;
	protected static final int MSG_DEL_ERR = 228;
	private ArrayList<GetGpLetterTask.GpLetterInfo> dataList = new ArrayList<GetGpLetterTask.GpLetterInfo>();
	private LocalAdapter mAdapter;
	private ListView mListView;
	private TextView footerView;
	private AlertDialog mContexMenuDialog;
	/**
	 * Request state kept across fetches: poiId is set once in initContext, and page.start is moved
	 * by onItemClick and by the error branch.
	 */
	private GetMyGpLetterParam param = new GetMyGpLetterParam();
	private GroupLogic logic = new GroupLogic();
	
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Every reply, success or failure, ends the progress indicator that getMyLetters
			// started.
			hidePs();
			hidePsDialog();
			switch (msg.what) {
			case MSG_RES_OK:
				if (dataList == null) {
					dataList = new ArrayList<GpLetterInfo>();
				}
				
				// The first page takes the else branch, because initContext left the list empty: a
				// fresh adapter is set. Later pages append and only notify.
				if (dataList.size() != 0 && mAdapter != null) {
					dataList.addAll((Collection<? extends GpLetterInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				} else {
					dataList.addAll((Collection<? extends GpLetterInfo>) msg.obj);
					mAdapter = new LocalAdapter();
					mListView.setAdapter(mAdapter);
				}

				// keep the "more" footer only while every loaded page was full
				if (dataList.size() / 10 >= param.page.start / 10 + 1
						&& dataList.size() != 0) {
					// Example at start 10: 20 letters give 20/10 = 2 >= 10/10 + 1 = 2, so the
					// footer shows; 15 give 1 < 2 and the else branch runs. The divisor is a fixed
					// 10, whatever pageSize holds.
					if (footerView != null)
						footerView.setVisibility(View.VISIBLE);
				} else {
					if (footerView != null) {
						footerView.setVisibility(View.GONE);
						// Once removed and nulled the footer is never added back, so the paging
						// branch of onItemClick can no longer be reached by a footer tap.
						mListView.removeFooterView(footerView);
						footerView = null;
					}
				}
				break;
			// Rollback example, taking pageSize as 10: start 20 returns to 10, and Math.max keeps
			// a failed first fetch at 0 instead of -10.
			case MSG_RES_ERR:
				// the failed page is asked again on the next tap
				param.page.start = Math.max(param.page.start - param.page.pageSize, 0);
				showToast((CharSequence) msg.obj);
				break;
			case MSG_DEL_OK:
				// obj carries the server's text and the letter chosen for deletion, which may
				// have moved since then.
				Object[] del = (Object[]) msg.obj;
				// remove(Object) is used rather than remove(int), so a shifted index cannot delete
				// a neighbouring letter.
				dataList.remove(del[1]);
				mAdapter.notifyDataSetChanged();
				showToast((CharSequence) del[0]);
				break;
			case MSG_DEL_ERR:
				showToast((CharSequence) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initContext() {
		
		// Skin "3" has its own layout, used only while MaapinState is false; getView applies the
		// same test to rows.
		if(!Gp.MaapinState && ThemeManager.skin.name.equals("3"))
			setContentView(R.layout.gp_letters_3);
		else
			setContentView(R.layout.gp_letters);
		
		mListView = (ListView) findViewById(R.id.list);
		// The footer is added before setAdapter, an order older ListView versions require. It
		// stays hidden until the first page shows whether more may follow.
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		
		
		mAdapter = new LocalAdapter();
		mListView.setAdapter(mAdapter);
		// poiId must be copied into param before the first fetch, because getMyLetters sends param
		// as it stands.
		param.poiId = poiId;
		getMyLetters();
		// Long-presses on rows are routed to onCreateContextMenu.
		registerForContextMenu(mListView);
		
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		// Positions at or beyond dataList.size() are the footer, which gets no delete dialog. The
		// dialog is shown instead of filling menu, which stays empty.
		final int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (position < dataList.size()) {
			mContexMenuDialog = new AlertDialog.Builder(this)
					.setTitle("删除选项")
					.setItems(
							new String[] { "删除此条信息"},
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// Only item 0 exists; position is the one captured when
										// the dialog was built.
										delGpLetter(position);
										break;
									}
									dialog.dismiss();
								}
							}).create();
			mContexMenuDialog.show();
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	
	private void delGpLetter(final int position){
		// The letter object is captured, not only its position, so the success message can remove
		// that exact entry. A letter with a null id is skipped with no feedback.
		final GpLetterInfo letter = dataList.get(position);
		String id = letter.id;
		if (id != null) {
			IDataCallback<String> dataCallback = new IDataCallback<String>() {

				@Override
				public void onGetData(String data) {
					Message msg = Message.obtain();
					msg.what = MSG_DEL_OK;
					msg.obj = new Object[] { data, letter };
					mHandler.sendMessage(msg);
				}

				@Override
				public void onError(String reason) {
					Message msg = Message.obtain();
					msg.what = MSG_DEL_ERR;
					msg.obj = reason;
					mHandler.sendMessage(msg);
				}
			};
			
			logic.delLetter(id, dataCallback);
		}
		
	}
	
	
	private void getMyLetters(){
		// The matching hidePs runs in handleMessage for whichever message the callback posts.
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
		
		logic.getMyLetters(param, dataCallback);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Index dataList.size() is the footer row: start advances one page before the fetch, and
		// MSG_RES_ERR undoes the advance on failure.
		if (position >= dataList.size()) {
			param.page.start += param.page.pageSize;
			getMyLetters();
		}else
		{
			// GroupLettersRepliesAct reads the "id" extra as the parent id of the replies it
			// loads.
			Intent intent = new Intent(baseContext, GroupLettersRepliesAct.class);
			intent.putExtra("poiId", poiId);
			intent.putExtra("id", dataList.get(position).id);
			startActivity(intent);
		}
		
	}
	
	private class LocalAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		 
		public LocalAdapter(){
			mInflater = LayoutInflater.from(baseContext);
		}
		
		@Override
		public int getCount() {
			// Counts only letters; the ListView supplies the footer row itself.
			return (dataList == null? 0 : dataList.size());
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift when a letter is deleted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				
				// The skin is tested only when a row is inflated; recycled rows keep the layout
				// they were built with.
				if(!Gp.MaapinState && ThemeManager.skin.name.equals("3"))
					convertView = mInflater.inflate(R.layout.gp_msg_item_3, parent, false);
				else
					convertView = mInflater.inflate(R.layout.gp_msg_item, parent, false);
				
				
			}
			
			GpLetterInfo info = dataList.get(position);
			URLImageView headImg = (URLImageView)convertView.findViewById(R.id.icon);
			if (!TextUtils.isEmpty(info.user.getUserImage())) {
				headImg.setImageURL(info.user.getUserImage());
			} else {
				headImg.setImageURL(null);
			}
			TextView nameView = (TextView) convertView.findViewById(R.id.user_name);
			nameView.setText(info.user.username);
			TextView infoView = (TextView)convertView.findViewById(R.id.comment_text);
			infoView.setText(info.info);
			TextView timeView = (TextView)convertView.findViewById(R.id.comment_time);
			timeView.setText(info.created_at);
			TextView repView = (TextView)convertView.findViewById(R.id.comment_relay_count);
			// The reply count is shown with a fixed suffix.
			repView.setText(info.repNum + "条");
			return convertView;
		}
		
	}
	
}
