/*
 * Robolectric tests for the groups host and the group message screens, plus static helpers that
 * GroupLettersTest imports. open always adds poiId "3". waitRows counts rows without the footer,
 * and more reports whether a visible footer offers another page. confirm clicks the latest alert
 * dialog's positive button and drains the main looper. host swaps the sdk-sandbox feature flags
 * before building GroupsMain, whose tabs are child activities.
 */
package com.ralvitor.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.ralvitor.AppCase;
import com.ralvitor.http.info.GpMsgInfo;
import com.ralvitor.http.params.GetGpMsgParam;
import com.ralvitor.http.params.LeaveGpMsgParam;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.MaapinLauncherNew;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.groups.Gp;
import com.ralvitor.maapin.groups.GroupMsgAct;
import com.ralvitor.maapin.groups.GroupMsgRepliesAct;
import com.ralvitor.maapin.groups.GroupMyMsgAct;
import com.ralvitor.maapin.groups.GroupNewMsgAct;
import com.ralvitor.maapin.groups.GroupUserAct;
import com.ralvitor.maapin.groups.GroupUserAct3;
import com.ralvitor.maapin.groups.GroupsMain;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class GroupsTest extends AppCase {

	@Before
	public void notFromMaapin() {
		Gp.MaapinState = false;
	}

	// Robolectric's ActivityThread has no system context for the sdk-sandbox check of child activities
	public static GroupsMain host(Intent intent) {
		// Every flag reads as false, so the sandbox check of child activities is skipped.
		// FEATURE_FLAGS is a static field.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((f, d) -> false));
		return open(GroupsMain.class, intent);
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		// putExtra changes the caller's Intent object too, so the extra stays in the intent after
		// the call.
		return Robolectric.buildActivity(c, intent.putExtra("poiId", "3")).setup().get();
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	static void waitRows(final ListView l, final int n) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getCount includes the footer, so it is subtracted; for example, ten rows plus
				// the footer give 11 - 1 = 10.
				return l.getCount() - l.getFooterViewsCount() == n;
			}
		});
	}

	static boolean more(ListView l) {
		// The footer is the last adapter position, so its view is built there and checked for
		// visibility.
		return l.getFooterViewsCount() == 1
				&& l.getAdapter().getView(l.getCount() - 1, null, l).getVisibility() == View.VISIBLE;
	}

	static View row(ListView l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the dialog's click handler finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static ArrayList<GpMsgInfo> myMsgs() {
		GetGpMsgParam p = new GetGpMsgParam();
		p.poiId = "3";
		return (ArrayList<GpMsgInfo>) call(0xF00035, p);
	}

	@Test
	public void groupsFromMaapinHostTabsAndHomeReturns() {
		login("zhangsan", "123456");
		Intent in = new Intent().putExtra("fromMaapin", true);
		GroupsMain host = host(in);
		// GroupMsgAct is current at first. Each tab button switches the child activity in the
		// LocalActivityManager.
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof GroupMsgAct);
		host.findViewById(R.id.btnMsg).performClick();
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof GroupMyMsgAct);
		waitForText(host, "周末营业吗？");
		host.findViewById(R.id.btnGroup).performClick();
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof GroupUserAct);
		host.findViewById(R.id.btnHome).performClick();
		Intent home = nextStarted(host);
		assertEquals(MaapinLauncherNew.class.getName(), home.getComponent().getClassName());
		// Home starts the launcher with exactly clear-top and single-top set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
	}

	@Test
	public void skinThreeMembersTabIsGroupUserAct3() {
		// ThemeManager.skin is static; name "3" makes the members tab open GroupUserAct3.
		ThemeManager.skin.name = "3";
		GroupsMain host = host(new Intent());
		host.findViewById(R.id.btnGroup).performClick();
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof GroupUserAct3);
		assertEquals("群成员", ((TextView) host.findViewById(R.id.textTab)).getText().toString());
		waitForText(host, "wangwu");
	}

	// a skin name that no layout names takes the groups layout and its tabs
	@Test
	public void otherSkinNameOpensGroups() {
		ThemeManager.skin.name = "0";
		GroupsMain host = host(new Intent());
		host.findViewById(R.id.btnGroup).performClick();
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof GroupUserAct);
	}

	@Test
	public void myMessagesOpenRepliesAndEditor() {
		login("zhangsan", "123456");
		GroupMyMsgAct act = open(GroupMyMsgAct.class, new Intent());
		ListView l = list(act);
		waitRows(l, 2);
		assertEquals("周末营业吗？", text(row(l, 0), R.id.comment_text));
		assertEquals("zhangsan", text(row(l, 0), R.id.user_name));
		// Two rows fill less than a page, so no footer offers more.
		assertFalse(more(l));
		// Position 1 opens the replies screen with that message's id and the message itself as a
		// serializable extra.
		l.performItemClick(null, 1, 1);
		Intent replies = nextStarted(act);
		assertEquals(GroupMsgRepliesAct.class.getName(), replies.getComponent().getClassName());
		assertEquals("1", replies.getStringExtra("id"));
		assertEquals("什么时候上新茶？", ((GpMsgInfo) replies.getSerializableExtra(IntentExtras.EXTRA_GP_MSG)).info);
		// Tapping the box starts the editor with a new parameter: pid "0" for a fresh message and
		// poiId "3".
		act.findViewById(R.id.msg_box).performClick();
		LeaveGpMsgParam p = (LeaveGpMsgParam) nextStarted(act).getSerializableExtra(IntentExtras.EXTRA_NEW_GP_MSG_PARAM);
		assertEquals("0", p.pid);
		assertEquals("3", p.poiId);
	}

	// footer paging: a third page is offered after two full pages, and dropped after a short one
	@Test
	public void footerStaysWhilePagesAreFull() {
		login("zhaoliu", "654321");
		// Twenty-one messages make pages of 10, 10 and 1.
		for (int i = 1; i <= 21; i++) {
			LeaveGpMsgParam p = new LeaveGpMsgParam();
			p.poiId = "3";
			p.info = "留言" + i;
			p.sns = "";
			assertEquals("留言成功", call(0xF00030, p));
		}
		GroupMyMsgAct act = open(GroupMyMsgAct.class, new Intent());
		ListView l = list(act);
		waitRows(l, 10);
		assertTrue(more(l));
		l.performItemClick(null, 10, 10);
		waitRows(l, 20);
		assertTrue(more(l));
		// Messages are newest first, so row 10 is message 11 and row 20 is message 1.
		assertEquals("留言11", text(row(l, 10), R.id.comment_text));
		// The third page has a single row, which is short, so the footer is removed and the count
		// stays at 21.
		l.performItemClick(null, 20, 20);
		waitRows(l, 21);
		assertEquals(0, l.getFooterViewsCount());
		assertEquals("留言1", text(row(l, 20), R.id.comment_text));
	}

	@Test
	public void newMessageChecksTextDropsImageAndPosts() throws Exception {
		login("wangwu", "123456");
		LeaveGpMsgParam p = new LeaveGpMsgParam();
		p.poiId = "3";
		GroupNewMsgAct act = Robolectric.buildActivity(GroupNewMsgAct.class,
				new Intent().putExtra(IntentExtras.EXTRA_NEW_GP_MSG_PARAM, p)).setup().get();
		EditText input = (EditText) act.findViewById(R.id.input_text);
		// Spaces alone are refused with an error on the field, so the text is trimmed before it is
		// checked.
		input.setText("   ");
		act.findViewById(R.id.btn_commit).performClick();
		assertEquals("您还没输入内容!", input.getError());
		assertTrue(texts(act).contains("新浪微博"));
		File png = File.createTempFile("gpimg", ".png");
		png.deleteOnExit();
		FileOutputStream out = new FileOutputStream(png);
		out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4YGAAAALUASE6aDcJAAAAAElFTkSuQmCC"));
		out.close();
		act.findViewById(R.id.btn_upload).performClick();
		// The image picker's result is fed straight back with the temp file's Uri.
		shadowOf(act).receiveResult(nextStarted(act), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		ImageView img = (ImageView) act.findViewById(R.id.input_img);
		assertNotNull(img.getDrawable());
		// Tapping the image and confirming leaves a drawable whose bitmap is null.
		img.performClick();
		confirm();
		assertNull(((BitmapDrawable) img.getDrawable()).getBitmap());
		input.setText("有新品吗");
		act.findViewById(R.id.btn_commit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "留言成功".equals(lastToast());
			}
		});
		assertTrue(act.isFinishing());
		GpMsgInfo msg = myMsgs().get(0);
		assertEquals("有新品吗", msg.info);
		// The post carries an empty img, so a removed image is never uploaded.
		assertEquals("", msg.img);
	}

	// a refused post reaches onError: its text is toasted and the editor closes
	@Test
	public void newMessageRefusedWhenLoggedOut() {
		// No login and no parameter extra; the refusal must still close the editor.
		GroupNewMsgAct act = Robolectric.buildActivity(GroupNewMsgAct.class, new Intent()).setup().get();
		((EditText) act.findViewById(R.id.input_text)).setText("你好");
		act.findViewById(R.id.btn_commit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "请先登录".equals(lastToast());
			}
		});
		assertTrue(act.isFinishing());
	}
}
