/*
 * Lazily created singleton that holds the one XMPPConnection, configured from xmpp_host, xmpp_port
 * and xmpp_domain. getInstance and getConnection are both synchronized, so concurrent first calls
 * share one object. The connection is only built here and is opened later by XmppRunnable.login.
 */
package com.fenbelia.utils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/** 聊天服务器连接：设置项 xmpp_host、xmpp_port、xmpp_domain（可由同名系统属性覆盖） */
public class XmppUtils {
	/** 聊天账号的域名（JID 中 @ 之后的部分） */
	public static String SERVER_NAME = setting("xmpp_domain");
	private static XmppUtils instance;
	private XMPPConnection connection;

	public static synchronized XmppUtils getInstance() {
		if (instance == null) {
			instance = new XmppUtils();
		}
		return instance;
	}

	/** 首次使用时建立连接对象；连接服务器由 XmppRunnable 登录时进行，退出登录断开后保持断开 */
	public synchronized XMPPConnection getConnection() {
		if (connection == null) {
			// xmpp_port must be numeric text. A missing or non-numeric value makes parseInt throw.
			ConnectionConfiguration config = new ConnectionConfiguration(setting("xmpp_host"),
					Integer.parseInt(setting("xmpp_port")), SERVER_NAME);
			// 明文连接（服务器允许不加密的 PLAIN 登录）
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			connection = new XMPPConnection(config);
		}
		return connection;
	}

	private static String setting(String key) {
		String value = System.getProperty(key);
		// A JVM system property takes precedence over the manifest meta-data with the same key.
		return value != null ? value : SystemUtil.getMetaValue(SystemUtil.app(), key);
	}
}
