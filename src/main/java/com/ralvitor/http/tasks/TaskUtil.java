/*
 * Holds helpers shared by the tasks; escapeXml prepares free text such as passwords and letter
 * bodies for the XML request fragments.
 */
package com.ralvitor.http.tasks;

/**
 * 任务共用的工具
 */
public class TaskUtil {

	/**
	 * 转义 & < > " ' ，null 得 "null"
	 */
	public static String escapeXml(Object value) {
		String s = String.valueOf(value);
		// The builder starts at the input length and only grows; for example a<b"c becomes
		// a&lt;b&quot;c.
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
