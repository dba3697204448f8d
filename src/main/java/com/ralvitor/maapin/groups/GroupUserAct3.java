/*
 * Shows a group's members for the poiId inherited from BaseGpAct in a paged list, and lets the
 * user message, befriend or unfriend a member from a long-press dialog. initContext builds the
 * list with a load-more footer and requests the first page. getUserList and the other network
 * calls pass their results to a Handler as Messages, so the list, adapter, footer and toasts
 * change only inside handleMessage. Paging state lives in param.page.start, which a footer tap
 * moves forward and a failed load moves back. The send dialog is built once and shared, and
 * mMsgTarget selects the member at send time.
 */
package com.ralvitor.maapin.groups;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.http.info.GpUserInfo;
import com.ralvitor.http.params.GetGpUsersParam;
import com.ralvitor.http.params.GpLetterParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.logic.usr.UsrLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;

/***
 * 主题3的群成员列表
 */
public class GroupUserAct3 extends BaseGpAct implements AdapterView.OnItemClickListener {
	/**
	 * Message codes for mHandler; friendHandler uses its own RESULT_ADD codes.
	 */
	protected static final int MSG_RES_OK = 224;
	protected static final int MSG_RES_ERR = 225;
	protected static final int MSG_SEND_MSG_ERR = 226;
	protected static final int MSG_SEND_MSG_OK = 227;

	/**
	 * Rows loaded so far, appended page by page and read directly by the adapter; every position
	 * below its size is a member row, and the footer sits at position size.
	 */
	private ArrayList<GpUserInfo> dataList = new ArrayList<GpUserInfo>();
	/**
	 * Request parameters reused by every load; poiId is set once in initContext, and page.start is
	 * moved by footer taps and failed loads.
	 */
	private GetGpUsersParam param = new GetGpUsersParam();
	private ListView mListView;
	private LocalAdapter mAdapter;
	private GroupLogic gpLogic = new GroupLogic();
	/**
	 * Load-more row placed after the members; once it is removed it is set to null, and no later
	 * page brings it back.
	 */
	private TextView footerView;
	private UsrLogic usrLogic = new UsrLogic();
	private Dialog mDialog;
	private EditText mEditMsg;
	private GpUserInfo mMsgTarget;
	
	
	@Override
	protected void initContext() {
		setContentView(R.layout.gp_friends);
		mListView = (ListView) findViewById(R.id.list);
		footerView = ViewUtil.getFooterView(this);
		footerView.setVisibility(View.GONE);
		// addFooterView comes before setAdapter because ListView on older platform versions
		// rejects a footer added after an adapter is set.
		mListView.addFooterView(footerView);
		mListView.setOnItemClickListener(this);
		mAdapter = new LocalAdapter();
		mListView.setAdapter(mAdapter);
		// poiId is copied before getUserList so the first request is scoped to this group.
		param.poiId = poiId;
		// A long press on a row goes to onCreateContextMenu below.
		registerForContextMenu(mListView);
		getUserList();
	}

	/**
	 * Shows progress and requests the page at param.page.start. Both outcomes are forwarded to
	 * mHandler, which hides the progress and applies the result, so the callbacks may run on any
	 * thread.
	 */
	private void getUserList() {
		showPs();
		IDataCallback<ArrayList<GpUserInfo>> dataCallback = new IDataCallback<ArrayList<GpUserInfo>>() {
			public void onGetData(ArrayList<GpUserInfo> data) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_OK, data));
			}

			public void onError(String reason) {
				mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_ERR, reason));
			}
		};
		gpLogic.getGpUsers(param, dataCallback);
	}

	/**
	 * Only a tap on the footer acts. With 10 rows loaded, the footer is position 10, which passes
	 * the check, and start moves forward by pageSize before the next page is requested. Taps on
	 * member rows do nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= dataList.size()) {
			// 下一页
			param.page.start += param.page.pageSize;
			getUserList();
		}
	}
	
	/**
	 * Instead of filling the ContextMenu, a long press shows an AlertDialog with two actions for
	 * the pressed member. A long press on the footer, at or past dataList.size(), shows nothing.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (position < dataList.size()) {
			final GpUserInfo info = dataList.get(position);
			// The second item reads delete or add according to info.isFriend when the dialog
			// opens, and which 1 runs the matching action below.
			new AlertDialog.Builder(this)
					.setTitle("操作选项")
					.setItems(
							new String[] { "发送消息",
									info.isFriend ? "删除好友" : "加为好友" },
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// 发送消息
										// the dialog is shared by all members, so remember who it is for
										mMsgTarget = info;
										// The first use builds the dialog; later uses only clear
										// the text box, so text typed for one member does not
										// carry over to the next.
										if (mDialog == null) {
											LinearLayout ll = new LinearLayout(baseContext);
											mEditMsg = new EditText(baseContext);
											// A four-line, top-left aligned box fills the dialog
											// width, inset 10 pixels on each side.
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
											params.leftMargin = 10;
											params.rightMargin = 10;
											mEditMsg.setLayoutParams(params);
											mEditMsg.setLines(4);
											mEditMsg.setGravity(Gravity.TOP | Gravity.LEFT);
											ll.addView(mEditMsg);
											mDialog = new AlertDialog.Builder(baseContext)
													.setInverseBackgroundForced(true)
													.setTitle("发送信息")
													.setView(ll)
													.setPositiveButton("发送",
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog,
																int which) {
																// The text and mMsgTarget are read when Send is
																// pressed, so the message goes to the member chosen
																// last. Input that is empty or only whitespace, such
																// as three spaces, trims to length 0 and shows a
																// toast instead of sending.
																String msg = mEditMsg.getText().toString();
																if (!TextUtils.isEmpty(msg) && msg.trim().length() > 0) {
																	GpLetterParam params = new GpLetterParam();
																	params.userId = mMsgTarget.userid;
																	params.info = msg;
																	params.recId = "0";
																	params.poiId = poiId;
																	sendGpMsg(params);
																} else {
																	showToast("输入消息内容为空，消息发送失败");
																}
															}})
													.create();
										} else {
											mEditMsg.setText("");
										}
										mDialog.show();
										break;
									case 1:
										// Removing a friend asks for confirmation first; adding
										// one runs at once.
										if (info.isFriend) {
											new AlertDialog.Builder(baseContext)
													.setTitle("删除好友")
													.setMessage("确定要删除好友"+ info.username + "?")
													.setPositiveButton("确定",
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog,
																		int which) {
																	dellFriend(info);
																}
															})
													.setNegativeButton("取消",
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog,
																		int which) {
																	
																}
															}).show();
										} else {
											addFriends(info);
										}
										break;
									default:
										break;
									}
									// Closes the action list whichever item was picked; a message
									// or confirm dialog opened above stays on screen.
									dialog.dismiss();
								}
							}).show();
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	private static final int RESULT_ADD_ERROR = -1;
	private static final int RESULT_ADD_OK = 0;
	
	/**
	 * Shows the server text from addFriends and dellFriend on the UI thread; success and failure
	 * both just toast msg.obj.
	 */
	Handler friendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RESULT_ADD_OK:
					showToast(((CharSequence)msg.obj));
					break;
				case RESULT_ADD_ERROR:
					showToast(((CharSequence)msg.obj));
					break;
			}
		}
	};
	
	/**
	 * Posts the letter through gpLogic; the reply or error text is toasted through mHandler.
	 */
	private void sendGpMsg(GpLetterParam params) {
		IDataCallback<String> dataCallback = new IDataCallback<String>() {
			@Override
			public void onGetData(String data) {
				mHandler.obtainMessage(MSG_SEND_MSG_OK, data).sendToTarget();
			}

			@Override
			public void onError(String reason) {
				mHandler.obtainMessage(MSG_SEND_MSG_ERR, reason).sendToTarget();
			}
		};
		gpLogic.sendGpMsg(params, dataCallback);
	}
	
	/**
	 * Requests the friendship by user id and reports the result as a toast through friendHandler.
	 */
	private void addFriends(final GpUserInfo info) {
		usrLogic.addFriend(info.userid, new IDataCallback<String>() {
			@Override
			public void onGetData(String data) {
				// the next menu on this member offers to delete
				info.isFriend = true;
				Message msg = Message.obtain();
				msg.what = RESULT_ADD_OK;
				msg.obj = data;
				friendHandler.sendMessage(msg);
			}

			@Override
			public void onError(String reason) {
				Message msg = Message.obtain();
				msg.what = RESULT_ADD_ERROR;
				msg.obj = reason;
				friendHandler.sendMessage(msg);
			}});
	}
	
	/**
	 * Mirrors addFriends: success clears isFriend on the same GpUserInfo object, so the next long
	 * press on this member offers adding again.
	 */
	private void dellFriend(final GpUserInfo info) {
		usrLogic.delFriend(info.userid, new IDataCallback<String>() {
			@Override
			public void onGetData(String data) {
				info.isFriend = false;
				Message msg = Message.obtain();
				msg.what = RESULT_ADD_OK;
				msg.obj = data;
				friendHandler.sendMessage(msg);
			}

			@Override
			public void onError(String reason) {
				Message msg = Message.obtain();
				msg.what = RESULT_ADD_ERROR;
				msg.obj = reason;
				friendHandler.sendMessage(msg);
			}});
	}

	/**
	 * Renders dataList rows. getCount returns 0 while dataList is null, and item ids are just
	 * positions.
	 */
	private class LocalAdapter extends BaseAdapter {
		private Dialog mDialog;
		private EditText mEditMsg;
		private LayoutInflater mInflater;

		public LocalAdapter() {
			mInflater = LayoutInflater.from(baseContext);
		}

		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given and rebinds every view. Each row has two icon slots
		 * with their own admin badges, both bound to the same image. Even positions such as 0 and
		 * 2 show the layIconS slot and odd ones show layIconE, so rows alternate sides, each
		 * tinted with Gp.TopBarColor.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.gp_friends_item_3, parent, false);
			}
			GpUserInfo info = dataList.get(position);
			URLImageView icon= (URLImageView) convertView.findViewById(R.id.icon);
			icon.setImageURL(info.image);
			if (info.isAdmin) {
				convertView.findViewById(R.id.adminIcon).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.adminIcon).setVisibility(View.INVISIBLE);
			}
			
			icon = (URLImageView) convertView.findViewById(R.id.icon1);
			icon.setImageURL(info.image);
			if (info.isAdmin) {
				convertView.findViewById(R.id.adminIcon1).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.adminIcon1).setVisibility(View.INVISIBLE);
			}
			
			if (position%2==0) {
				convertView.findViewById(R.id.layIconE).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.layIconS).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.layIconS).setBackgroundColor(Gp.TopBarColor);
				convertView.findViewById(R.id.layText).setBackgroundColor(Gp.TopBarColor);
			} else {
				convertView.findViewById(R.id.layIconE).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.layIconS).setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.layIconE).setBackgroundColor(Gp.TopBarColor);
				convertView.findViewById(R.id.layText).setBackgroundColor(Gp.TopBarColor);
			}
			
			((TextView) convertView.findViewById(R.id.name)).setText(info.username);
			
			((TextView) convertView.findViewById(R.id.sex)).setText(info.gender);
			
			return convertView;
		}
	}
	
	/**
	 * Runs on the thread that created the activity and makes all list, adapter and footer changes;
	 * hidePs runs before every case.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hidePs();
			switch (msg.what) {
			case MSG_RES_OK:
				if (dataList == null) {
					dataList = new ArrayList<GpUserInfo>();
				}
				// The first page, or a missing adapter, gets a new adapter; later pages are
				// appended and the existing adapter is notified.
				if (dataList.size() == 0 || mAdapter == null) {
					dataList.addAll((Collection<? extends GpUserInfo>) msg.obj);
					mAdapter = new LocalAdapter();
					mListView.setAdapter(mAdapter);
				} else {
					dataList.addAll((Collection<? extends GpUserInfo>) msg.obj);
					mAdapter.notifyDataSetChanged();
				}
				// The footer stays only while size / 10 >= start / 10 + 1. For example, 10 rows at
				// start 0 give 1 >= 1 and the footer is shown. 7 rows give 0 >= 1 and the footer
				// is removed.
				if (dataList.size() / 10 >= param.page.start / 10 + 1 && dataList.size() != 0) {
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
			// The step back is clamped at 0. With a pageSize of 10, a failure at start 20 resets
			// start to 10, and a failure at start 0 stays at 0 rather than going negative.
			case MSG_RES_ERR:
				// the failed page is asked again on the next tap
				param.page.start = Math.max(param.page.start - param.page.pageSize, 0);
				showToast((CharSequence)msg.obj);
				break;
			// Send results change nothing in the list; only the returned text is shown.
			case MSG_SEND_MSG_ERR:
				showToast((CharSequence)msg.obj);
				break;
			case MSG_SEND_MSG_OK:
				showToast((CharSequence)msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
}
