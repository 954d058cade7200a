/*
 * Collects request parameters in insertion order and renders them as a URL-encoded query or form
 * string.
 */
package cn.ixvanor.guangyubox.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，toString() 返回 URL 编码的 k=v&k2=v2，没有参数时返回 ""
 */
public class RequestParams {
	/**
	 * Keeps insertion order; putting an existing key replaces its value but keeps its first
	 * position.
	 */
	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				// put("a","1") then put("b","x y") gives "a=1&b=x+y", since URLEncoder writes a
				// space as +.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
