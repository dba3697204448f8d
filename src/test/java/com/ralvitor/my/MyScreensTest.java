/*
 * Drives the profile screens under Robolectric against the app's server. Each test logs in, builds
 * an activity with full setup, waits for the background load to show its text, then clicks views
 * or list rows and checks the intent the screen starts next. The helpers start and open wrap that
 * build, click and inspect pattern. The static session fields MPApplication.user and userId are
 * shared state, and one test clears them by hand to reach the no-user branch.
 */
package com.ralvitor.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvitor.AppCase;
import com.ralvitor.application.MPApplication;
import com.ralvitor.groups.GroupsTest;
import com.ralvitor.http.info.CheckinInfo;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.PoiRemarkInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.CheckinParams;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.goods.GoodsRemarkReplyListAct;
import com.ralvitor.maapin.groups.Gp;
import com.ralvitor.maapin.groups.GroupMineAct;
import com.ralvitor.maapin.groups.GroupsMain;
import com.ralvitor.maapin.my.*;
import com.ralvitor.maapin.search.CheckinDetialAct;
import com.ralvitor.maapin.search.CommentReplyAct;
import com.ralvitor.maapin.settings.sync.SyncAct;
import com.ralvitor.widget.StarGradeView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyScreensTest extends AppCase {

	/**
	 * setup() runs create, start and resume, so any load begun in onCreate is already under way
	 * before the test reads views.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent it) {
		return Robolectric.buildActivity(c, it).setup().get();
	}

	/**
	 * Clicks row i with a null view, passing i as both position and id, then takes the intent the
	 * activity started in response and checks it targets c. The intent is returned so callers can
	 * read its extras.
	 */
	private static Intent open(Activity a, ListView lv, int i, Class<?> c) {
		lv.performItemClick(null, i, i);
		Intent it = nextStarted(a);
		assertEquals(c.getName(), it.getComponent().getClassName());
		return it;
	}

	@Test
	public void panelShowsUserAndOpensMenus() {
		login("zhangsan", "123456");
		MyMapingAct a = start(MyMapingAct.class, new Intent());
		// The points line appears only after the user record loads, so waiting on it orders every
		// later check after that load.
		waitForText(a, "积分：120");
		// The avatar arrives separately from the record, so it is polled until a drawable is set.
		waitFor(() -> ((ImageView) a.findViewById(R.id.my_icon)).getDrawable() != null);
		assertTrue(texts(a).contains("zhangsan"));
		assertEquals("7", texts(a.findViewById(R.id.count)).get(0));
		a.findViewById(R.id.my_menu1).performClick();
		// The messages menu passes the per-category counts as a string array extra, in exactly the
		// order asserted here.
		assertArrayEquals(new String[] { "5", "1", "0", "1" },
				nextStarted(a).getStringArrayExtra(IntentExtras.EXTRA_MSG_COUNTS));
		a.findViewById(R.id.my_menu2).performClick();
		// The profile menu hands on the logged-in user record itself, identified by its id.
		assertEquals("1", ((UserInfo) nextStarted(a).getSerializableExtra("user")).userid);
		a.findViewById(R.id.myGroup).performClick();
		Intent g = nextStarted(a);
		assertEquals(GroupMineAct.class.getName(), g.getComponent().getClassName());
		assertTrue(g.getBooleanExtra("fromMaapin", false));
		// The intent captured from the panel is fed into a fresh GroupMineAct, so the fromMaapin
		// flag reaches the group list as it would in the app.
		GroupMineAct mine = start(GroupMineAct.class, g);
		waitForText(mine, "名优茶庄");
		// The list is taken as the first child of the content frame rather than by id.
		ListView gps = (ListView) ((ViewGroup) mine.findViewById(android.R.id.content)).getChildAt(0);
		gps.performItemClick(null, 0, 0);
		Intent gp = nextStarted(mine);
		// Both extras are joined into one string, so a single assert covers the place id and the
		// flag forwarded from the panel.
		assertEquals("3 true", gp.getStringExtra("poiId") + " " + gp.getBooleanExtra("fromMaapin", false));
		// Starting the groups host with that intent sets the static Gp.MaapinState flag and puts
		// the place id into the host's current child activity.
		GroupsMain host = GroupsTest.host(gp);
		assertTrue(Gp.MaapinState);
		assertEquals("3", host.getLocalActivityManager().getCurrentActivity().getIntent().getStringExtra("poiId"));
		// Parallel arrays: a click on ids[i] must open to[i]. Each click is checked at once, so a
		// wrong target points at its index.
		int[] ids = { R.id.my_settings, R.id.my_modify, R.id.my_score_view, R.id.my_menu3, R.id.my_menu4,
				R.id.my_menu5, R.id.my_menu6 };
		Class<?>[] to = { SyncAct.class, MyEditAct.class, MyScoresAct.class, MyStoresAct.class, MyFeetAct.class,
				MySubscribeAct.class, MyFreshNewsAct.class };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals(to[i].getName(), nextStarted(a).getComponent().getClassName());
		}
	}

	@Test
	public void panelHidesZeroBadgeAndClosesWithoutUser() {
		login("zhaoliu", "654321");
		MyMapingAct a = start(MyMapingAct.class, new Intent());
		waitForText(a, "积分：0");
		// With zero points the badge view is hidden instead of showing 0.
		assertEquals(View.GONE, a.findViewById(R.id.count).getVisibility());
		// Clearing both static session fields makes the next panel find no user, so it toasts and
		// finishes during setup.
		MPApplication.user = null;
		MPApplication.userId = null;
		MyMapingAct b = start(MyMapingAct.class, new Intent());
		assertEquals("无法获取您的信息，请重新登陆。", lastToast());
		assertTrue(b.isFinishing());
	}

	@Test
	public void footprintTabsOpenTheirRows() {
		login("zhangsan", "123456");
		MyFeetAct a = start(MyFeetAct.class, new Intent());
		// The footprint screen opens on its check-ins tab, and the list is taken once five rows
		// are loaded.
		ListView lv = rows(a, 5);
		// Row texts run place with an @ prefix, body, date and reply label, so index 3 is always
		// the reply count.
		assertEquals(Arrays.asList("@名优茶庄", "来买茶", "2024-03-13", "回复：0"), rowTexts(lv, 0));
		assertEquals("回复：1", rowTexts(lv, 1).get(3));
		// Five rows are less than a page, so no load-more footer is added.
		assertEquals(0, lv.getFooterViewsCount());
		CheckinInfo ci = (CheckinInfo) open(a, lv, 0, CheckinDetialAct.class).getSerializableExtra("check_in");
		assertEquals("13 zhangsan 1", ci.id + " " + ci.user_name + " " + ci.user_id);

		// tab_2 switches the same list to place remarks, and each row carries a star grade.
		a.findViewById(R.id.tab_2).performClick();
		lv = rows(a, 5);
		assertEquals(Arrays.asList("@名优茶庄", "茶叶不错", "2024-03-15", "回复：0"), rowTexts(lv, 0));
		// getView is called directly so that row 4 is inflated even if it is off screen.
		StarGradeView stars = (StarGradeView) lv.getAdapter().getView(4, null, lv).findViewById(R.id.comment_grade);
		assertEquals(3, stars.getGrade());
		PoiRemarkInfo pr = (PoiRemarkInfo) open(a, lv, 0, CommentReplyAct.class).getSerializableExtra("remark");
		assertEquals("15 zhangsan 1", pr.id + " " + pr.user_name + " " + pr.user_id);

		// tab_3 lists goods remarks, which have no star grade, so the grade view is gone.
		a.findViewById(R.id.tab_3).performClick();
		lv = rows(a, 2);
		assertEquals(Arrays.asList("@龙井茶", "好喝", "2024-03-05", "回复：0"), rowTexts(lv, 0));
		assertEquals(View.GONE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.comment_grade).getVisibility());
		// Goods-remark rows hand both the remark and its good to the reply screen.
		Intent it = open(a, lv, 1, GoodsRemarkReplyListAct.class);
		RemarkInfo r = (RemarkInfo) it.getSerializableExtra("remark");
		GoodInfo good = (GoodInfo) it.getSerializableExtra("good");
		assertEquals("1 包装精美 2 zhangsan", r.id + " " + r.info + " " + r.replyNum + " " + r.user.username);
		assertEquals("4 铁观音礼盒", good.id + " " + good.name);
	}

	@Test
	public void footprintsOfGivenUserPageByFooter() {
		UserInfo zhaoliu = login("zhaoliu", "654321");
		// Eleven check-ins for the second account at place 2 are one more than a page of ten,
		// which makes the footer path reachable.
		for (int i = 1; i <= 11; i++) {
			CheckinParams p = new CheckinParams();
			p.poi_id = "2";
			p.parent_id = "0";
			p.info = "足迹" + i;
			assertEquals("签到成功", call(0x1018, p));
		}
		login("zhangsan", "123456");
		// A user extra makes the screen list that user's footprints instead of the logged-in
		// user's.
		MyFeetAct a = start(MyFeetAct.class, new Intent().putExtra("user", zhaoliu));
		ListView lv = rows(a, 10);
		assertEquals(Arrays.asList("@川味小厨", "足迹11"), rowTexts(lv, 0).subList(0, 2));
		assertEquals(1, lv.getFooterViewsCount());
		// Position 10 is the footer, just after the ten loaded rows; clicking it loads the
		// eleventh and removes the footer.
		lv.performItemClick(null, 10, 10);
		rows(a, 11);
		// Rows are newest first, so the last row holds the first check-in.
		assertEquals("足迹1", rowTexts(lv, 10).get(1));
		assertEquals(0, lv.getFooterViewsCount());
		// Re-clicking the current tab keeps all eleven loaded rows rather than dropping back to
		// one page.
		a.findViewById(R.id.tab_1).performClick();
		assertEquals(11, lv.getAdapter().getCount());
		CheckinInfo ci = (CheckinInfo) open(a, lv, 0, CheckinDetialAct.class).getSerializableExtra("check_in");
		assertEquals("zhaoliu 4", ci.user_name + " " + ci.user_id);
	}

	/** The page loads the whole record from the server, as CommentReplyAct hands only name, id and image. */
	@Test
	public void userDetailLoadsWholeUser() {
		UserInfo lisi = new UserInfo();
		lisi.userid = "2";
		lisi.username = "lisi";
		// The assignment compiles only because MyFriendMainAct is a UserDetailAct. Title and
		// labels come from the server record, not from the two fields set in the extra.
		UserDetailAct a = start(MyFriendMainAct.class, new Intent().putExtra("user", lisi));
		waitForText(a, "城市：上海");
		assertEquals("李四", a.getTitle().toString());
		// The content texts are matched in full and in order, so an added or reordered label fails
		// here.
		assertEquals(Arrays.asList("lisi", "性别：女", "星座：天秤座", "城市：上海", "生日：1988-10-01"),
				texts(a.findViewById(android.R.id.content)));
		waitFor(() -> ((ImageView) a.findViewById(R.id.icon)).getDrawable() != null);
	}

	@Test
	public void friendPageRefusedOrClosedWithoutUser() {
		UserInfo u = new UserInfo();
		u.userid = "99";
		MyFriendMainAct a = start(MyFriendMainAct.class, new Intent().putExtra("user", u));
		waitFor(() -> "用户不存在".equals(lastToast()));
		// An unknown id leaves the labels in place with empty values after the refusal toast.
		assertTrue(texts(a).containsAll(Arrays.asList("性别：", "城市：")));
		// A bare uid extra with no user object is refused at once, and the screen finishes during
		// setup.
		MyFriendMainAct b = start(MyFriendMainAct.class, new Intent().putExtra("uid", "3"));
		assertEquals("获取用户信息失败，请稍侯重试", lastToast());
		assertTrue(b.isFinishing());
	}
}
