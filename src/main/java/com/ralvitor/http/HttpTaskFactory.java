/*
 * Turns request codes into task objects, batches several tasks into one XML POST, and routes each
 * part of the reply to that task's own SAX parser. send starts a background thread that builds the
 * body from each task's getSubUrl plus an optional Base64 file, posts it, and parses the answer.
 * The callback then gets one parser per task in send order, or a single error string. The shared
 * instance holds no per-request state, so concurrent sends do not interfere.
 */
package com.ralvitor.http;

import android.util.Base64;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.tasks.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 创建请求任务并发送，所有任务共用一个实例
 */
public class HttpTaskFactory {

	public static final int REQUEST_GET_GOOD_DETAIL = 0xF0001B;

	/**
	 * Created when the class loads; every caller shares this instance.
	 */
	private static HttpTaskFactory factory = new HttpTaskFactory();

	public static HttpTaskFactory getFactory() {
		return factory;
	}

	/**
	 * 按请求码创建任务
	 */
	public IHttpTask createTask(int code) {
		// Each call returns a fresh task, so parameters set on one task never reach another
		// request. An unknown code yields null; a null task makes body throw inside the caught
		// block, which ends in the network-failure message.
		switch (code) {
		case 0x1001: return new LoginTask();
		case 0x1016: return new GetPoiCheckinsTask();
		case 0x1017: return new GetUserCheckinsTask();
		case 0x1018: return new CheckinTask();
		case 0x1027: return new ShareTask();
		case 0x103E: return new GetKpiNamesTask();
		case 0x1040: return new RemarkPoiTask();
		// The four remark-list codes share one task class and differ only in the two strings
		// passed to its constructor.
		case 0x1041: return new GetRemarkListTask("get_poi_remarks", "poi_id");
		case 0x1042: return new GetRemarkListTask("get_user_remarks", "user_id");
		case 0x1043: return new GetRemarkListTask("get_user_goods_remarks", "user_id");
		case 0x1044: return new GetRemarkListTask("get_remark_replies", "remark_id");
		case 0x1050: return new GetMyPanelTask();
		case 0x1051: return new GetUserInfoTask();
		case 0x1060: return new FriendTask("add_friend");
		case 0x1061: return new FriendTask("del_friend");
		case 0xF00010: return new GetClientDetailTask();
		case 0xF00011: return new SearchClientGoodsesTask();
		case 0xF00012: return new SearchFamousStoreGoodsesTask();
		case REQUEST_GET_GOOD_DETAIL: return new GetGoodDetailTask();
		case 0xF0001C: return new GetGoodsListByPoiTask();
		case 0xF0001E: return new RemarkGoodsTask();
		case 0xF00021: return new GetGoodsCommentsTask();
		case 0xF00022: return new GetGoodsRemarkRepliesTask();
		case 0xF00029: return new CheckUpdateTask();
		case 0xF00030: return new LeaveGpMsgTask();
		case 0xF00031: return new GetGpLetterTask();
		case 0xF00032: return new GetGpLetterDetailTask();
		case 0xF00033: return new SendGpLetterTask();
		case 0xF00034: return new DelGpLetterTask();
		case 0xF00035: return new GetGpMsgTask();
		case 0xF00036: return new GetGpUsersTask();
		case 0xF00037: return new GetMyGpsTask();
		default: return null;
		}
	}

	public void sendRequest(IHttpCallback callback, IHttpTask... tasks) {
		send(HttpConfig.getServerUrl(), callback, null, tasks);
	}

	/**
	 * @param filePath 随请求上传的文件，可为null
	 */
	public void sendRequest(IHttpCallback callback, String filePath, IHttpTask... tasks) {
		send(HttpConfig.getServerUrl(), callback, filePath, tasks);
	}

	/**
	 * 发往特殊平台
	 */
	public void sendRequestOfSpecialPL(IHttpCallback callback, String filePath, IHttpTask... tasks) {
		send(HttpConfig.getSpecialPLUrl(), callback, filePath, tasks);
	}

	/**
	 * Exactly one of onError or onGetData is called per send, always on the new thread.
	 */
	private void send(final String url, final IHttpCallback callback, final String filePath,
			final IHttpTask... tasks) {
		new Thread() {
			public void run() {
				// parsers[i] is filled only when the reply contains an element matching tasks[i]'s
				// label.
				Object[] parsers = new Object[tasks.length];
				// A one-element array, so the anonymous SAX handler can record the first server
				// error.
				String[] error = new String[1];
				try {
					byte[] answer = post(url, body(filePath, tasks));
					parse(answer, tasks, parsers, error);
				} catch (Exception e) {
					callback.onError("网络连接失败，请检查网络状态。");
					return;
				}
				// A server error reported in any task block takes priority over the data, so
				// callers never receive partial results.
				if (error[0] != null) {
					callback.onError(error[0]);
				} else {
					callback.onGetData(parsers);
				}
			}
		}.start();
	}

	private String body(String filePath, IHttpTask... tasks) throws Exception {
		// Anonymous requests send an empty u attribute.
		String uid = MPApplication.userId == null ? "" : MPApplication.userId;
		// Example: userId "42" with two tasks gives <r u='42'>, then both task fragments in the
		// given order, then </r>; the parser relies on that order.
		StringBuilder sb = new StringBuilder("<r u='").append(uid).append("'>");
		for (IHttpTask t : tasks) {
			sb.append(t.getSubUrl());
		}
		if (filePath != null) {
			File f = new File(filePath);
			// The whole file is read into memory and encoded without line breaks.
			sb.append("<f n='").append(f.getName()).append("'>")
					.append(Base64.encodeToString(read(new FileInputStream(f)), Base64.NO_WRAP))
					.append("</f>");
		}
		return sb.append("</r>").toString();
	}

	private byte[] post(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take up to 15 s and each read up to 30 s; a timeout throws and surfaces
		// as the network error.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		// Closing the output stream completes the body before the response is read.
		out.close();
		try {
			// getInputStream throws for HTTP error statuses, which also ends in the network error.
			return read(conn.getInputStream());
		} finally {
			// Runs even when reading fails.
			conn.disconnect();
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Stops when read returns -1 at the end of the stream.
		for (int n; (n = in.read(buf)) > 0;) {
			bos.write(buf, 0, n);
		}
		// Closes the stream it was given, so callers hand over ownership.
		in.close();
		return bos.toByteArray();
	}

	/**
	 * 解析一次返回数据，把每个任务标签内的事件交给该任务的解析器
	 */
	private void parse(byte[] answer, final IHttpTask[] tasks, final Object[] parsers,
			final String[] error) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// With namespace awareness on, localName holds the bare tag name, and all label and tag
		// comparisons below use it.
		spf.setNamespaceAware(true);
		spf.newSAXParser().parse(new java.io.ByteArrayInputStream(answer), new DefaultHandler() {
			// depth counts open elements: 1 is the root, 2 is a task block, and 3 or deeper
			// belongs to that task's parser. next is where label matching resumes.
			private int depth, next;
			private DefaultHandler current;
			private StringBuilder text = new StringBuilder();
			private String code, desc;

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				depth++;
				text.setLength(0);
				// Labels are searched from next onward, so blocks must arrive in task order, and a
				// block matching no remaining task is ignored with its content. Example: tasks A,B
				// and reply blocks A,A,B. The first A matches index 0. The second A searches from
				// index 1, finds only B, and is skipped. B then matches index 1.
				if (depth == 2) {
					current = null;
					code = null;
					desc = null;
					for (int i = next; i < tasks.length; i++) {
						if (tasks[i].getLabel().equals(localName)) {
							current = tasks[i].getParser();
							parsers[i] = current;
							next = i + 1;
							// The task parser treats its block as a whole document, so its
							// document hooks run once per block.
							current.startDocument();
							break;
						}
					}
				} else if (depth > 2 && current != null) {
					// The task block element itself is never forwarded; the task parser sees only
					// its children.
					current.startElement(uri, localName, qName, attributes);
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				// Text is always kept so code and desc can be captured, even when no task parser
				// is active.
				text.append(ch, start, length);
				if (depth > 2 && current != null) {
					current.characters(ch, start, length);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				// code and desc are read from direct children of the task block, and those same
				// elements are still forwarded to the task parser.
				if (depth == 3 && "code".equals(localName)) {
					code = text.toString().trim();
				} else if (depth == 3 && "desc".equals(localName)) {
					desc = text.toString().trim();
				}
				if (depth > 2 && current != null) {
					current.endElement(uri, localName, qName);
				} else if (depth == 2 && current != null) {
					current.endDocument();
					if (!"0".equals(code) && error[0] == null) {
						error[0] = desc == null || desc.length() == 0 ? "获取数据失败，请检查网络状态。" : desc;
					}
					current = null;
				}
				// Reset after each end tag, so code and desc get only their own text.
				text.setLength(0);
				depth--;
			}
		});
		// A task whose block never appeared fails the whole request with the generic message,
		// unless a server error was already recorded.
		for (int i = 0; i < parsers.length && error[0] == null; i++) {
			if (parsers[i] == null) {
				error[0] = "获取数据失败，请检查网络状态。";
			}
		}
	}
}
