/*
 * Tests the new check-in form end to end, routing every request through a local relay so the test
 * can read what the form sent. startRelay records each request's path and body in sent and
 * forwards it to the server the property named before. It then points the property at itself, so
 * it must be running before any screen starts. photo and commit drive the upload dialog and the
 * submit step, and newest asks the server afterwards what was stored.
 */
package com.ralvitor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ralvitor.AppCase;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.CheckinInfo;
import com.ralvitor.http.info.PoiCheckinsInfo;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.search.NewCheckinAct;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class NewCheckinTest extends AppCase {

	/**
	 * Shared by all tests; started once for the class and stopped after the last test.
	 */
	private static HttpServer relay;
	/** Path and body of every request, passed on to the stub server. */
	private static final List<String> sent = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void startRelay() throws Exception {
		// Read before the property is overwritten below, so forwarding reaches the original server
		// rather than looping into the relay.
		final String to = System.getProperty(HttpConfig.SERVER_PROPERTY);
		// Port 0 lets the system pick a free port, which is read back from getAddress() when the
		// property is rewritten.
		relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		relay.createContext("/", x -> {
			byte[] b = x.getRequestBody().readAllBytes();
			// Path and body are joined with no separator, so lastCheckin can test the path with
			// startsWith and the body with contains.
			sent.add(x.getRequestURI().getPath() + new String(b, "UTF-8"));
			// Appending the full request URI keeps both path and query on the way to the saved
			// base.
			HttpURLConnection c = (HttpURLConnection) new URL(to + x.getRequestURI()).openConnection();
			// setDoOutput lets the body be written, which also makes HttpURLConnection send a
			// POST.
			c.setDoOutput(true);
			c.getOutputStream().write(b);
			byte[] a = c.getInputStream().readAllBytes();
			// Every reply goes back with status 200 and the forwarded body's exact length.
			x.sendResponseHeaders(200, a.length);
			x.getResponseBody().write(a);
			x.close();
		});
		relay.start();
		System.setProperty(HttpConfig.SERVER_PROPERTY, "http://127.0.0.1:" + relay.getAddress().getPort());
	}

	@AfterClass
	public static void stopRelay() {
		relay.stop(0);
	}

	private static NewCheckinAct start(boolean special, String poiId) {
		Intent it = new Intent().putExtra(IntentExtras.EXTRA_SPECIAL, special).putExtra("bids", poiId);
		return Robolectric.buildActivity(NewCheckinAct.class, it).setup().get();
	}

	private static String lastCheckin() {
		// Scans from the newest record back to the last request whose body names the check_in
		// call.
		for (int i = sent.size() - 1;; i--) {
			if (sent.get(i).contains("n='check_in'")) {
				return sent.get(i);
			}
		}
	}

	private static CheckinInfo newest(String poiId) {
		// Returns the first entry of the place's check-in list, the newest one.
		return ((PoiCheckinsInfo) call(0x1016, new String[] { "0", poiId })).check_ins.get(0);
	}

	/** Taps upload, picks camera (0) or gallery (1) and answers with the result. */
	private static void photo(NewCheckinAct a, int which, Intent result) {
		// The chooser is a dialog; after the item click the picker is started for a result and
		// answered at once, so the form gets the photo without a real picker.
		a.findViewById(R.id.btn_upload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}

	private static void commit(NewCheckinAct a, String toast) {
		a.findViewById(R.id.btn_commit).performClick();
		// Submission is asynchronous, so the expected toast is awaited before checking that the
		// progress bar was hidden again.
		waitFor(() -> toast.equals(lastToast()));
		assertEquals(View.GONE, a.findViewById(R.id.pb).getVisibility());
	}

	@Test
	public void postsPresetPhotoAndSync() {
		login("zhangsan", "123456");
		// Storage is reported mounted before the camera path runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NewCheckinAct a = start(false, "2");
		RadioButton b1 = (RadioButton) a.findViewById(R.id.rbtn_1);
		// rbtn_1 and rbtn_2 are exclusive: checking the second clears the first and fills the text
		// field with its preset phrase.
		b1.setChecked(true);
		((RadioButton) a.findViewById(R.id.rbtn_2)).setChecked(true);
		assertFalse(b1.isChecked());
		assertEquals("这个地方不错", ((EditText) a.findViewById(R.id.input_text)).getText().toString());
		((CheckBox) ((LinearLayout) a.findViewById(R.id.cb_sync)).getChildAt(0)).setChecked(true);
		// This button adds fresh_news to the sns_names that are sent.
		a.findViewById(R.id.btn_speak_txt).performClick();
		// The camera result carries a 4x4 bitmap in the data extra.
		photo(a, 0, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		commit(a, "签到成功");
		assertTrue(a.isFinishing());
		// Non-special places post under /main, and the body lists both share targets in this
		// order.
		assertTrue(lastCheckin().startsWith("/main") && lastCheckin().contains("<sns_names>sina,fresh_news<"));
		CheckinInfo c = newest("2");
		assertEquals("这个地方不错 zhangsan", c.info + " " + c.user_name);
		// The URL is passed as the assert message, so a failure shows what was stored.
		assertTrue(c.image_url, c.image_url.contains("/img/"));
	}

	@Test
	public void emptyTextAndRefusalStay() {
		NewCheckinAct a = start(false, "2");
		EditText edit = (EditText) a.findViewById(R.id.input_text);
		a.findViewById(R.id.btn_commit).performClick();
		// Blank text is refused with an error on the field.
		assertEquals("您还没输入内容!", edit.getError().toString());
		edit.setText("路过");
		a.findViewById(R.id.btn_speak_txt).performClick();
		// With text but no session the server answers with the login prompt, and the form stays
		// open.
		commit(a, "请先登录");
		assertFalse(a.isFinishing());
		// The request still went out, carrying only fresh_news because sync was never checked.
		assertTrue(lastCheckin().contains("<sns_names>fresh_news<"));
	}

	@Test
	public void specialSkinsPostWithoutDroppedPhoto() throws Exception {
		login("lisi", "123456");
		// Skins 1 and 2 have a cancel button but no speak-text button, and cancel finishes the
		// form.
		for (int s = 1; s <= 2; s++) {
			ThemeManager.skin.name = "" + s;
			NewCheckinAct a = start(true, "3");
			assertNull(a.findViewById(R.id.btn_speak_txt));
			a.findViewById(R.id.btn_cancel).performClick();
			assertTrue(a.isFinishing());
		}
		ThemeManager.skin.name = "3";
		NewCheckinAct a = start(true, "3");
		// Skin 3 has no cancel button and keeps the shared top bar colour.
		assertNull(a.findViewById(R.id.btn_cancel));
		assertEquals(0xFF8B4513, ((ColorDrawable) a.findViewById(R.id.top_bar).getBackground()).getColor());
		File png = File.createTempFile("shot", ".png");
		png.deleteOnExit();
		FileOutputStream out = new FileOutputStream(png);
		// The decoded literal becomes the temp file's content, so the gallery result points at a
		// real file.
		out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4YGAAAALUASE6aDcJAAAAAElFTkSuQmCC", 0));
		out.close();
		photo(a, 1, new Intent().setData(Uri.fromFile(png)));
		ImageView img = (ImageView) a.findViewById(R.id.input_img);
		assertNotNull(((BitmapDrawable) img.getDrawable()).getBitmap());
		// Tapping the preview asks to remove it; confirming clears the bitmap, so no image goes
		// out with the post.
		img.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ((BitmapDrawable) img.getDrawable()).getBitmap() == null);
		((RadioButton) a.findViewById(R.id.rbtn_3)).setChecked(true);
		commit(a, "签到成功");
		assertTrue(a.isFinishing());
		// Special places post under /pl instead of /main.
		assertTrue(lastCheckin().startsWith("/pl"));
		CheckinInfo c = newest("3");
		assertEquals("下次再来 lisi", c.info + " " + c.user_name);
		// With the photo dropped, the stored image URL is empty.
		assertEquals("", c.image_url);
	}
}
