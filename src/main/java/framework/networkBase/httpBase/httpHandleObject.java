/*
 * Runs one network request on whatever thread executes it. It builds a fresh Apache HttpClient
 * with http-only sockets and timeouts taken from the request package. For POST it sends the
 * parameters as a form body, otherwise as a query string, and it wraps the result or error in a
 * dataResponsePackage. That package goes out as a Bundle through the request's Handler unless
 * cancelHttpOp ran first. cancelHttpOp may be called from another thread, and the volatile fields
 * let it see the running request and abort it.
 */
package framework.networkBase.httpBase;

import android.os.Bundle;
import android.os.Message;

import framework.networkBase.NetworkMessageIdDefine;
import framework.networkBase.networkRequestInterface.dataRequestPackage;
import framework.networkBase.networkRequestInterface.dataResponsePackage;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一个http请求任务：把reqParMap作为表单参数发送到 host + url，
 * 结果以dataResponsePackage交给请求包中的handlerNetInterface。
 */
public class httpHandleObject implements Runnable {
	private dataRequestPackage request;
	private volatile boolean cancelled = false;
	private volatile HttpRequestBase httpRequest = null;

	public httpHandleObject(dataRequestPackage request) {
		this.request = request;
	}

	public String getIdentifier() {
		return request.reqMd5;
	}

	/**
	 * 中断正在进行的连接，之后不再回报结果
	 */
	public void cancelHttpOp() {
		// The flag is set before abort, so the exception that abort causes is never reported.
		cancelled = true;
		HttpRequestBase running = httpRequest;
		if (running != null) {
			running.abort();
		}
	}

	@Override
	public void run() {
		dataResponsePackage response = new dataResponsePackage();
		response.requestPackage = request;
		response.reqMd5 = request.reqMd5;
		response.handlerNetInterface = request.handlerNetInterface;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> entry : request.reqParMap.entrySet()) {
			// Null values are sent as empty strings; other values are sent as String.valueOf.
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
		}
		// 连接与读取超时略短于请求包的超时，超时后的响应会被丢弃
		int timeoutMillis = Math.max(1, request.reqTimeout - 1) * 1000;
		RequestConfig config = RequestConfig.custom().setConnectTimeout(timeoutMillis).setSocketTimeout(timeoutMillis).build();
		// 只注册http：不加载与系统自带旧版org.apache.http冲突的SSL工厂
		Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		// try-with-resources closes the client and its connection manager on every path.
		try (CloseableHttpClient client = HttpClients.custom().setDefaultRequestConfig(config)
				.setConnectionManager(new BasicHttpClientConnectionManager(sockets)).build()) {
			String address = request.host + request.url;
			if ("POST".equalsIgnoreCase(request.method)) {
				HttpPost post = new HttpPost(address);
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// Stored before execute so that cancelHttpOp can abort it; a cancel before this
				// point only sets the flag.
				httpRequest = post;
			} else {
				// Example: parameters a=1 and b="x y" give address?a=1&b=x+y.
				httpRequest = new HttpGet(params.isEmpty() ? address : address + "?" + URLEncodedUtils.format(params, "UTF-8"));
			}
			HttpResponse httpResponse = client.execute(httpRequest);
			int status = httpResponse.getStatusLine().getStatusCode();
			// The body is read in full whatever the status, but only a 200 response keeps it.
			byte[] body = httpResponse.getEntity() == null ? new byte[0] : EntityUtils.toByteArray(httpResponse.getEntity());
			if (status == 200) {
				response.errorCode = NetworkMessageIdDefine.HTTP_RESPONSE_RECEIVE_END;
				response.issucceed = true;
				response.revedData = body;
				response.fileSize = body.length;
			} else {
				response.errorCode = NetworkMessageIdDefine.HTTP_RESPONSE_OTHER;
				response.errorMessage = "HTTP " + status;
			}
		} catch (Exception e) {
			response.errorCode = NetworkMessageIdDefine.HTTP_RESPONSE_ERROR;
			// String.valueOf(e) gives the exception's class name and its message.
			response.errorMessage = String.valueOf(e);
		}
		// Cleared so that a later cancel does not abort a finished request.
		httpRequest = null;
		// A response is dropped if the request was cancelled or no Handler was given.
		if (!cancelled && request.handlerNetInterface != null) {
			Message message = request.handlerNetInterface.obtainMessage();
			Bundle data = new Bundle();
			data.putSerializable("dataResponsePackage", response);
			message.setData(data);
			request.handlerNetInterface.sendMessage(message);
		}
	}
}
