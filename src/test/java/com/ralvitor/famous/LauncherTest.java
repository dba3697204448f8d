package com.ralvitor.famous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvitor.AppCase;
import com.ralvitor.maapin.base.MaapinLauncherNew;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppCase {

	@Test
	public void launcherShowsPromotionsCard() {
		MaapinLauncherNew home = Robolectric.setupActivity(MaapinLauncherNew.class);
		List<String> texts = texts(home);
		int card = texts.indexOf("优惠活动");
		assertTrue(texts.toString(), card >= 0);
		assertEquals("阿富汗啊的规划爱是", texts.get(card + 1));
		assertEquals("噶分噶是的", texts.get(card + 2));
		assertEquals("iafgj看地方奥迪", texts.get(card + 3));
		assertTrue(texts.contains("登陆"));
	}
}
