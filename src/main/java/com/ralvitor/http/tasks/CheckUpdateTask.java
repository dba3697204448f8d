/*
 * Update-check request that sends the installed version name and reads back an update code, a
 * download address and a description. It takes no parameters, and getParser returns a new handler
 * on every call.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.application.MPApplication;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.AbsTaskHandler;

import org.xml.sax.SAXException;

/**
 * 检查更新，发送本应用的版本名
 */
public class CheckUpdateTask implements IHttpTask<Object> {

	@Override
	public String getLabel() {
		return "check_update_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new CheckUpdateHandler();
	}

	@Override
	public String getSubUrl() {
		String version;
		try {
			// Needs MPApplication.onCreate to have run; otherwise appContext is null, and the
			// catch sends an empty version.
			version = MPApplication.appContext.getPackageManager().getPackageInfo(
					MPApplication.appContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			version = "";
		}
		return "<i n='check_update' v='3.0'><version>" + TaskUtil.escapeXml(version)
				+ "</version></i>";
	}

	@Override
	public void setParams(Object params) {
		// 无参数
	}

	/**
	 * code：0 无更新，2 强制升级，4 推荐升级
	 */
	public static class CheckUpdateHandler extends AbsTaskHandler {

		/**
		 * Stays 0 when the reply has no update_code.
		 */
		public int code;
		public String dldUrl;
		public String desc;

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if ("update_code".equals(localName)) {
				// A missing or non-numeric update_code throws and aborts the whole parse, which
				// the caller sees as the network error.
				code = Integer.parseInt(getBuffer());
			} else if ("dld_url".equals(localName)) {
				dldUrl = getBuffer();
			} else if ("desc".equals(localName)) {
				desc = getBuffer();
			}
			clearBuffer();
		}
	}
}
