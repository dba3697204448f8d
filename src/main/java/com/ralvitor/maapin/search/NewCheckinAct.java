/*
 * Screen for posting a check-in to a place. The user types text or picks a preset, may attach a
 * photo and choose sharing targets, then submits through SearchLogic. onCreate chooses a layout
 * from the special flag and the skin, then wires the buttons, sync views and radio presets.
 * onActivityResult records the chosen image in filepath, and send later passes that path along
 * with a CheckinParams. The commit flag blocks repeat submits until onGetData or onError clears it
 * and hands the result to mHandler, which shows it and closes the screen on success.
 */
package com.ralvitor.maapin.search;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.params.CheckinParams;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.ImageUtil;
import com.ralvitor.widget.BgDrawable;

public class NewCheckinAct extends BaseActivity implements
		View.OnClickListener, IDataCallback<String>,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Path of the image to upload with the check-in, or null for none. It is cleared when decoding
	 * fails or when the user removes the picture.
	 */
	private String filepath;
	/**
	 * True from the moment send starts a request until a callback returns. While it is set, send
	 * does nothing and the handler leaves the progress bar visible.
	 */
	private boolean commit;
	private LinearLayout sync;
	private CheckBox speaker;
	private TextView upload;
	private ImageView imageView;
	private EditText edit;
	private RadioButton b1,b2,b3;
	private String bid;
	/**
	 * Created on the thread that builds the activity, so callback results are shown on the UI
	 * thread. A message with what 0 is a success and closes the screen; any other value only shows
	 * its text in a toast.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!commit) {
				findViewById(R.id.pb).setVisibility(View.GONE);
			}
			Toast.makeText(getApplicationContext(), msg.obj + "",
					Toast.LENGTH_SHORT).show();
			if (msg.what == 0) {
				finish();
			}
		};
	};
	/**
	 * Special mode read from the intent. It selects the skin-based layouts and is passed on to the
	 * post call.
	 */
	private boolean sp;
	/**
	 * Filled with the user's sharing choices by the views SyncLogic adds, and read through getSns
	 * at commit time.
	 */
	private SyncLogic.SyncBean out;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = getIntent().getBooleanExtra(IntentExtras.EXTRA_SPECIAL, false);

		// Only skins 1 and 2 wire a cancel button. Only the default layout has the read-aloud
		// checkbox, so speaker stays null in the themed ones.
		if (sp) {
			ClientDetailInfo.Skin s = ThemeManager.skin;
			String theme = s.name;
			if ("1".equals(theme)) {
				setContentView(R.layout.checkin_create1);
				findViewById(R.id.btn_cancel).setOnClickListener(this);
			} else if ("2".equals(theme)) {
				setContentView(R.layout.checkin_create2);
				findViewById(R.id.btn_cancel).setOnClickListener(this);
			} else if ("3".equals(theme)) {
				setContentView(R.layout.checkin_create3);
			}

			int topColor = ThemeManager.getColor(s.bgcolors.get("top_bar"));
			findViewById(R.id.top_bar).setBackgroundColor(topColor);

		} else {
			setContentView(R.layout.checkin_xml);
			findViewById(R.id.main).setBackgroundDrawable(
					new BgDrawable(this));

			findViewById(R.id.btn_speak_txt).setOnClickListener(this);
			speaker = (CheckBox) findViewById(R.id.cb_specker);
		}
		
		// Id of the place, sent as poi_id.
		bid=getIntent().getStringExtra("bids");
		findViewById(R.id.btn_commit).setOnClickListener(this);
		upload = (TextView) findViewById(R.id.btn_upload);
		upload.setOnClickListener(this);

		sync = (LinearLayout) findViewById(R.id.cb_sync);
		out = new SyncLogic.SyncBean();
		// The sync views are added into the cb_sync container and report their state into out.
		SyncLogic.addSyncViews(this,sync,out);
		
		imageView = (ImageView) findViewById(R.id.input_img);
		imageView.setOnClickListener(this);
		
		b1= (RadioButton) findViewById(R.id.rbtn_1);
		b1.setOnCheckedChangeListener(this);
		b2= (RadioButton) findViewById(R.id.rbtn_2);
		b2.setOnCheckedChangeListener(this);
		b3= (RadioButton) findViewById(R.id.rbtn_3);
		b3.setOnCheckedChangeListener(this);

		edit=(EditText) findViewById(R.id.input_text);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// 2 = camera capture, otherwise picked from the gallery
			if (requestCode == 2) {
				if (data != null) {
					Bitmap bm = data.getParcelableExtra("data");
					if (bm != null) {
						// The camera returns only a bitmap, so it is saved under a timestamp name
						// to get a file to upload. Without an SD card, filepath is left unchanged.
						if (ImageUtil.isSDCardExists()) {
							filepath = ImageManager.SDCARD_IMG_PATH
									+ System.currentTimeMillis() + ".jpg";
							ImageUtil.saveBitmap(bm, filepath);
							imageView
									.setImageBitmap(ImageUtil.getScaleBm(60, bm));
						} else {
							Toast.makeText(this, "SD卡不可用，无法存下图片",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else {
				if (data != null) {
					// The gallery returns a Uri, which is resolved to a file path. If no preview
					// bitmap can be decoded from it, filepath is cleared so no image is uploaded.
					filepath = ImageUtil.getImagePath(this, data.getData());
					Bitmap bm = ImageUtil.getBitmap(filepath, 60);
					if (bm == null) {
						filepath = null;
					} else {
						imageView.setImageBitmap(bm);
					}
				}
			}
		}
	}

	private SearchLogic logic;
	/**
	 * Validates and submits the check-in. Empty text puts an error on the input and returns before
	 * commit is set, so the user can retry. parent_id is always "0".
	 */
	public void send(String str,String bid,String sns,boolean specker){
		if (commit)
			return;
		if (TextUtils.isEmpty(str)) {
			TextView input = (TextView) findViewById(R.id.input_text);
			input.setError("您还没输入内容!");
			return;
		}

		findViewById(R.id.pb).setVisibility(View.VISIBLE);

		commit = true;
		if (logic == null) {
			logic = new SearchLogic();
		}
		CheckinParams params = new CheckinParams();
		params.poi_id = bid;
		params.parent_id = "0";
		// Adds fresh_news to the chosen share targets when specker is true. "a,b" becomes
		// "a,b,fresh_news", and an empty list becomes "fresh_news". With neither, sns_names is
		// left unset.
		if (!TextUtils.isEmpty(sns)) {
			if (specker) {
				sns = sns + ",fresh_news";
			}
			params.sns_names = sns;
		} else {
			if (specker) {
				params.sns_names = "fresh_news";
			}
		}

		params.info = str;
		// The result comes back through onGetData or onError on this activity.
		logic.postCheckinPoi(this, params, filepath, sp);
	
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_commit) {
			String str = edit.getText().toString();
			// speaker is null in the themed layouts, so the read-aloud flag is false there.
			send(str, bid, out == null ? "" : out.getSns(), speaker !=null && speaker.isChecked());
		} else if (v.getId() == R.id.btn_upload) {
			new AlertDialog.Builder(this).setItems(
					new String[] { "拍一张", "去图片库" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Request code 2 selects the camera branch of onActivityResult; code 1
							// falls into the gallery branch.
							if (which == 0) {
								ImageUtil.toGetImgFromCamera(NewCheckinAct.this, 2);
							} else {
								ImageUtil.intentToGetImg(NewCheckinAct.this, 1);
							}
						}
					}).show();
		} else if (v.getId() == R.id.input_img) {

			new AlertDialog.Builder(this)
					.setTitle("请选择")
					.setMessage("是否取消上传图片")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clearing filepath drops the image from the next send.
									imageView.setImageBitmap(null);
									filepath = null;

								}
							}).setNegativeButton("取消", null).show();
			
		} else if (v.getId() == R.id.btn_speak_txt) {
			// The text button toggles the checkbox as if the box itself were tapped.
			speaker.performClick();
		}
		else if (v.getId() == R.id.btn_cancel) {
			finish();
		}
	}

	@Override
	public void onError(String reason) {
		// commit is cleared before posting, so the handler hides the progress bar and a new send
		// is allowed.
		commit=false;
		mHandler.sendMessage(mHandler.obtainMessage(1, reason));
	}

	@Override
	public void onGetData(String data) {
		commit=false;
		mHandler.sendMessage(mHandler.obtainMessage(0, data));
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Makes the three radio buttons mutually exclusive. Unchecking the others calls back with
		// isChecked false, which is ignored. Checking b2, for example, clears b1 and b3, replaces
		// the text with its preset and moves the cursor to the end.
		if (isChecked) {
			if (buttonView == b1) {
				b2.setChecked(false);
				b3.setChecked(false);
				edit.setText("到此一游");
			} else if (buttonView == b2) {
				b1.setChecked(false);
				b3.setChecked(false);
				edit.setText("这个地方不错");
			} else if (buttonView == b3) {
				b1.setChecked(false);
				b2.setChecked(false);
				edit.setText("下次再来");
			}
			edit.setSelection(edit.length());
		}
	}
}
