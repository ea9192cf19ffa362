/*
 * Builds one HttpClient on the first call and returns the same instance to every later caller. The
 * method is synchronized on the class, so two threads cannot both build a client.
 */
package com.neusoft.hrssapp.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 共享的HttpClient（线程安全的连接池，连接和读取超时各15秒）
 */
public class HttpClientFactory {
	private static HttpClient httpClient;

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			// Timeouts are in milliseconds. A connect or a read that waits longer than 15 s fails
			// instead of blocking.
			RequestConfig config = RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(15000).build();
			// 只注册http：不加载与系统自带旧版org.apache.http冲突的SSL工厂
			Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
			httpClient = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(sockets))
					.setDefaultRequestConfig(config).build();
		}
		return httpClient;
	}
}
