/*
 * Shows the paged member list of one place (poiId) from GroupLogic.getGpUsers and lets the user
 * message a member or add or remove them as a friend. initContext adds a hidden footer and asks
 * for the first page. mHandler appends each result and decides whether the footer stays, and a
 * footer tap advances param.page.start. Row buttons work through the adapter: messages use one
 * dialog built on first use and report to mHandler, while friend changes report to the adapter's
 * own friendHandler, which binds the rows again.
 */
package com.ralvitor.maapin.groups;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class GroupUserAct extends BaseGpAct implements AdapterView.OnItemClickListener {

    /**
     * Codes for mHandler: 224 and 225 for a member page or its failure, 226 and 227 for a message
     * send that failed or succeeded.
     */
    protected static final int MSG_RES_OK = 224;
    protected static final int MSG_RES_ERR = 225;
    protected static final int MSG_SEND_MSG_ERR = 226;
    protected static final int MSG_SEND_MSG_OK = 227;

    private ListView mListView;
    /**
     * Members loaded so far; each page is appended to it.
     */
    private ArrayList<GpUserInfo> dataList = new ArrayList<GpUserInfo>();
    /**
     * Footer that loads the next page on tap; set to null after it is removed.
     */
    private TextView footerView;
    /**
     * Request data shared by every page; page.start is the only field changed after initContext.
     */
    private GetGpUsersParam param = new GetGpUsersParam();
    private GroupLogic gpLogic = new GroupLogic();
    /**
     * Used only for the friend add and delete requests.
     */
    private UsrLogic usrLogic=new UsrLogic();

    @Override
    protected void initContext() {
        setContentView(R.layout.gp_friends);

        mListView = (ListView) findViewById(R.id.list);
        footerView = ViewUtil.getFooterView(this);
        footerView.setVisibility(View.GONE);
        mListView.addFooterView(footerView);
        mListView.setOnItemClickListener(this);
        mAdapter = new LocalAdapter();
        mListView.setAdapter(mAdapter);

        param.poiId = poiId;
        getUserList();
    }

    /**
     * Shows the progress indicator and asks for the page at param.page.start; mHandler hides it
     * again on both outcomes.
     */
    private void getUserList() {
        showPs();
        IDataCallback<ArrayList<GpUserInfo>> dataCallback = new IDataCallback<ArrayList<GpUserInfo>>() {

            @Override
            public void onGetData(ArrayList<GpUserInfo> data) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_OK, data));
            }

            @Override
            public void onError(String reason) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_ERR, reason));
            }
        };
        gpLogic.getGpUsers(param, dataCallback);
    }

    /**
     * Bound to the main thread because the activity is built there, so callbacks from the logic
     * classes can update views through it.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // hidePs runs for every code, including the message-send results, for which showPs was
            // not called.
            hidePs();
            switch (msg.what) {
            case MSG_RES_OK:
                if (dataList == null) {
                    dataList = new ArrayList<GpUserInfo>();
                }

                // The first page replaces the adapter from initContext; later pages keep it and
                // only notify.
                if (dataList.size() == 0 || mAdapter == null) {
                    dataList.addAll((ArrayList<GpUserInfo>) msg.obj);
                    mAdapter = new LocalAdapter();
                    mListView.setAdapter(mAdapter);
                } else {
                    dataList.addAll((ArrayList<GpUserInfo>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                }

                // keep the "more" footer only while full pages keep coming
                if (dataList.size() / 10 >= param.page.start / 10 + 1
                        && dataList.size() != 0) {
                    // Example: 20 members after asking from start 10 gives 20 / 10 = 2, not below
                    // 10 / 10 + 1 = 2, so the footer shows; 15 members gives 1, and the footer is
                    // removed.
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (footerView != null) {
                        footerView.setVisibility(View.GONE);
                        mListView.removeFooterView(footerView);
                        // Once removed, the footer does not come back, so no further page can be
                        // asked for from this screen.
                        footerView = null;
                    }
                }

                break;
            case MSG_RES_ERR:
                // the failed page is asked again on the next tap
                param.page.start = Math.max(param.page.start - param.page.pageSize, 0);
                // Rows already shown stay; only the toast reports the reason.
                GroupUserAct.this.showToast((CharSequence) msg.obj);
                break;
            // Both send outcomes just show the text the callback passed.
            case MSG_SEND_MSG_OK:
                GroupUserAct.this.showToast((CharSequence) msg.obj);
                break;
            case MSG_SEND_MSG_ERR:
                GroupUserAct.this.showToast((CharSequence) msg.obj);
                break;
            }
        }

    };

    /**
     * Replaced by mHandler on the first loaded page; friendHandler calls notifyDataSetChanged on
     * whichever adapter created it.
     */
    private LocalAdapter mAdapter;

    private class LocalAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public LocalAdapter() {
            mInflater = LayoutInflater.from(baseContext);
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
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
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // Every view in the row is set below on each call, because a recycled row keeps the
            // last member's state.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.gp_friends_item,
                        parent, false);
            }
            final GpUserInfo info = dataList.get(position);
            URLImageView icon = (URLImageView) convertView
                    .findViewById(R.id.icon);
            // The picture and name come from the member's own info.
            icon.setImageURL(info.image);
            // INVISIBLE keeps the icon's space in the layout, whether or not the member is an
            // admin.
            if (info.isAdmin) {
                convertView.findViewById(R.id.adminIcon).setVisibility(
                        View.VISIBLE);
            } else {
                convertView.findViewById(R.id.adminIcon).setVisibility(
                        View.INVISIBLE);
            }

            TextView name = (TextView) convertView.findViewById(R.id.name);
            name.setText(info.username);

            TextView sex = (TextView) convertView.findViewById(R.id.sex);
            sex.setText(info.gender);

            // Set on every bind, so a recycled row targets the member it now shows.
            convertView.findViewById(R.id.btnSend).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // the dialog is shared by all rows, so remember who it is for
                            mMsgTarget = info;
                            // The dialog and its EditText are made once, on the first tap in any
                            // row, and reused afterwards.
                            if (mDialog == null) {
                                LinearLayout ll = new LinearLayout(baseContext);
                                mEditMsg = new EditText(baseContext);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                                params.leftMargin = 10;
                                params.rightMargin = 10;
                                mEditMsg.setLayoutParams(params);
                                // A four-line field whose text starts at the top left.
                                mEditMsg.setLines(4);
                                mEditMsg.setGravity(Gravity.LEFT | Gravity.TOP);
                                ll.addView(mEditMsg);
                                // Only a positive button is set; it reads mMsgTarget when tapped,
                                // so it sends to the member of the latest tap, not to the one the
                                // dialog was first built for.
                                mDialog = new AlertDialog.Builder(baseContext)
                                        .setInverseBackgroundForced(true)
                                        .setTitle("发送信息")
                                        .setView(ll)
                                        .setPositiveButton(
                                                "发送",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        String msg = mEditMsg
                                                                .getText()
                                                                .toString();
                                                        // Blank or spaces-only text sends nothing and shows
                                                        // a toast instead.
                                                        if (!TextUtils
                                                                .isEmpty(msg)
                                                                && msg.trim()
                                                                        .length() > 0) {
                                                            GpLetterParam params = new GpLetterParam();
                                                            params.userId = mMsgTarget.userid;
                                                            params.info = msg;
                                                            // recId is always "0" and poiId is this screen's
                                                            // place, so only userId and info change between
                                                            // sends.
                                                            params.recId = "0";
                                                            params.poiId = poiId;
                                                            sendGpMsg(params);
                                                        } else {
                                                            showToast("输入消息内容为空，消息发送失败");
                                                        }

                                                    }
                                                }).create();
                            } else {
                                // Later taps clear the old text before the dialog opens again.
                                mEditMsg.setText("");
                            }
                            mDialog.show();
                        }
                    });

            // Final so the listeners below can disable the exact button of this row.
            final ImageButton btnAdd = (ImageButton) convertView.findViewById(R.id.btnAdd);
            // a recycled row, or one whose request has ended, takes taps again
            btnAdd.setEnabled(true);
            // The background and listener follow info.isFriend at bind time: delete for a friend,
            // add otherwise.
            if(info.isFriend){
                btnAdd.setBackgroundResource(R.drawable.bg_del_gp_user);
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Removing asks first; the button stays enabled until the positive choice
                        // is tapped.
                        new AlertDialog.Builder(baseContext)
                        .setTitle("删除好友")
                        .setMessage("确定要删除好友"+info.username+"?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Disabled until friendHandler binds the rows again, so a second
                                // tap cannot start a second request.
                                btnAdd.setEnabled(false);
                                dellFriend(info);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                
                            }
                        }).show();
                        
                        
                    }
                });
            }else{
                btnAdd.setBackgroundResource(R.drawable.bg_add_gp_user);
                btnAdd.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Adding starts at once and blocks further taps in the same way.
                        btnAdd.setEnabled(false);
                        addFriends(info);
                    }
                });
            }
            
            return convertView;
        }

        /**
         * Dialog state shared by all rows of this adapter.
         */
        private EditText mEditMsg;
        private Dialog mDialog;
        /**
         * Member the next send goes to; set on every tap of a send button.
         */
        private GpUserInfo mMsgTarget;

        /**
         * Sends the letter and routes the result text to mHandler as MSG_SEND_MSG_OK or
         * MSG_SEND_MSG_ERR.
         */
        private void sendGpMsg(GpLetterParam params) {
            IDataCallback<String> dataCallback = new IDataCallback<String>() {

                @Override
                public void onGetData(String data) {
                    mHandler.obtainMessage(MSG_SEND_MSG_OK, data).sendToTarget();
                }

                @Override
                public void onError(String reason) {
                    mHandler.obtainMessage(MSG_SEND_MSG_ERR, reason)
                            .sendToTarget();
                }
            };
            gpLogic.sendGpMsg(params, dataCallback);
        }

        /**
         * Used by both addFriends and dellFriend; despite the names, they only mark success and
         * failure.
         */
        private static final int RESULT_ADD_OK = 0;
        private static final int RESULT_ADD_ERROR = -1;

        /**
         * Both cases toast the returned text and bind the rows again, so that the member's button
         * shows its isFriend flag and takes taps again.
         */
        Handler friendHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case RESULT_ADD_ERROR:
                    GroupUserAct.this.showToast((CharSequence) msg.obj);
                    break;
                case RESULT_ADD_OK:
                    GroupUserAct.this.showToast((CharSequence) msg.obj);
                    break;
                }
                // Binding the rows again picks up the new isFriend value and re-enables the
                // button, since getView sets it enabled on each bind.
                notifyDataSetChanged();
            }
        };

        /**
         * Adds the member as a friend and reports the server's text through friendHandler.
         */
        private void addFriends(final GpUserInfo info) {
            usrLogic.addFriend(info.userid, new IDataCallback<String>() {

                @Override
                public void onGetData(String data) {
                    // The flag changes before the message is posted, so the new binding shows the
                    // delete style; on error the flag stays as it was.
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
                }
            });
        }

        /**
         * Removes the member as a friend, reporting with the same codes addFriends uses.
         */
        private void dellFriend(final GpUserInfo info) {
            usrLogic.delFriend(info.userid, new IDataCallback<String>() {

                @Override
                public void onGetData(String data) {
                    // Same order as in addFriends: clear the flag first, then post.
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
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Only the footer row reacts to item taps; member rows act through their buttons.
        if (position >= dataList.size()) {
            param.page.start += param.page.pageSize;
            getUserList();
        }
    }

}
