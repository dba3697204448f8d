/*
 * Exercises place remarks across the list screen, the reply detail and the new-remark form,
 * including their skin layouts. Intents captured from one screen are fed into the next through
 * start, so each test follows a user's path across screens. waitRows and waitChildren poll because
 * rows and replies fill in after background loads. Some checks confirm results by querying the
 * server directly through call.
 */
package com.ralvitor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.AppCase;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.http.params.RemarkPoiParams;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.search.CommentReplyAct;
import com.ralvitor.maapin.search.NewCommentAct;
import com.ralvitor.maapin.search.ShopCommentAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.widget.StarGradeView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RemarkTest extends AppCase {

	/**
	 * The three kpi names are set because the new-remark form shows them as its grade labels.
	 */
	private static Intent shopIntent(String id, String name, boolean special) {
		PoiInfo p = new PoiInfo();
		p.id = id;
		p.name = name;
		p.isSpecial = special;
		p.kpi1_name = "品质";
		p.kpi2_name = "价格";
		p.kpi3_name = "服务";
		return new Intent().putExtra(IntentExtras.EXTRA_POI, p);
	}

	/** Starts the screen with a parcelled copy of the intent, as the system hands it over. */
	private static <T extends Activity> T start(Class<T> c, Intent it) {
		Parcel p = Parcel.obtain();
		// setClass gives the intent its component, and setDataPosition(0) rewinds so reading
		// starts at the written data.
		it.setClass(RuntimeEnvironment.getApplication(), c).writeToParcel(p, 0);
		p.setDataPosition(0);
		return Robolectric.buildActivity(c, Intent.CREATOR.createFromParcel(p)).setup().get();
	}

	/** Waits for n rows, or for the first page when n < 0. */
	private static void waitRows(final ListView lv, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is null until the first load sets it, so it is checked before
				// counting.
				return lv.getAdapter() != null && (n < 0 || lv.getAdapter().getCount() == n);
			}
		});
	}

	private static void waitChildren(final ViewGroup g, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return g.getChildCount() == n;
			}
		});
	}

	private static int stars(View v, int id) {
		return ((StarGradeView) v.findViewById(id)).getGrade();
	}

	private static String started(Activity a) {
		return nextStarted(a).getComponent().getClassName();
	}

	/** Jobs 13, 15: stars are kpi_level / 10; a reply raises the count handed back to the row. */
	@Test
	public void placeRemarksPageAndTakeBackReplyCount() {
		ShopCommentAct shop = start(ShopCommentAct.class, shopIntent("1", "老北京茶馆", false));
		ListView lv = (ListView) shop.findViewById(R.id.list);
		// Place 1 has twelve remarks, and the adapter count includes the footer, so the first page
		// is ten rows plus the footer, eleven in all.
		waitRows(lv, 11);
		assertEquals(Arrays.asList("zhangsan", "评论12", "2024-03-12", "回复  2"), texts(lv.getChildAt(0)));
		assertEquals(3, stars(lv.getChildAt(0), R.id.comment_grade));
		// Position 10 is the footer. The click loads the last two remarks, and with the footer
		// gone the count is exactly twelve.
		lv.performItemClick(null, 10, 10);
		waitRows(lv, 12);
		lv.performItemClick(null, 0, 0);
		Intent it = nextStarted(shop);
		// The captured intent is started for real, so the detail reads the same extras the list
		// sent.
		CommentReplyAct detail = start(CommentReplyAct.class, it);
		waitForText(detail, "同意");
		assertTrue(texts(detail).containsAll(Arrays.asList("zhangsan@老北京茶馆", "评论12", "回复：2", "下次再去")));
		View send = detail.findViewById(R.id.btn_relay);
		send.performClick();
		// The first send without a session opens login.
		assertEquals(LoginAct.class.getName(), started(detail));
		login("lisi", "123456");
		TextView edit = (TextView) detail.findViewById(R.id.input_text);
		send.performClick();
		// Empty reply text is refused with an error on the field.
		assertEquals("请输入回复内容。", edit.getError());
		edit.setText("说得对");
		send.performClick();
		// After posting, the count goes from 2 to 3 and the new reply becomes the first child.
		waitForText(detail, "回复：3");
		ViewGroup content = (ViewGroup) detail.findViewById(R.id.content);
		assertEquals(Arrays.asList("lisi", "刚刚", "说得对"), texts(content.getChildAt(0)));
		// Back sets RESULT_OK with the new count as a string extra.
		detail.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		Intent back = shadowOf(detail).getResultIntent();
		assertEquals("3", back.getStringExtra("count"));
		// Feeding that result to the list updates the row's label without reloading it.
		shadowOf(shop).receiveResult(it, Activity.RESULT_OK, back);
		waitForText(shop, "回复  3");
		// The server confirms the reply was stored under remark 12 with the second account's name.
		PoiRemarkInfo mine = ((BaseListInfo<PoiRemarkInfo>) call(0x1044, new String[] { "0", "12" })).get(0);
		assertEquals("lisi 说得对", mine.user_name + " " + mine.info);
	}

	/** Jobs 13, 14: empty view; new remark needs login, takes the kpi names, refuses under 10 characters. */
	@Test
	public void emptyPlaceGatesNewRemarkAndRefusesShortText() {
		ShopCommentAct shop = start(ShopCommentAct.class, shopIntent("2", "川味小厨", false));
		// The hidden progress bar marks the end of the load even when no row arrives.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shop.findViewById(R.id.pb).getVisibility() == View.GONE;
			}
		});
		assertEquals(View.VISIBLE, shop.findViewById(R.id.empty).getVisibility());
		View add = shop.findViewById(R.id.new_remark);
		add.performClick();
		assertEquals(LoginAct.class.getName(), started(shop));
		login("zhangsan", "123456");
		add.performClick();
		Intent it = nextStarted(shop);
		assertEquals("2", it.getStringExtra("bids"));
		NewCommentAct act = start(NewCommentAct.class, it);
		assertTrue(texts(act).containsAll(Arrays.asList("品质", "价格", "服务")));
		TextView text = (TextView) act.findViewById(R.id.input_text);
		act.findViewById(R.id.btn_commit).performClick();
		assertEquals("您还没输入内容!", text.getError());
		text.setText("味道很好，下次再来");
		act.findViewById(R.id.btn_commit).performClick();
		// This text is 9 characters (4 + comma + 4), one short of the minimum, so it is refused
		// and the form stays open.
		assertEquals("至少输入10个字符!", text.getError());
		assertFalse(act.isFinishing());
		// Nothing was stored for place 2.
		assertEquals(0, ((BaseListInfo<?>) call(0x1041, new String[] { "0", "2" })).size());
	}

	/** Job 14: names from request 4158; grades sent x10 (server averages 40,30,50); the photo is uploaded. */
	@Test
	public void specialNewRemarkSendsGradesTimesTenAndPhoto() throws Exception {
		login("wangwu", "123456");
		NewCommentAct act = start(NewCommentAct.class, new Intent().putExtra("bids", "3").putExtra(IntentExtras.EXTRA_SPECIAL, true));
		// No kpi names are passed in here, so the form fetches them and the test waits for the
		// first label.
		waitForText(act, "品质");
		((StarGradeView) act.findViewById(R.id.grade_1)).setGrade(4);
		((StarGradeView) act.findViewById(R.id.grade_2)).setGrade(3);
		((StarGradeView) act.findViewById(R.id.grade_3)).setGrade(5);
		File png = File.createTempFile("remark", ".png");
		png.deleteOnExit();
		FileOutputStream out = new FileOutputStream(png);
		out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4YGAAAALUASE6aDcJAAAAAElFTkSuQmCC"));
		out.close();
		act.findViewById(R.id.btn_upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The gallery result hands over the temp file's URI, and its file name is what the stored
		// image URL ends with.
		shadowOf(act).receiveResult(nextStarted(act), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		((TextView) act.findViewById(R.id.input_text)).setText("茶香浓郁，回味很悠长");
		act.findViewById(R.id.btn_commit).performClick();
		// The form finishes only after the post succeeds, so finishing marks the end of the
		// request.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return act.isFinishing();
			}
		});
		assertEquals("评论成功", lastToast());
		PoiRemarkInfo r = ((BaseListInfo<PoiRemarkInfo>) call(0x1041, new String[] { "0", "3" })).get(0);
		assertEquals("茶香浓郁，回味很悠长 40", r.info + " " + r.kpi_level);
		assertTrue(r.image_url, r.image_url.endsWith("/img/" + png.getName()));
	}

	/** Job 15: the replies footer loads the next page. */
	@Test
	public void repliesLoadPageByPage() {
		login("wangwu", "123456");
		// Eleven replies posted directly under remark 11 are one more than the first page shows.
		for (int i = 0; i < 11; i++) {
			RemarkPoiParams p = new RemarkPoiParams();
			p.parent_id = "11";
			p.poi_id = "1";
			p.info = "回复" + i;
			call(0x1040, p);
		}
		PoiRemarkInfo r = new PoiRemarkInfo();
		r.id = "11";
		r.poi_id = "1";
		// reply_counts matches the eleven replies posted above.
		r.reply_counts = "11";
		CommentReplyAct act = start(CommentReplyAct.class, new Intent().putExtra("remark", r));
		ViewGroup content = (ViewGroup) act.findViewById(R.id.content);
		waitChildren(content, 21);
		// Replies are newest first, so the first child holds the last one posted.
		assertEquals("回复10", texts(content.getChildAt(0)).get(2));
		// Child 20 is the last child; clicking it loads more, after which it holds the oldest
		// reply.
		content.getChildAt(20).performClick();
		waitChildren(content, 22);
		assertEquals("回复0", texts(content.getChildAt(20)).get(2));
	}

	/** Jobs 13-15: skins 1-3 pick their layouts and rows. */
	@Test
	public void specialSkinsPickLayouts() {
		login("zhangsan", "123456");
		RemarkPoiParams p = new RemarkPoiParams();
		p.parent_id = "0";
		p.poi_id = "3";
		// Levels are sent already multiplied by ten, so 30 shows as three stars.
		p.kpi1_level = p.kpi2_level = p.kpi3_level = "30";
		p.info = "环境优雅，服务周到";
		call(0x1040, p);
		for (String skin : new String[] { "1", "2", "3" }) {
			ThemeManager.skin.name = skin;
			// Skin 3 merges user, place and text into one line and prefixes the reply count.
			boolean three = skin.equals("3");
			ShopCommentAct shop = start(ShopCommentAct.class, shopIntent("3", "名优茶庄", true));
			ListView lv = (ListView) shop.findViewById(R.id.list);
			// Any first page will do, since n < 0 skips the row count.
			waitRows(lv, -1);
			List<String> row = three ? Arrays.asList("zhangsan@名优茶庄：环境优雅，服务周到", "回复：0") : Arrays.asList("zhangsan@名优茶庄", "环境优雅，服务周到", "0");
			assertTrue(skin, texts(lv.getChildAt(0)).containsAll(row));
			assertEquals(3, stars(lv.getChildAt(0), R.id.comment_grade));
			assertTrue(texts(shop).contains(three ? "发表" : "点评"));
			lv.performItemClick(null, 0, 0);
			CommentReplyAct detail = start(CommentReplyAct.class, nextStarted(shop));
			assertEquals(three ? "回复：0" : "0", ((TextView) detail.findViewById(R.id.relay_count)).getText().toString());
			assertEquals(3, stars(detail.getWindow().getDecorView(), R.id.remark_stars));
			// On this layout the add button carries the new_checkin id rather than new_remark.
			shop.findViewById(R.id.new_checkin).performClick();
			NewCommentAct add = start(NewCommentAct.class, nextStarted(shop));
			assertTrue(texts(add).contains("品质"));
			View cancel = add.findViewById(R.id.btn_cancel);
			// Only skin 3 lacks a cancel button; the other skins finish the form on cancel.
			if (three) {
				assertNull(cancel);
			} else {
				cancel.performClick();
				assertTrue(add.isFinishing());
			}
		}
	}
}
