package com.ralvitor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.maapin.base.MaapinLauncherNew;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way a device would, with Robolectric as its host: the stub server first, then
 * the launcher, and prints the words its home screen shows. Run with
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static StubServer server;

	/** Before the app starts, so that its first request reaches the server. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0, "stubs/data.xml");
		System.setProperty(HttpConfig.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void start() throws Exception {
		Activity home = Robolectric.setupActivity(MaapinLauncherNew.class);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Home screen of " + home.getTitle() + " (server on port " + server.getPort() + "):");
		print(home.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
