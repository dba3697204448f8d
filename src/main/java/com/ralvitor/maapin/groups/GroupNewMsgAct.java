/*
 * Lets the user write a message, optionally with a picked image, and send it through
 * GroupLogic.leaveMsg using the LeaveGpMsgParam the caller passed in. onCreate reads that
 * parameter and wires up the buttons and sync views. The commit button checks the text, copies it
 * and the sync choice into params, and calls send. The result or error reaches mHandler, which
 * shows it as a toast and closes the screen either way; filepath holds the chosen image between
 * onActivityResult and send and is null when none is set.
 */
package com.ralvitor.maapin.groups;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.params.LeaveGpMsgParam;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.gp.GroupLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.util.ImageUtil;

public class GroupNewMsgAct extends BaseActivity implements View.OnClickListener {

    /**
     * Request data from the caller; pid and poiId come from it, and sns and info are filled in on
     * commit.
     */
    private LeaveGpMsgParam params;

    private LinearLayout sync;
    /**
     * Filled by SyncLogic.addSyncViews; its getSns value goes into params.sns.
     */
    private SyncLogic.SyncBean out;

    /**
     * Path of the chosen image, or null; passed to leaveMsg as it stands.
     */
    private String filepath;
    private ImageView imageView;
    private TextView upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.gp_new_editor);

        params = (LeaveGpMsgParam) getIntent().getSerializableExtra(
                IntentExtras.EXTRA_NEW_GP_MSG_PARAM);
        // Without the extra the screen still works, with an empty parameter.
        if (params == null) {
            params = new LeaveGpMsgParam();
        }

        imageView = (ImageView) findViewById(R.id.input_img);
        imageView.setOnClickListener(this);

        findViewById(R.id.btn_commit).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        sync = (LinearLayout) findViewById(R.id.cb_sync);
        out = new SyncLogic.SyncBean();
        SyncLogic.addSyncViews(this, sync, out);
        
        upload = (TextView) findViewById(R.id.btn_upload);
        upload.setOnClickListener(this);

    }

    public void send() {

        findViewById(R.id.pb).setVisibility(View.VISIBLE);

        IDataCallback<String> dataCallback = new IDataCallback<String>() {

            @Override
            public void onGetData(String data) {
                // mHandler does not tell codes 224 and 225 apart; both only carry the text to
                // show.
                mHandler.obtainMessage(224, data)
                        .sendToTarget();
            }

            @Override
            public void onError(String reason) {
                mHandler.obtainMessage(225, reason)
                        .sendToTarget();

            }
        };
        GroupLogic logic = new GroupLogic();
        logic.leaveMsg(params, dataCallback, filepath);
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Shows whatever text came back, with "" + turning a null into printable text, then
            // finishes after success and failure alike.
            findViewById(R.id.pb).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "" + msg.obj,
                    Toast.LENGTH_SHORT).show();

            finish();
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any successful result with data is taken as the picked
        // image.
        if (resultCode == Activity.RESULT_OK && data != null) {
            filepath = ImageUtil.getImagePath(this, data.getData());
            // The bitmap, made with 60 as ImageUtil's size argument, is only a preview; send uses
            // filepath.
            Bitmap bm = ImageUtil.getBitmap(filepath, 60);
            if (bm == null) {
                // If the image cannot be turned into a bitmap, the path is dropped so it is not
                // sent.
                filepath = null;
            } else {
                imageView.setImageBitmap(bm);
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_commit) {
            String str = ((TextView) findViewById(R.id.input_text)).getText().toString();
            // Text made only of spaces counts as empty: the field shows an error and nothing is
            // sent.
            if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str.trim())) {
                ((TextView) findViewById(R.id.input_text))
                        .setError("您还没输入内容!");
                return;
            } else {
                params.sns = out == null ? "" : out.getSns();
                params.info = str;
            }
            send();
        } else if (v.getId() == R.id.btn_upload) {
            // Starts image picking with request code 1; the result comes back in onActivityResult.
            ImageUtil.intentToGetImg(this, 1);
        } else if (v.getId() == R.id.input_img) {

            // Tapping the preview asks whether to drop the image; only the positive button clears
            // the preview and filepath, and the negative one leaves both.
            new AlertDialog.Builder(this)
                    .setTitle("请选择")
                    .setMessage("是否取消上传图片")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            imageView.setImageBitmap(null);
                            filepath = null;
                        }
                    }).setNegativeButton("取消", null).show();

        } else if (v.getId() == R.id.btn_cancel) {
            finish();
        }

    }

}
