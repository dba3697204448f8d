/*
 * Base for the app tests. Once per test class it starts a stub HTTP server from a data file and
 * points the app at it through a system property. Before each test it logs out and waits for the
 * freshly requested skin. waitFor idles the main looper and polls, so results the app posts from
 * background threads get delivered. The other helpers send raw tasks, log in, collect visible
 * texts in view order, and wait for list rows, texts, toasts and started activities.
 */
package com.ralvitor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.ClientDetailInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.SingleTaskHttp;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.stub.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Starts the stub server for each test class and helps the tests wait for the app's requests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	protected static StubServer server;
	private static ClientDetailInfo.Skin lastSkin;

	@BeforeClass
	public static void startServer() throws Exception {
		// The port is read back with getPort, so the property below always names the port the stub
		// is really on.
		server = StubServer.start(0, "stubs/data.xml");
		System.setProperty(HttpConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
	}

	@AfterClass
	public static void stopServer() {
		// Runs after the whole class, so all its tests share one server.
		server.stop();
	}

	/** Waits for the skin that the app asked for on its start, so that it lands before the test. */
	@Before
	public void appStarted() {
		// Clearing both statics makes every test start logged out, whatever the previous test did.
		MPApplication.user = null;
		MPApplication.userId = null;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A new Skin object with a non-empty name must appear; lastSkin keeps the previous
				// test's skin from passing at once.
				return ThemeManager.skin != lastSkin && ThemeManager.skin.name.length() > 0;
			}
		});
		lastSkin = ThemeManager.skin;
	}

	/** Idles the main looper until the condition holds, or fails after ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				// Idling runs anything the app posted to the main thread, such as runOnUiThread
				// blocks from network callbacks.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				// The assertion error is not an Exception, so it passes the catch and fails the
				// test as "timed out".
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Exceptions thrown by the condition, or by the sleep, are wrapped so the test fails
			// rather than declaring them.
			throw new AssertionError(e);
		}
	}

	/** Sends one task and returns its parsed data, or the refusal as "error: desc". */
	protected static Object call(int code, Object params) {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(code);
		task.setParams(params);
		// A one-slot array lets the anonymous callback store its result into a final local.
		final Object[] result = new Object[1];
		HttpTaskFactory.getFactory().sendRequest(new SingleTaskHttp(new IDataCallback<Object>() {
			public void onGetData(Object data) {
				result[0] = data;
			}

			public void onError(String reason) {
				// The "error: " prefix lets a test tell a refusal from data; data that comes back
				// null never ends the wait and times out.
				result[0] = "error: " + reason;
			}
		}), task);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		return result[0];
	}

	/** Logs in through the server as the app's LoginAct does. */
	protected static UserInfo login(String name, String password) {
		// A refusal comes back as a String, so the cast fails and the test errors instead of going
		// on logged out.
		UserInfo user = (UserInfo) call(0x1001, new String[] { name, password });
		MPApplication.user = user;
		// Sets the same two statics that LoginAct sets on success.
		MPApplication.userId = user.userid;
		return user;
	}

	/** Every text on the screen, in view order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	protected static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/**
	 * Depth-first in child order; buttons are TextViews, so their labels are included.
	 */
	private static void collect(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Waits until the screen's list holds n rows besides its footer. */
	protected static ListView rows(Activity a, int n) {
		ListView lv = (ListView) a.findViewById(R.id.list);
		// Footer views are subtracted, so n counts only data rows; the lambda can use lv because
		// it is never reassigned.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == n);
		return lv;
	}

	/** Every text of row i. */
	protected static List<String> rowTexts(ListView lv, int i) {
		// The row view is built fresh with no view to recycle.
		return texts(lv.getAdapter().getView(i, null, lv));
	}

	/** Waits until the screen shows the text. */
	protected static void waitForText(final Activity a, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(a).contains(text);
			}
		});
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Intent nextStarted(Activity a) {
		// Takes the next queued start from this activity, so each started intent is seen once.
		return shadowOf(a).getNextStartedActivity();
	}
}
