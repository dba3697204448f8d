/*
 * Exercises the check-in list screen, which lists either one place's check-ins when started with a
 * PoiInfo extra or one user's check-ins when started with a user extra. Tests build the screen,
 * wait for rows, then check row texts, the load-more footer and the skin-dependent layout. They
 * also check the intents sent to the detail, new check-in, login and map screens. place fills only
 * id, name and the special flag.
 */
package com.ralvitor.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.AppCase;
import com.ralvitor.http.info.CheckinInfo;
import com.ralvitor.http.info.PoiInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.maapin.IntentExtras;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.base.theme.ThemeManager;
import com.ralvitor.maapin.my.CheckinListAct;
import com.ralvitor.maapin.search.CheckinDetialAct;
import com.ralvitor.maapin.search.NewCheckinAct;
import com.ralvitor.maapin.search.ShopsMapAct;
import com.ralvitor.maapin.settings.account.LoginAct;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CheckinTest extends AppCase {

	private static CheckinListAct start(Intent it) {
		return Robolectric.buildActivity(CheckinListAct.class, it).setup().get();
	}

	private static Intent place(String id, String name, boolean special) {
		PoiInfo p = new PoiInfo();
		p.id = id;
		p.name = name;
		p.isSpecial = special;
		return new Intent().putExtra(IntentExtras.EXTRA_POI, p);
	}

	/**
	 * Class name of the next started activity, for checks that only care where a click went.
	 */
	private static String opened(Activity a) {
		return nextStarted(a).getComponent().getClassName();
	}

	@Test
	public void placeCheckinsPageAndRowCountUpdates() {
		CheckinListAct a = start(place("1", "老北京茶馆", false));
		// Place 1 has twelve check-ins, so the first page shows ten rows and adds a footer.
		ListView lv = rows(a, 10);
		assertEquals("老北京茶馆", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("zhangsan@老北京茶馆", "签到12", "2024-03-12", "回复：1"), rowTexts(lv, 0));
		assertEquals(1, lv.getFooterViewsCount());
		// Position 10 is the footer. Clicking it fetches the remaining two, giving twelve rows and
		// removing the footer.
		lv.performItemClick(null, 10, 10);
		rows(a, 12);
		assertEquals("签到1", rowTexts(lv, 11).get(1));
		assertEquals(0, lv.getFooterViewsCount());
		lv.performItemClick(null, 0, 0);
		// The detail is started for a result, so it is read from the for-result queue rather than
		// the plain started one.
		Intent it = shadowOf(a).getNextStartedActivityForResult().intent;
		CheckinInfo ci = (CheckinInfo) it.getSerializableExtra("check_in");
		assertEquals(CheckinDetialAct.class.getName(), it.getComponent().getClassName());
		assertEquals("12 1 老北京茶馆", ci.id + " " + ci.poi_id + " " + ci.poi_name);
		// Returning RESULT_OK with a count extra rewrites only the tapped row's reply label, from
		// 1 to 3, without a reload.
		shadowOf(a).receiveResult(it, Activity.RESULT_OK, new Intent().putExtra("count", "3"));
		assertEquals("回复：3", rowTexts(lv, 0).get(3));
		assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void emptyPlaceAndLoginGatedNewCheckin() {
		CheckinListAct a = start(place("2", "川味小厨", false));
		// Place 2 has no check-ins: the empty view becomes visible and the progress bar is hidden.
		waitFor(() -> a.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.pb).getVisibility());
		// Without a session the new check-in button opens login instead of the form.
		a.findViewById(R.id.new_checkin).performClick();
		assertEquals(LoginAct.class.getName(), opened(a));
		login("zhangsan", "123456");
		a.findViewById(R.id.new_checkin).performClick();
		Intent it = nextStarted(a);
		assertEquals(NewCheckinAct.class.getName(), it.getComponent().getClassName());
		// The place id travels as the bids extra, and the special flag is copied from the place;
		// the default of true proves it was really set false.
		assertEquals("2", it.getStringExtra("bids"));
		assertFalse(it.getBooleanExtra(IntentExtras.EXTRA_SPECIAL, true));
	}

	@Test
	public void skinPicksListLayoutAndRows() {
		login("lisi", "123456");
		String[] first = { "zhangsan@名优茶庄", "zhangsan@名优茶庄", "zhangsan@名优茶庄：来买茶" };
		for (int s = 1; s <= 3; s++) {
			// The skin name is static state read when the screen builds, so each pass sets it
			// before starting a fresh screen.
			ThemeManager.skin.name = "" + s;
			CheckinListAct a = start(place("3", "名优茶庄", true));
			ListView lv = rows(a, 1);
			// Skins 1 and 2 show user@place as the first text, while skin 3 appends the body to it
			// after a colon.
			assertEquals(first[s - 1], rowTexts(lv, 0).get(0));
			assertEquals(0, lv.getFooterViewsCount());
			// The top bar colour is the same for every skin.
			assertEquals(0xFF8B4513, ((ColorDrawable) a.findViewById(R.id.top_bar).getBackground()).getColor());
			// Each skin has its own bottom bar: bottom_1 for skin 1, sp_bottom for skin 2, and a
			// publish label for skin 3.
			assertEquals(s == 1, a.findViewById(R.id.bottom_1) != null);
			assertEquals(s == 2, a.findViewById(R.id.sp_bottom) != null);
			assertEquals(s == 3, texts(a).contains("发表"));
			a.findViewById(R.id.new_checkin).performClick();
			Intent it = nextStarted(a);
			assertEquals("3", it.getStringExtra("bids"));
			assertTrue(it.getBooleanExtra(IntentExtras.EXTRA_SPECIAL, false));
		}
	}

	@Test
	public void userCheckinsShowOnMap() {
		// The user record is fetched from the server first, so the screen gets a complete user.
		// Five check-ins fit one page, so there is no footer.
		CheckinListAct a = start(new Intent().putExtra("user", (UserInfo) call(0x1051, "1")));
		ListView lv = rows(a, 5);
		assertEquals(Arrays.asList("zhangsan@名优茶庄", "来买茶"), rowTexts(lv, 0).subList(0, 2));
		assertEquals("zhangsan@老北京茶馆", rowTexts(lv, 4).get(0));
		assertEquals(0, lv.getFooterViewsCount());
		a.findViewById(R.id.show_map).performClick();
		Intent it = nextStarted(a);
		assertEquals(ShopsMapAct.class.getName(), it.getComponent().getClassName());
		// The map receives one PoiInfo per row, in row order, so the first row's place comes
		// first.
		PoiInfo[] pois = (PoiInfo[]) it.getSerializableExtra(IntentExtras.EXTRA_POI_LIST);
		assertEquals(5, pois.length);
		assertEquals("3 名优茶庄 杭州市西湖区龙井路2号", pois[0].id + " " + pois[0].name + " " + pois[0].addr);
		assertEquals("1 老北京茶馆", pois[4].id + " " + pois[4].name);
		lv.performItemClick(null, 0, 0);
		CheckinInfo ci = (CheckinInfo) nextStarted(a).getSerializableExtra("check_in");
		assertEquals("zhangsan 1", ci.user_name + " " + ci.user_id);
	}

	@Test
	public void unknownUserToastsAndShowsEmpty() {
		UserInfo u = new UserInfo();
		u.userid = "99";
		// For an unknown user the screen toasts and shows the empty view, and the map button then
		// starts nothing.
		CheckinListAct a = start(new Intent().putExtra("user", u));
		waitFor(() -> a.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals("用户不存在", lastToast());
		a.findViewById(R.id.show_map).performClick();
		assertNull(nextStarted(a));
	}
}
