/*
 * Shows a paged list of the messages fetched for one place (poiId) through GroupLogic.getMyMsgs,
 * and opens an editor for a new message or a reply screen for a tapped one. initContext builds the
 * list with a hidden footer row and then starts the first request. The callback posts each result
 * or error to mHandler, which appends rows, decides whether the footer stays, and moves the page
 * offset back after a failure. Tapping the footer advances param.page.start by one page and
 * fetches again, so param and dataList hold the paging state from one request to the next.
 */
package com.ralvitor.maapin.groups;

import android.content.Intent;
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

import com.ralvitor.http.info.GpMsgInfo;
import com.ralvitor.http.params.GetGpMsgParam;
import com.ralvitor.http.params.LeaveGpMsgParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.widget.URLImageView;
import com.ralvitor.widget.ViewUtil;

import java.util.ArrayList;

public class GroupMyMsgAct extends BaseGpAct implements AdapterView.OnItemClickListener {

    /**
     * Message codes handled only by mHandler in this activity; they tell a loaded page apart from
     * a failure reason.
     */
    protected static final int MSG_RES_OK = 225;
    protected static final int MSG_RES_ERR = 226;

    private ListView mListView;
    /**
     * All rows loaded so far, in arrival order; each new page is appended to it and never replaces
     * it.
     */
    private ArrayList<GpMsgInfo> dataList = new ArrayList<GpMsgInfo>();
    /**
     * Footer row whose taps load the next page; it is set to null once removed, so later results
     * leave it alone.
     */
    private TextView footerView;
    /**
     * Request parameters reused for every page; after initContext only page.start changes between
     * requests.
     */
    private GetGpMsgParam param = new GetGpMsgParam();
    private GroupLogic logic = new GroupLogic();

    @Override
    protected void initContext() {

        // With Gp.MaapinState false and a skin named "3", the alternate layouts are used, here and
        // again in getView for the rows.
        if (!Gp.MaapinState && ThemeManager.skin.name.equals("3")) {
            setContentView(R.layout.gp_latest_3);
        } else {
            setContentView(R.layout.gp_my_msg);
        }

        mListView = (ListView) findViewById(R.id.list);
        footerView = ViewUtil.getFooterView(this);
        footerView.setVisibility(View.GONE);
        // The footer is added before setAdapter because older platform versions show a footer only
        // when it is added first.
        mListView.addFooterView(footerView);
        mListView.setOnItemClickListener(this);
        mAdapter = new LocalAdapter();
        mListView.setAdapter(mAdapter);

        findViewById(R.id.msg_box).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the message editor with a LeaveGpMsgParam carrying pid "0" and
                        // this place's poiId; the editor falls back to an empty parameter if the
                        // extra is missing.
                        Intent intent = new Intent(baseContext,
                                GroupNewMsgAct.class);
                        LeaveGpMsgParam param = new LeaveGpMsgParam();
                        param.pid = "0";
                        param.poiId = poiId;
                        intent.putExtra(IntentExtras.EXTRA_NEW_GP_MSG_PARAM,
                                param);
                        startActivity(intent);
                    }
                });

        param.poiId = poiId;
        getMyMsgs();
    }

    /**
     * Shows the progress indicator and requests the page at param.page.start; mHandler hides the
     * indicator whichever way the request ends.
     */
    private void getMyMsgs() {
        showPs();
        IDataCallback<ArrayList<GpMsgInfo>> dataCallback = new IDataCallback<ArrayList<GpMsgInfo>>() {

            @Override
            public void onGetData(ArrayList<GpMsgInfo> data) {
                // The callback only forwards the data, so all list and view changes happen on the
                // thread that owns mHandler.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_OK, data));
            }

            @Override
            public void onError(String reason) {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RES_ERR, reason));
            }
        };
        logic.getMyMsgs(param, dataCallback);
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main thread, where
     * views may be touched.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hidePs();
            switch (msg.what) {
            case MSG_RES_OK:
                if (dataList == null) {
                    dataList = new ArrayList<GpMsgInfo>();
                }

                // On the first page the list is empty, so a fresh adapter replaces the one made in
                // initContext; later pages only notify the current adapter.
                if (dataList.size() == 0 || mAdapter == null) {
                    dataList.addAll((ArrayList<GpMsgInfo>) msg.obj);
                    mAdapter = new LocalAdapter();
                    mListView.setAdapter(mAdapter);
                } else {
                    dataList.addAll((ArrayList<GpMsgInfo>) msg.obj);
                    mAdapter.notifyDataSetChanged();
                }

                // keep the "more" footer only while full pages keep coming
                if (dataList.size() / 10 >= param.page.start / 10 + 1
                        && dataList.size() != 0) {
                    // Example: with 20 rows after asking from start 10, 20 / 10 = 2 is not below
                    // 10 / 10 + 1 = 2, so the footer shows; with 15 rows, 1 is below 2 and the
                    // footer is removed.
                    if (footerView != null) {
                        footerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (footerView != null) {
                        footerView.setVisibility(View.GONE);
                        // The footer is removed, not just hidden, and the null lets later pages
                        // skip this block.
                        mListView.removeFooterView(footerView);
                        footerView = null;
                    }
                }

                break;
            case MSG_RES_ERR:
                // the failed page is asked again on the next tap
                param.page.start = Math.max(param.page.start - param.page.pageSize, 0);
                // The reason string is shown as a toast; rows already loaded stay in the list.
                GroupMyMsgAct.this.showToast((CharSequence) msg.obj);
                break;
            }
        }

    };

    /**
     * Set in initContext and replaced on the first loaded page; mHandler reads it to choose
     * between replacing and notifying.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when the list has none to recycle; every field below is set
            // on each call, so a recycled row shows no old values.
            if (convertView == null) {
                if (!Gp.MaapinState && ThemeManager.skin.name.equals("3")) {
                    convertView = mInflater.inflate(
                            R.layout.gp_latest_item_3, parent, false);
                }else{
                    convertView = mInflater.inflate(R.layout.gp_latest_item,
                            parent, false);
                }
            }
            GpMsgInfo info = dataList.get(position);
            URLImageView view = (URLImageView) convertView
                    .findViewById(R.id.icon);
            // Every row shows appContext.user's image and username, not fields of the message.
            view.setImageURL(appContext.user.image);

            // The img view only marks that the message has an image; it loads nothing.
            convertView.findViewById(R.id.img).setVisibility(
                    TextUtils.isEmpty(info.img) ? View.GONE : View.VISIBLE);

            TextView nameView = (TextView) convertView
                    .findViewById(R.id.user_name);
            nameView.setText(appContext.user.username);

            TextView infoView = (TextView) convertView
                    .findViewById(R.id.comment_text);
            infoView.setText(info.info);

            TextView timeView = (TextView) convertView
                    .findViewById(R.id.comment_time);
            timeView.setText(info.createdAt);

            TextView replyView = (TextView) convertView
                    .findViewById(R.id.comment_relay_count);
            // The reply count is shown after a fixed prefix.
            replyView.setText("回复" + info.replyNum);

            return convertView;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions from dataList.size() up belong to the footer, the only extra row.
        if (position >= dataList.size()) {
            param.page.start += param.page.pageSize;
            getMyMsgs();
        } else {
            GpMsgInfo info = dataList.get(position);
            // Attaches appContext.user as the message's user before it is passed on, so the
            // replies screen receives an author with the message.
            info.user = appContext.user;
            Intent intent = new Intent(baseContext, GroupMsgRepliesAct.class);
            intent.putExtra("poiId", poiId);
            intent.putExtra("id", info.id);
            intent.putExtra(IntentExtras.EXTRA_GP_MSG, info);
            startActivity(intent);
        }
    }

}
