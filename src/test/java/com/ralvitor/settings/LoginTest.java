/*
 * Drives the launcher and LoginAct under Robolectric to check signing in, a refused password and
 * signing out through the more menu. Each test reads the result back from the static fields of
 * MPApplication and from the text of the launcher's login button. logIn opens LoginAct from the
 * launcher, fills in its form by child position and submits it. The first two tests then wait on a
 * condition with waitFor before they assert.
 */
package com.ralvitor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvitor.AppCase;
import com.ralvitor.application.MPApplication;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.MaapinLauncherNew;
import com.ralvitor.maapin.settings.account.LoginAct;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppCase {

	/** Job 6: logging in from the launcher keeps the user, closes LoginAct and the button reads 我. */
	@Test
	public void logInFromLauncher() {
		ActivityController<MaapinLauncherNew> home = Robolectric.buildActivity(MaapinLauncherNew.class).setup();
		home.get().findViewById(R.id.btn_login).performClick();
		final LoginAct login = logIn(home, "zhangsan", "123456");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertTrue(MPApplication.isLogin());
		assertEquals("zhangsan", MPApplication.user.username);
		assertEquals("1", MPApplication.userId);
		// The launcher is paused and resumed, as it would be on coming back from LoginAct, before
		// its button label is read.
		home.pause().resume();
		assertEquals("我", button(home));
	}

	/** Job 6: a wrong password is refused with the server's text and LoginAct stays. */
	@Test
	public void wrongPasswordIsRefused() {
		ActivityController<MaapinLauncherNew> home = Robolectric.buildActivity(MaapinLauncherNew.class).setup();
		home.get().findViewById(R.id.btn_login).performClick();
		LoginAct login = logIn(home, "zhangsan", "12345");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the last toast carries the refusal text, so the state checks below
				// run only after the answer has been handled.
				return "用户名或密码错误".equals(lastToast());
			}
		});
		assertFalse(MPApplication.isLogin());
		assertFalse(login.isFinishing());
	}

	/** Job 6: more → 注销 logs out and the button reads 登陆 at once. */
	@Test
	public void moreLogsOut() {
		// Signs in before the launcher is built, so the launcher starts with 我 and logout is
		// tested without going through LoginAct.
		login("zhangsan", "123456");
		ActivityController<MaapinLauncherNew> home = Robolectric.buildActivity(MaapinLauncherNew.class).setup();
		assertEquals("我", button(home));
		home.get().findViewById(R.id.menu_5).performClick();
		ShadowAlertDialog more = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("注销", more.getItems()[0]);
		more.clickOnItem(0);
		// Runs the pending main-looper tasks so the logout from the dialog item completes; here
		// the label must change without a pause and resume.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MPApplication.isLogin());
		assertEquals(null, MPApplication.userId);
		assertEquals("登陆", button(home));
	}

	private static LoginAct logIn(ActivityController<MaapinLauncherNew> home, String name, String password) {
		// LoginAct is built from whatever nextStarted returns for the launcher, so the launcher
		// must already have started it.
		LoginAct login = Robolectric.buildActivity(LoginAct.class, nextStarted(home.get())).setup().get();
		// The form is found by position: the first child of the content view, whose children 0, 1
		// and 2 are taken as the name field, the password field and the submit button. Reordering
		// LoginAct's layout breaks this helper.
		ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(name);
		((EditText) form.getChildAt(1)).setText(password);
		form.getChildAt(2).performClick();
		return login;
	}

	private static String button(ActivityController<MaapinLauncherNew> home) {
		return ((TextView) home.get().findViewById(R.id.btn_login)).getText().toString();
	}
}
