/*
 * Robolectric tests for the group letter list, letter replies and group member screens. They use
 * GroupsTest helpers, which open activities for poi 3 and read adapter rows. Letters are seeded
 * through call with GpLetterParam, and after UI actions letters() reads back what the server
 * holds. longPress opens a row's context menu and returns the dialog Robolectric recorded, and
 * waitToast polls until the last toast has a given text.
 */
package com.ralvitor.groups;

import static com.ralvitor.groups.GroupsTest.confirm;
import static com.ralvitor.groups.GroupsTest.list;
import static com.ralvitor.groups.GroupsTest.more;
import static com.ralvitor.groups.GroupsTest.open;
import static com.ralvitor.groups.GroupsTest.row;
import static com.ralvitor.groups.GroupsTest.text;
import static com.ralvitor.groups.GroupsTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.AppCase;
import com.ralvitor.http.info.GpUserInfo;
import com.ralvitor.http.params.GetGpLetterDetailParam;
import com.ralvitor.http.params.GetGpUsersParam;
import com.ralvitor.http.params.GetMyGpLetterParam;
import com.ralvitor.http.params.GpLetterParam;
import com.ralvitor.http.tasks.GetGpLetterTask.GpLetterInfo;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.groups.Gp;
import com.ralvitor.maapin.groups.GroupLettersAct;
import com.ralvitor.maapin.groups.GroupLettersRepliesAct;
import com.ralvitor.maapin.groups.GroupUserAct;
import com.ralvitor.maapin.groups.GroupUserAct3;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GroupLettersTest extends AppCase {

	@Before
	public void notFromMaapin() {
		// Gp.MaapinState is static, so it is set to false before every test.
		Gp.MaapinState = false;
	}

	static void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(lastToast());
			}
		});
	}

	/**
	 * i indexes visible children rather than adapter positions. The context menu appears as an
	 * alert dialog, which is taken from ShadowAlertDialog.
	 */
	static AlertDialog longPress(ListView l, int i) {
		l.showContextMenuForChild(l.getChildAt(i));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@SuppressWarnings("unchecked")
	static ArrayList<GpLetterInfo> letters() {
		GetMyGpLetterParam p = new GetMyGpLetterParam();
		p.poiId = "3";
		// Lists the letters of poi 3 as the current login sees them.
		return (ArrayList<GpLetterInfo>) call(0xF00031, p);
	}

	@Test
	public void lettersOpenRepliesAndLongPressDeletes() {
		login("wangwu", "123456");
		GpLetterParam p = new GpLetterParam();
		p.userId = "2";
		// recId "0" starts a new letter. A letter id, as with "4" in the paging test, posts a
		// reply to that letter instead.
		p.recId = "0";
		p.poiId = "3";
		p.info = "删掉我";
		assertEquals("发送成功", call(0xF00033, p));
		p.info = "也删掉我";
		call(0xF00033, p);
		GroupLettersAct act = open(GroupLettersAct.class, new Intent());
		ListView l = list(act);
		// Three rows: the two letters just sent, newest first, then one the server already held.
		// No footer means this is the last page.
		waitRows(l, 3);
		assertEquals(0, l.getFooterViewsCount());
		assertEquals("也删掉我", text(row(l, 0), R.id.comment_text));
		assertEquals("wangwu", text(row(l, 2), R.id.user_name));
		// The pre-existing letter at row 2 opens its replies screen with its id, "4".
		l.performItemClick(null, 2, 2);
		Intent replies = nextStarted(act);
		assertEquals(GroupLettersRepliesAct.class.getName(), replies.getComponent().getClassName());
		assertEquals("4", replies.getStringExtra("id"));
		// the second delete is chosen before the first one's answer
		shadowOf(longPress(l, 0)).clickOnItem(0);
		// Item 0 of the context menu deletes. Both deletes must land, leaving one row on screen
		// and one letter on the server.
		shadowOf(longPress(l, 1)).clickOnItem(0);
		waitToast("删除成功");
		waitRows(l, 1);
		assertEquals("有优惠吗？", text(row(l, 0), R.id.comment_text));
		assertEquals(1, letters().size());
	}

	// footer paging on letters and on replies: a second full page keeps the footer
	@Test
	public void lettersAndRepliesPageWhileFull() {
		login("zhaoliu", "654321");
		GpLetterParam p = new GpLetterParam();
		p.userId = "2";
		p.poiId = "3";
		// Twenty new letters and twenty replies to letter 4 give both screens at least two full
		// pages.
		for (String rec : new String[] { "0", "4" }) {
			p.recId = rec;
			for (int i = 0; i < 20; i++) {
				p.info = "私信" + i;
				call(0xF00033, p);
			}
		}
		for (Activity act : new Activity[] { open(GroupLettersAct.class, new Intent()),
				open(GroupLettersRepliesAct.class, new Intent().putExtra("id", "4")) }) {
			ListView l = list(act);
			// Each screen first shows ten rows with the footer at position 10. The second page is
			// also full, so more() stays true at 20 rows.
			waitRows(l, 10);
			l.performItemClick(null, 10, 10);
			waitRows(l, 20);
			assertTrue(more(l));
		}
	}

	@Test
	public void letterRepliesSendOnlyText() {
		login("zhangsan", "123456");
		GroupLettersRepliesAct act = open(GroupLettersRepliesAct.class, new Intent().putExtra("id", "1"));
		ListView l = list(act);
		waitRows(l, 2);
		assertEquals("好的，已留货", text(row(l, 0), R.id.comment_text));
		// With the box empty, send posts nothing. Idling the main looper runs any queued work
		// first, so the absence of a toast is meaningful.
		act.findViewById(R.id.btnSend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(lastToast());
		EditText box = (EditText) act.findViewById(R.id.msg_box);
		box.setText("明天来取");
		act.findViewById(R.id.btnSend).performClick();
		waitToast("发送成功");
		// getCount includes any footer, so 3 means the sent reply was appended and no footer is
		// attached.
		assertEquals(3, l.getCount());
		assertEquals("明天来取", text(row(l, 2), R.id.comment_text));
		assertEquals("", box.getText().toString());
		GetGpLetterDetailParam p = new GetGpLetterDetailParam();
		p.pid = "1";
		@SuppressWarnings("unchecked")
		ArrayList<GpLetterInfo> server = (ArrayList<GpLetterInfo>) call(0xF00032, p);
		assertEquals(3, server.size());
		assertEquals("明天来取", server.get(2).info);
	}

	@Test
	public void membersShowAdminSendLetterAndChangeFriends() {
		login("zhangsan", "123456");
		GroupUserAct act = open(GroupUserAct.class, new Intent());
		ListView l = list(act);
		waitRows(l, 3);
		View lisi = row(l, 0);
		assertEquals("lisi", text(lisi, R.id.name));
		// Non-admin rows hide the admin icon as INVISIBLE, not GONE, so the row layout keeps its
		// space.
		assertEquals(View.VISIBLE, lisi.findViewById(R.id.adminIcon).getVisibility());
		assertEquals(View.INVISIBLE, row(l, 1).findViewById(R.id.adminIcon).getVisibility());
		lisi.findViewById(R.id.btnSend).performClick();
		// Confirming the send dialog with nothing typed is refused with the empty-message toast.
		confirm();
		assertEquals("输入消息内容为空，消息发送失败", lastToast());
		lisi.findViewById(R.id.btnSend).performClick();
		// The first child of the dialog's view is the text field for the letter.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText("李老板好");
		confirm();
		waitToast("发送成功");
		assertEquals("李老板好", letters().get(0).info);
		final View add = l.getChildAt(2).findViewById(R.id.btnAdd);
		add.performClick();
		// The add button is disabled while the request is pending and enabled again once it is
		// answered.
		assertFalse(add.isEnabled());
		waitToast("已加为好友");
		waitFor(() -> add.isEnabled());
		// For someone who is already a friend, the same button asks to confirm removal rather than
		// sending a request.
		add.performClick();
		assertEquals("确定要删除好友wangwu?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		lisi.findViewById(R.id.btnAdd).performClick();
		confirm();
		waitToast("已删除好友");
		GetGpUsersParam p = new GetGpUsersParam();
		p.poiId = "3";
		@SuppressWarnings("unchecked")
		ArrayList<GpUserInfo> users = (ArrayList<GpUserInfo>) call(0xF00036, p);
		// The server now shows the first member as not a friend and the third as a friend.
		assertFalse(users.get(0).isFriend);
		assertTrue(users.get(2).isFriend);
	}

	@Test
	public void skinThreeMembersLongPressSendsToEachAndAddsFriend() {
		login("zhaoliu", "654321");
		GroupUserAct3 act = open(GroupUserAct3.class, new Intent());
		ListView l = list(act);
		waitRows(l, 3);
		// Skin three's row layout uses adminIcon1 for the admin mark.
		assertEquals(View.VISIBLE, row(l, 0).findViewById(R.id.adminIcon1).getVisibility());
		for (int i = 0; i < 2; i++) {
			// Item 0 of the skin-three context menu sends a letter; one is sent to each of the
			// first two members.
			shadowOf(longPress(l, i)).clickOnItem(0);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((TextView) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText("你好" + i);
			confirm();
		}
		// Each send ends in its own toast, so two toasts mean both requests were answered.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		// Logging in as the second member shows the letter sent to them. The sender then logs back
		// in, so the menu acts for the sender again.
		login("zhangsan", "123456");
		assertEquals("你好1", letters().get(0).info);
		login("zhaoliu", "654321");
		AlertDialog menu = longPress(l, 0);
		// Item 1 of the menu adds a friend.
		assertEquals("加为好友", shadowOf(menu).getItems()[1]);
		shadowOf(menu).clickOnItem(1);
		waitToast("已加为好友");
	}
}
