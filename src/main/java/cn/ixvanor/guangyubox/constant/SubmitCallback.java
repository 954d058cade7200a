/*
 * Handles the raw byte response of a submit request through HttpHandlerCallback rather than
 * RequestListener. The bytes are decoded as text and parsed as JSON: status 0 yields a User sent
 * to onload, other statuses go to onSubmit with status and msg, and a JSON error goes to
 * onException. A null body produces no callback.
 */
package cn.ixvanor.guangyubox.constant;

import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.http.HttpHandlerCallback;
import cn.ixvanor.guangyubox.util.LogUtil;

import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交请求的监听
 */
class SubmitCallback implements HttpHandlerCallback {
	private final DataSourceListener listener;

	SubmitCallback(DataSourceListener wrapListener) {
		listener = wrapListener;
	}

	@Override
	public void serverResponseError(int code) {
		// 与失败状态一样经 onSubmit 交给监听，msg 为空
		listener.onSubmit(code, "");
	}

	@Override
	public void serverResponse(byte[] data) {
		if (data != null) {
			LogUtil.e("--------data  is:" + new String(data));
			int state = -1;
			String msg = "";
			try {
				JSONObject json = new JSONObject(new String(data));
				if (json.getInt("status") == 0) {
					User user = DataSourceUtil.gson.fromJson(
							json.getString("data"),
							new TypeToken<User>(){}.getType());
					listener.onload(user);
				} else {
					if (json.has("status")) {
						state = json.getInt("status");
					}
					// Unlike login and register, a missing msg is tolerated here, and onSubmit
					// then gets an empty string.
					if (json.has("msg")) {
						msg = json.getString("msg");
					}
					listener.onSubmit(state, msg);
				}
			} catch (JSONException e) {
				listener.onException(e);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onProgressUpdate(int percentage) {
	}
}
