/*
 * Robolectric tests for the goods remark reply screens and for GoodLogic, run against the server
 * and login that AppCase provides. Replies are seeded through call with parameters built by
 * params. A reply screen is then opened by open, which passes a RemarkInfo and a GoodInfo as
 * extras. waitRows polls the list until its adapter and footer counts match, and send drives the
 * message box and returns the error it shows. Got captures one IDataCallback result so a test can
 * wait on it, and the last test runs each GoodLogic call through both its plain and its PL
 * variant.
 */
package com.ralvitor.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.AppCase;
import com.ralvitor.http.info.GoodInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.info.UserInfo;
import com.ralvitor.http.params.GoodsRemarkParams;
import com.ralvitor.http.parsers.GetGoodsRemarkRepliesHandler;
import com.ralvitor.logic.IDataCallback;
import com.ralvitor.logic.goods.GoodLogic;
import com.ralvitor.maapin.R;
import com.ralvitor.maapin.goods.GoodsRemarkReplyListAct;
import com.ralvitor.maapin.goods.GoodsRemarkReplyListOneAct;
import com.ralvitor.maapin.goods.GoodsRemarkReplyListThreeAct;
import com.ralvitor.maapin.goods.GoodsRemarkReplyListTwoAct;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class GoodsTest extends AppCase {

	/**
	 * The tests use pid "0" for a remark on goods gid and a remark id for a reply to that remark.
	 * For example, params("1", "4", ...) seeds a reply that later shows under remark 1.
	 */
	private static GoodsRemarkParams params(String pid, String gid, String info) {
		GoodsRemarkParams p = new GoodsRemarkParams();
		p.pid = pid;
		p.gid = gid;
		p.info = info;
		return p;
	}

	/** The extras MyFeetAct builds for a goods remark. */
	private static Activity open(Class<? extends Activity> c, String id, String info, UserInfo user, String replies, String img) {
		// replyNum and img are strings, as RemarkInfo holds them; the good is always id "4", so
		// every reply screen here belongs to the same goods.
		RemarkInfo r = new RemarkInfo();
		r.id = id;
		r.info = info;
		r.user = user;
		r.replyNum = replies;
		r.img = img;
		GoodInfo g = new GoodInfo();
		g.id = "4";
		g.name = "铁观音礼盒";
		// setup() runs the activity through create, start and resume, so loading has begun before
		// the caller starts polling the list.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("remark", r).putExtra("good", g);
		return Robolectric.buildActivity(c, it).setup().get();
	}

	/**
	 * With a footer attached, ListView wraps its adapter, so getCount includes the remark row and
	 * the footer. For example, 12 with footers 1 means 11 rows plus the footer at position 11.
	 */
	private static void waitRows(final ListView lv, final int n, final int footers) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == n && lv.getFooterViewsCount() == footers;
			}
		});
	}

	private static String send(Activity a, String text) {
		TextView box = (TextView) a.findViewById(R.id.msg_box);
		box.setText(text);
		// A left-over error from an earlier send is cleared, so a non-null result can only come
		// from this click.
		box.setError(null);
		a.findViewById(R.id.send).performClick();
		// null means the activity accepted the text; otherwise the error string it set on the box
		// is returned.
		return box.getError() == null ? null : box.getError().toString();
	}

	/**
	 * Holds either the data or the reason with "error: " in front, so one assertEquals checks
	 * either outcome. v stays null until a callback runs, so a callback that delivers null data
	 * would leave get waiting.
	 */
	private static class Got<T> implements IDataCallback<T> {
		Object v;

		public void onGetData(T data) {
			v = data;
		}

		public void onError(String reason) {
			v = "error: " + reason;
		}

		/**
		 * Waits through waitFor until one of the callbacks has set v.
		 */
		Object get() {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return v != null;
				}
			});
			return v;
		}
	}

	/** Job 16: the footer after a full page asks page 2 and goes when it is empty; short replies refused, others appended. */
	@Test
	public void goodsRemarkRepliesPageThroughFooter() {
		UserInfo me = login("zhangsan", "123456");
		// Eight replies on remark 1, added to the replies the server already holds, fill the first
		// page so the footer appears.
		for (int i = 0; i < 8; i++) {
			call(0xF0001E, params("1", "4", "第" + i + "条回复"));
		}
		Activity act = open(GoodsRemarkReplyListAct.class, "1", "包装精美", me, "10", "");
		ListView lv = (ListView) act.findViewById(R.id.list);
		waitRows(lv, 12, 1);
		assertTrue(texts(act).containsAll(Arrays.asList("zhangsan@铁观音礼盒", "包装精美", "lisi", "谢谢惠顾")));
		// Position 10 holds the last seeded reply, the row just above the footer.
		assertEquals("第7条回复", ((RemarkInfo) lv.getAdapter().getItem(10)).info);
		assertEquals(View.VISIBLE, lv.getAdapter().getView(11, null, lv).getVisibility());
		// Clicking the footer's position asks for page 2. That page is empty, so the footer goes
		// and the count drops from 12 to 11.
		lv.performItemClick(null, 11, 11);
		waitRows(lv, 11, 0);
		// With its two spaces the text is 11 characters, but only 9 once trimmed, so the refusal
		// shows the length check runs on trimmed text.
		assertEquals("发表的内容不能少于10个字符", send(act, " 太短了，不够十个字 "));
		String[] sent = { "包装很好，送人很有面子", "第二次回复，也很满意" };
		// Each accepted reply is appended at the end of the list and no footer returns: 11 becomes
		// 12, then 13.
		for (int k = 0; k < 2; k++) {
			assertEquals(null, send(act, sent[k]));
			waitRows(lv, 12 + k, 0);
		}
		assertEquals("评论成功", lastToast());
		for (int k = 0; k < 2; k++) {
			assertEquals(sent[k], ((RemarkInfo) lv.getAdapter().getItem(11 + k)).info);
		}
		Got<GetGoodsRemarkRepliesHandler> page = new Got<GetGoodsRemarkRepliesHandler>();
		// With 10 as the last argument, only the two replies posted here come back, in the order
		// they were sent.
		new GoodLogic().getGoodsRemarkReplies("1", page, 10);
		List<RemarkInfo> last = ((GetGoodsRemarkRepliesHandler) page.get()).list;
		assertEquals("2 第二次回复，也很满意", last.size() + " " + last.get(1).info);
	}

	/** Job 16: a reply sent after a full page is not counted as a page: the footer stays after the next full one. */
	@Test
	public void sentReplyLeavesPagingToTheServer() {
		UserInfo me = login("lisi", "123456");
		// Nineteen replies, matching replyNum "19", leave more than one page, so the first page
		// shows the footer.
		for (int i = 0; i < 19; i++) {
			call(0xF0001E, params("5", "1", "第" + i + "条"));
		}
		Activity act = open(GoodsRemarkReplyListTwoAct.class, "5", "好喝", me, "19", "");
		ListView lv = (ListView) act.findViewById(R.id.list);
		waitRows(lv, 12, 1);
		// The sent reply is appended above the footer: 12 rows plus the footer make 13.
		send(act, "这茶确实好喝，下次还买");
		waitRows(lv, 13, 1);
		// The footer now sits at position 12. Page 2 adds ten rows (13 to 23), and because it is
		// full the footer stays. The paging offset therefore ignored the locally appended reply.
		lv.performItemClick(null, 12, 12);
		waitRows(lv, 23, 1);
	}

	/** Job 16: One/Two hand back "totalCount", Three "count"; Three previews the remark image. */
	@Test
	public void themedReplyScreensHandBackCounts() {
		login("lisi", "123456");
		UserInfo author = new UserInfo();
		author.userid = "3";
		author.username = "wangwu";
		// The image is served by the test server, so Three can load its preview.
		String img = "http://127.0.0.1:" + server.getPort() + "/img/a.png";
		List<Class<? extends Activity>> screens = new ArrayList<Class<? extends Activity>>();
		screens.add(GoodsRemarkReplyListOneAct.class);
		screens.add(GoodsRemarkReplyListTwoAct.class);
		screens.add(GoodsRemarkReplyListThreeAct.class);
		// Each pass posts two replies to remark 4, so screen n opens on the 2n replies from
		// earlier passes. That is 1 + 2n entries counting the remark row, and replyNum "2n"
		// matches them.
		for (int n = 0; n < 3; n++) {
			Activity act = open(screens.get(n), "4", "送礼合适", author, "" + 2 * n, img);
			ListView lv = (ListView) act.findViewById(R.id.list);
			waitRows(lv, 1 + 2 * n, 0);
			assertTrue(texts(act).containsAll(Arrays.asList("wangwu", "送礼合适")));
			// Two characters fall below the ten-character minimum, so the box shows the length
			// error and nothing is posted.
			assertEquals("发表的内容不能少于10个字符", send(act, "太短"));
			for (int k = 1; k <= 2; k++) {
				send(act, "回复第" + n + "屏第" + k + "次，礼盒很好看");
				waitRows(lv, 1 + 2 * n + k, 0);
			}
			for (int k = 1; k <= 2; k++) {
				// Position 2n + k holds the k-th new reply; for n = 1, k = 2 that is position 4.
				assertEquals("回复第" + n + "屏第" + k + "次，礼盒很好看", ((RemarkInfo) lv.getAdapter().getItem(2 * n + k)).info);
			}
			// Going back sets result code 3 and puts the new total in a string extra. For n = 2
			// (Three) the extra is "count" and holds "6"; the others use "totalCount".
			act.onBackPressed();
			assertEquals(3, shadowOf(act).getResultCode());
			assertEquals("" + (2 * n + 2), shadowOf(act).getResultIntent().getStringExtra(n == 2 ? "count" : "totalCount"));
		}
		Activity three = open(GoodsRemarkReplyListThreeAct.class, "4", "送礼合适", author, "3", img);
		// Tapping the small icon on Three shows the remark image in a dialog.
		three.findViewById(R.id.small_icon_id).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Job 23: each call on both platforms, with a photo; refusals reach onError. */
	@Test
	public void goodLogicCallsPlainAndSpecialPlatform() throws Exception {
		GoodLogic logic = new GoodLogic();
		File png = File.createTempFile("goods", ".png");
		png.deleteOnExit();
		FileOutputStream out = new FileOutputStream(png);
		// These fixed bytes are written to a temp .png that is later uploaded as the remark photo.
		out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4YGAAAALUASE6aDcJAAAAAElFTkSuQmCC"));
		out.close();
		Got<String> refused = new Got<String>();
		// Before any login the remark is refused, and the reason arrives through onError.
		logic.remarkGoods(params("0", "5", "没有登录不能评论"), refused, null);
		assertEquals("error: 请先登录", refused.get());
		Got<GoodInfo> none = new Got<GoodInfo>();
		// An unknown goods id also ends in onError rather than in empty data.
		logic.getGoodDetail("99", none);
		assertEquals("error: 没有该商品", none.get());
		login("wangwu", "123456");
		Got<ArrayList<GoodInfo>> goods = new Got<ArrayList<GoodInfo>>();
		// The goods of poi 3 come back in a fixed order, and the names are compared in that order.
		logic.getGoodsListByPoi("3", goods, 0);
		List<String> names = new ArrayList<String>();
		for (GoodInfo g : (List<GoodInfo>) goods.get()) {
			names.add(g.name);
		}
		assertEquals(Arrays.asList("铁观音礼盒", "普洱茶饼", "紫砂茶壶"), names);
		// The same five calls run twice, first through the plain methods and then through the PL
		// ones, and both passes must give identical results.
		for (boolean pl : new boolean[] { false, true }) {
			Got<GoodInfo> detail = new Got<GoodInfo>();
			Got<ArrayList<RemarkInfo>> remarks = new Got<ArrayList<RemarkInfo>>();
			Got<GetGoodsRemarkRepliesHandler> replies = new Got<GetGoodsRemarkRepliesHandler>();
			Got<String> posted = new Got<String>();
			Got<String> shared = new Got<String>();
			if (pl) {
				logic.getGoodDetailPL("4", detail);
				logic.getGoodsRemarksPL("4", remarks, 0);
				logic.getGoodsRemarkRepliesPL("1", replies, 0);
				// The photo path is the third argument; the posted remark must then carry the
				// uploaded image.
				logic.remarkGoodsPL(params("0", "5", "普洱陈香，值得收藏"), posted, png.getPath());
				logic.shareGoodsWithWeiBoPL("sina", "4", shared);
			} else {
				logic.getGoodDetail("4", detail);
				logic.getGoodsRemarks("4", remarks, 0);
				logic.getGoodsRemarkReplies("1", replies, 0);
				logic.remarkGoods(params("0", "5", "普洱陈香，值得收藏"), posted, png.getPath());
				logic.shareGoodsWithWeiBo("sina", "4", shared);
			}
			GoodInfo g = (GoodInfo) detail.get();
			assertEquals("铁观音礼盒 168.00 3 送礼合适 wangwu", g.name + " " + g.price + " " + g.poi.id + " " + g.remark.info + " " + g.remark.user.username);
			List<RemarkInfo> l = (List<RemarkInfo>) remarks.get();
			assertEquals("送礼合适 包装精美", l.get(0).info + " " + l.get(1).info);
			assertEquals("谢谢惠顾", ((GetGoodsRemarkRepliesHandler) replies.get()).list.get(0).info);
			assertEquals("评论成功", posted.get());
			assertEquals("分享成功", shared.get());
			Got<ArrayList<RemarkInfo>> mine = new Got<ArrayList<RemarkInfo>>();
			// Remarks on goods 5 are always read back through the plain method. In both passes the
			// newest remark is first, and its img ends in /img/ plus the temp file name.
			logic.getGoodsRemarks("5", mine, 0);
			RemarkInfo r = ((List<RemarkInfo>) mine.get()).get(0);
			assertTrue(r.img, r.img.endsWith("/img/" + png.getName()) && r.user.username.equals("wangwu"));
		}
	}
}
