/*
 * Drives the launcher against the stub server: it checks the promotions card, the tab highlights
 * and exit dialog, the more menu and its screens, the update check through UpdateAct, the search
 * kind dialog, and the login and map buttons. Every test sets up its own launcher after AppCase
 * has logged out and waited for the skin. The private helpers wrap the looper idling, highlight
 * checks, dialog access and waits for started activities.
 */
package com.ralvitor.famous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitor.AppCase;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.About;
import com.ralvitor.maapin.base.MaapinLauncherNew;
import com.ralvitor.maapin.base.MappingMainAct;
import com.ralvitor.maapin.base.SetMyLocAct;
import com.ralvitor.maapin.famous.FamousMarketAct;
import com.ralvitor.maapin.famous.FamousShopAct;
import com.ralvitor.maapin.my.MyMapingAct;
import com.ralvitor.maapin.settings.FeedBackAct;
import com.ralvitor.maapin.settings.UpdateAct;
import com.ralvitor.maapin.settings.account.LoginAct;
import com.ralvitor.maapin.settings.friends.InviteFriendsMainAct;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LauncherTest extends AppCase {

	@Test
	public void launcherShowsPromotionsCard() {
		MaapinLauncherNew home = Robolectric.setupActivity(MaapinLauncherNew.class);
		List<String> texts = texts(home);
		// The card's three item texts follow its title directly in view order.
		int card = texts.indexOf("优惠活动");
		assertTrue(texts.toString(), card >= 0);
		assertEquals("阿富汗啊的规划爱是", texts.get(card + 1));
		assertEquals("噶分噶是的", texts.get(card + 2));
		assertEquals("iafgj看地方奥迪", texts.get(card + 3));
		// AppCase cleared the user, so the logged-out label shows.
		assertTrue(texts.contains("登陆"));
	}

	/** Job 1: the tapped tab takes the highlight; back asks, cancel stays, confirm exits. */
	@Test
	public void menuHighlightAndExitDialog() {
		MaapinLauncherNew home = Robolectric.setupActivity(MaapinLauncherNew.class);
		assertTrue(lit(home, R.id.menu_1));
		home.findViewById(R.id.menu_3).performClick();
		assertTrue(lit(home, R.id.menu_3));
		assertFalse(lit(home, R.id.menu_1) || lit(home, R.id.menu_2) || lit(home, R.id.menu_4));
		// The first back press opens the exit dialog.
		home.onBackPressed();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您要退出程序吗？", shadowOf(exit).getMessage());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancel leaves the launcher running.
		assertFalse(home.isFinishing());
		home.onBackPressed();
		// A second back press shows the same dialog again, not a new one.
		assertSame(exit, ShadowAlertDialog.getLatestAlertDialog());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(home.isFinishing());
	}

	/** Job 1: FamousShopAct and FamousMarketAct are the launcher's screen; logged in the button reads 我. */
	@Test
	public void shopAndMarketAreTheSameScreen() {
		assertTrue(texts(Robolectric.setupActivity(FamousMarketAct.class)).contains("优惠活动"));
		// Logging in before creating FamousShopAct means that screen is built already logged in.
		login("zhangsan", "123456");
		List<String> texts = texts(Robolectric.setupActivity(FamousShopAct.class));
		assertTrue(texts.toString(), texts.contains("优惠活动") && texts.contains("我"));
	}

	/** Job 2: each more item opens its screen, a second tap stacks no dialog, closing lights menu_1. */
	@Test
	public void moreMenuItemsOpenTheirScreens() {
		MaapinLauncherNew home = Robolectric.setupActivity(MaapinLauncherNew.class);
		AlertDialog dialog = more(home);
		assertEquals(Arrays.asList("登陆", "用户邀请", "用户反馈", "路线查询", "设置我的位置", "检查更新", "关于"),
				Arrays.asList(shadowOf(dialog).getItems()));
		// While the menu is open menu_5 carries the highlight, not menu_1.
		assertTrue(lit(home, R.id.menu_5) && !lit(home, R.id.menu_1));
		home.findViewById(R.id.menu_5).performClick();
		// Tapping menu_5 again while the dialog is open shows the same dialog.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		// A null entry means the item must start no activity; index 3 is 路线查询.
		Class<?>[] screens = { LoginAct.class, InviteFriendsMainAct.class, FeedBackAct.class, null,
				SetMyLocAct.class, null, About.class };
		for (int i = 0; i < screens.length; i++) {
			// Index 5 is 检查更新, which makes a network request and has its own tests below.
			if (i == 5) {
				continue;
			}
			// The menu is reopened each pass, since choosing an item closes it.
			more(home);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			idle();
			Intent it = nextStarted(home);
			assertEquals("item " + i, screens[i] == null ? null : screens[i].getName(),
					it == null ? null : it.getComponent().getClassName());
			// After any choice the highlight goes back to menu_1.
			assertTrue("item " + i, lit(home, R.id.menu_1) && !lit(home, R.id.menu_5));
		}
		// Cancelling the menu without a choice also restores the menu_1 highlight.
		more(home).cancel();
		idle();
		assertTrue(lit(home, R.id.menu_1) && !lit(home, R.id.menu_5));
	}

	/** Job 3: version 3.0 gets bit 4, UpdateAct opens not forced with the server's url and text. */
	@Test
	public void checkUpdateRecommends() {
		MaapinLauncherNew home = Robolectric.setupActivity(MaapinLauncherNew.class);
		// The latest dialog after choosing 检查更新 is its progress dialog.
		final Dialog progress = checkUpdate(home);
		assertTrue(progress.isShowing());
		// The result arrives on a background thread, so waitStarted polls until the application
		// sees the start.
		Intent it = waitStarted();
		assertEquals(UpdateAct.class.getName(), it.getComponent().getClassName());
		assertFalse(it.hasExtra(IntentExtras.EXTRA_FORCE_UPDATE));
		// The expected download URL is the configured server URL with "/main" replaced by
		// "/img/app.apk".
		assertEquals(HttpConfig.getServerUrl().replace("/main", "/img/app.apk"), it.getStringExtra("dldUrl"));
		assertEquals("新版本：界面更流畅，修复若干问题", it.getStringExtra("updInfo"));
		// The progress dialog is closed by the time the update screen starts.
		assertFalse(progress.isShowing());
		UpdateAct upd = Robolectric.buildActivity(UpdateAct.class, it).setup().get();
		// Not forced, so the text, 下载 and 以后再说 all show, in that order.
		assertEquals(Arrays.asList("新版本：界面更流畅，修复若干问题", "下载", "以后再说"), texts(upd.findViewById(android.R.id.content)));
		clickText(upd, "下载");
		Intent view = nextStarted(upd);
		// Action and data are joined into one string, so one assertion checks both.
		assertEquals(Intent.ACTION_VIEW + " " + it.getStringExtra("dldUrl"), view.getAction() + " " + view.getData());
		clickText(upd, "以后再说");
		assertTrue(upd.isFinishing());
	}

	/** Job 3: below the minimum version bit 2 forces the update; the latest version opens nothing. */
	@Test
	public void checkUpdateForcedOrNone() {
		MaapinLauncherNew home = Robolectric.setupActivity(MaapinLauncherNew.class);
		Application app = RuntimeEnvironment.getApplication();
		// The installed version name is changed through the package manager shadow; the app reads
		// its version from there.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		checkUpdate(home);
		Intent it = waitStarted();
		assertTrue(it.getBooleanExtra(IntentExtras.EXTRA_FORCE_UPDATE, false));
		assertEquals(HttpConfig.getServerUrl().replace("/main", "/img/app.apk"), it.getStringExtra("dldUrl"));
		assertEquals("新版本：界面更流畅，修复若干问题", it.getStringExtra("updInfo"));
		UpdateAct upd = Robolectric.buildActivity(UpdateAct.class, it).setup().get();
		// Forced, so the later button is missing.
		assertEquals(Arrays.asList("新版本：界面更流畅，修复若干问题", "下载"), texts(upd.findViewById(android.R.id.content)));
		// waitStarted already took the first intent, so the queue is empty before the second
		// check.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.1";
		final Dialog progress = checkUpdate(home);
		// Waiting for the progress dialog to close shows that the server replied before the test
		// asserts that nothing started.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Job 3: an unreachable server toasts and opens nothing. */
	@Test
	public void checkUpdateFailureToasts() throws Exception {
		// Opening and closing a socket gives a local port that nothing is listening on now.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		MaapinLauncherNew home = Robolectric.setupActivity(MaapinLauncherNew.class);
		System.setProperty(HttpConfig.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
		try {
			final Dialog progress = checkUpdate(home);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !progress.isShowing();
				}
			});
		} finally {
			// Restored in finally, so the next tests in the class reach the stub even if the wait
			// fails.
			System.setProperty(HttpConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
		}
		assertEquals("网络连接失败，请检查网络状态。", lastToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Job 4: the search kind dialog sets the text. */
	@Test
	public void searchKindSetsText() {
		MaapinLauncherNew home = Robolectric.setupActivity(MaapinLauncherNew.class);
		TextView text = (TextView) home.findViewById(R.id.text);
		home.findViewById(R.id.linear).performClick();
		// Item 1 is 商品 and item 0 is 商户.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("商品", text.getText().toString());
		home.findViewById(R.id.linear).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("商户", text.getText().toString());
	}

	/** Job 5: login button opens LoginAct, or MyMapingAct once logged in; ground opens the map. */
	@Test
	public void loginButtonAndGround() {
		MaapinLauncherNew home = Robolectric.setupActivity(MaapinLauncherNew.class);
		home.findViewById(R.id.btn_login).performClick();
		assertEquals(LoginAct.class.getName(), nextStarted(home).getComponent().getClassName());
		home.findViewById(R.id.btn_ground).performClick();
		assertEquals(MappingMainAct.class.getName(), nextStarted(home).getComponent().getClassName());
		// Logging in after the launcher exists shows the button checks the login state at click
		// time.
		login("zhangsan", "123456");
		home.findViewById(R.id.btn_login).performClick();
		assertEquals(MyMapingAct.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	private static void idle() {
		// Runs whatever the clicks posted to the main thread, such as dialog dismissal.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean lit(Activity a, int id) {
		// A tab counts as highlighted when its ImageView holds a bitmap drawable with an actual
		// bitmap.
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
	}

	private static AlertDialog more(Activity a) {
		a.findViewById(R.id.menu_5).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Dialog checkUpdate(Activity a) {
		// Item 5 of the more menu is 检查更新.
		shadowOf(more(a)).clickOnItem(5);
		return ShadowDialog.getLatestDialog();
	}

	private static void clickText(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first view whose text matches; it fails if none is found.
		found.get(0).performClick();
	}

	private static Intent waitStarted() {
		final Intent[] it = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Checked on the application, not the launcher, because the update result does not
				// start UpdateAct through the launcher's own queue.
				it[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return it[0] != null;
			}
		});
		return it[0];
	}
}
