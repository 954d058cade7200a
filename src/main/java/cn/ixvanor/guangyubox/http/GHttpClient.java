/*
 * Wraps one Apache DefaultHttpClient on a pooling connection manager so several threads can share
 * it. It sends a GET with a query string or a form-encoded POST and returns the response body as
 * UTF-8 text. Any status other than 200 is turned into an IOException.
 */
package cn.ixvanor.guangyubox.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * 多线程共用的 HTTP 客户端；shutdownConnection 之后的请求都会抛出异常
 */
public class GHttpClient {
	private DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());

	// params 为 URL 编码的查询串
	public String httpGet(String url, String params) throws IOException {
		// An empty params string sends the bare URL; ("u", "a=1") requests "u?a=1".
		return execute(new HttpGet(params.equals("") ? url : url + "?" + params));
	}

	// params 作为表单正文发送
	public String httpPost(String url, String params) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(params, ContentType.APPLICATION_FORM_URLENCODED));
		return execute(post);
	}

	private String execute(HttpUriRequest request) throws IOException {
		HttpResponse response = client.execute(request);
		int code = response.getStatusLine().getStatusCode();
		// The body is read before the status check so the entity is consumed and the pooled
		// connection returned even when the request fails.
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (code != 200)
			throw new IOException("response httpcode is" + code);
		return body;
	}

	public void shutdownConnection() {
		client.getConnectionManager().shutdown();
	}
}
