/*
 * Screen for posting a review of a place with text, three star grades, an optional photo and
 * sharing targets. onCreate picks the layout as the check-in screen does. It then labels the three
 * grade tabs from names in the intent or, when none were passed, from a server request whose
 * result reaches mHandler as message 2. send checks the text and builds RemarkPoiParams from the
 * text, grades, share targets and image path. It posts these through SearchLogic, and the commit
 * flag blocks repeat submits until onGetData or onError reports back.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.KpiNameInfo;
import com.ralvitor.http.params.RemarkPoiParams;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.logic.SyncLogic;
import com.ralvitor.logic.search.SearchLogic;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.BaseActivity;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.util.ImageManager;
import com.ralvitor.util.ImageUtil;
import com.ralvitor.widget.BgDrawable;
import com.ralvitor.widget.StarGradeView;

public class NewCommentAct extends BaseActivity implements
		View.OnClickListener, IDataCallback<String> {

	/**
	 * Image to upload with the review, or null for none.
	 */
	private String filepath;
	/**
	 * Set while a post is in flight. While it is true, send ignores clicks and the handler leaves
	 * the progress bar visible.
	 */
	private boolean commit;
	private LinearLayout sync;
	private CheckBox speaker;
	private TextView upload;
	private ImageView imageView;
	private String bid;
	private boolean sp;
	private SyncLogic.SyncBean out;
	
	/**
	 * Runs on the thread that created the activity. A message with what 2 carries KpiNameInfo and
	 * only updates the tab labels. What 0 shows the success text and closes the screen, and any
	 * other value only shows the error text.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 2) {
				KpiNameInfo i = (KpiNameInfo) msg.obj;
				((TextView)findViewById(R.id.tab1)).setText(i.kpi1_name);
				((TextView)findViewById(R.id.tab2)).setText(i.kpi2_name);
				((TextView)findViewById(R.id.tab3)).setText(i.kpi3_name);
			} else {
				if (!commit) {
					findViewById(R.id.pb).setVisibility(View.GONE);
				}
				Toast.makeText(getApplicationContext(), msg.obj + "",
						Toast.LENGTH_SHORT).show();
				if (msg.what == 0) {
					finish();
				}
			}
		};
	};
	/**
	 * Grade labels passed by the caller; only the first three entries are used.
	 */
	private String[] names;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = getIntent().getBooleanExtra(IntentExtras.EXTRA_SPECIAL, false);

		// Only skins 1 and 2 wire a cancel button, and only the default layout has the read-aloud
		// checkbox.
		if (sp) {
			ClientDetailInfo.Skin s = ThemeManager.skin;
			String theme = s.name;
			if ("1".equals(theme)) {
				setContentView(R.layout.remark_create1);
				findViewById(R.id.btn_cancel).setOnClickListener(this);
			} else if ("2".equals(theme)) {
				setContentView(R.layout.remark_create2);
				findViewById(R.id.btn_cancel).setOnClickListener(this);
			} else if ("3".equals(theme)) {
				setContentView(R.layout.remark_create3);
			}
			
			int topColor = ThemeManager.getColor(s.bgcolors.get("top_bar"));
			findViewById(R.id.top_bar).setBackgroundColor(topColor);
			
		} else {
			setContentView(R.layout.shop_comment_new);
			findViewById(R.id.c_main).setBackgroundDrawable(new BgDrawable(this));
			
			speaker = (CheckBox) findViewById(R.id.cb_specker);
			findViewById(R.id.btn_speak_txt).setOnClickListener(this);
		}

		bid=getIntent().getStringExtra("bids");
		
		findViewById(R.id.btn_commit).setOnClickListener(this);
		upload = (TextView) findViewById(R.id.btn_upload);
		upload.setOnClickListener(this);

		sync = (LinearLayout) findViewById(R.id.cb_sync);
		out = new SyncLogic.SyncBean();
		SyncLogic.addSyncViews(this, sync, out);
		
		imageView = (ImageView) findViewById(R.id.input_img);
		imageView.setOnClickListener(this);
		
		// When the caller supplies names, they are shown and the early return skips the network
		// lookup.
		names = getIntent().getStringArrayExtra(IntentExtras.EXTRA_KPI_NAMES);
		if(names!=null) {
			((TextView)findViewById(R.id.tab1)).setText(names[0]);
			((TextView)findViewById(R.id.tab2)).setText(names[1]);
			((TextView)findViewById(R.id.tab3)).setText(names[2]);
			return;
		}
		getNames();
	}
	
	/**
	 * Fetches the grade names for bid with request 4158. The result is forwarded to mHandler as
	 * what 2 so the views change on the UI thread. An error is ignored, and the layout's own
	 * labels stay.
	 */
	private void getNames() {
		IHttpTask t = HttpTaskFactory.getFactory().createTask(4158);
		t.setParams(bid);
		HttpTaskFactory.getFactory().sendRequest(new SingleTaskHttp(new IDataCallback<KpiNameInfo>() {

			@Override
			public void onError(String reason) {
			}

			@Override
			public void onGetData(KpiNameInfo data) {
					mHandler.sendMessage(mHandler.obtainMessage(2, data));
			}
		}), t);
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
						// The camera result is only a bitmap, so it is written to a
						// timestamp-named file under the image folder to have a path to upload.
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
					// If no bitmap can be decoded from the resolved path, filepath is cleared so
					// no image is sent.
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
	 * Rejects empty text, and text shorter than 10 characters, with an error on the input before
	 * commit is set. A 9-character review fails; a 10-character one is sent.
	 */
	public void send(String str,String bid,String sns,boolean specker){
		if (commit)
			return;
		if (TextUtils.isEmpty(str)) {
			TextView input = (TextView) findViewById(R.id.input_text);
			input.setError("您还没输入内容!");
			return;
		} else {
			if (str.length() < 10) {
				TextView input = (TextView) findViewById(R.id.input_text);
				input.setError("至少输入10个字符!");
				return;
			}
		}

		findViewById(R.id.pb).setVisibility(View.VISIBLE);

		commit = true;
		if (logic == null) {
			logic = new SearchLogic();
		}
		RemarkPoiParams params = new RemarkPoiParams();
		params.poi_id = bid;
		params.parent_id = "0";
		// Share targets get fresh_news appended when specker is true. "a" becomes "a,fresh_news",
		// and an empty list becomes "fresh_news" alone.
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
		// Each kpi level is ten times the grade read from its StarGradeView, sent as a string; a
		// grade of 4 gives 40.
		StarGradeView gb = (StarGradeView) findViewById(R.id.grade_1);

		params.kpi1_level = ""+ gb.getGrade()*10 ;
		
		gb = (StarGradeView) findViewById(R.id.grade_2);
		params.kpi2_level = ""+ gb.getGrade()*10 ;
		
		gb = (StarGradeView) findViewById(R.id.grade_3);
		params.kpi3_level = ""+ gb.getGrade()*10 ;
		params.info = str;
		// The answer arrives through onGetData or onError.
		logic.postRemarkPoi(this, params, filepath, sp);
	
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_commit) {
			String str = ((TextView) findViewById(R.id.input_text)).getText().toString();
			// speaker exists only in the default layout, so the read-aloud flag is false in the
			// themed ones.
			send(str, bid, out==null ? "" : out.getSns(), speaker !=null && speaker.isChecked());
		}
		else if (v.getId() == R.id.btn_upload) {
			new AlertDialog.Builder(this).setItems(
					new String[] { "拍一张", "去图片库" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// Request code 2 selects the camera branch of onActivityResult;
								// code 1 goes to the gallery branch.
								ImageUtil.toGetImgFromCamera(NewCommentAct.this, 2);
							} else {
								ImageUtil.intentToGetImg(NewCommentAct.this, 1);
							}
						}
					}).show();
		} else if (v.getId() == R.id.btn_speak_txt) {
			speaker.performClick();
		} else if (v.getId() == R.id.input_img) {

			new AlertDialog.Builder(this)
					.setTitle("请选择")
					.setMessage("是否取消上传图片")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removing the preview also clears filepath, so send posts no
									// image.
									imageView.setImageBitmap(null);
									filepath = null;

								}
							}).setNegativeButton("取消", null).show();
			
		}
		else if (v.getId() == R.id.btn_cancel) {
			finish();
		}
	}

	@Override
	public void onError(String reason) {
		// commit is reset before the message, so the handler hides the progress bar and allows
		// another submit.
		commit=false;
		mHandler.sendMessage(mHandler.obtainMessage(1, reason));
	}

	@Override
	public void onGetData(String data) {
		commit=false;
		mHandler.sendMessage(mHandler.obtainMessage(0, data));
	}

}
