/*
 * Routes a login response to a DataSourceListener: status 0 parses the data field into a User with
 * the shared DataSourceUtil.gson and calls onload, any other status calls onLoginFail with the
 * status and msg, and JSON or Gson parse errors go to onException, as transport errors do.
 */
package cn.ixvanor.guangyubox.constant;

import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.http.RequestListener;
import cn.ixvanor.guangyubox.util.LogUtil;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录请求的监听
 */
class LoginCallback extends RequestListener {

	private final DataSourceListener listener;

	LoginCallback(DataSourceListener listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete(String response) {
		super.onComplete(response);
		try {
			JSONObject json = new JSONObject(response);
			if (json.getInt("status") == 0) {
				User user = DataSourceUtil.gson.fromJson(
						json.getString("data"),
						new TypeToken<User>(){}.getType());
				LogUtil.e("------User json is:" + user.toString());
				listener.onload(user);
			} else {
				// If msg is absent, getString throws and the failure arrives as onException
				// instead of onLoginFail.
				listener.onLoginFail(json.getInt("status"),
						json.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onException(e);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			listener.onException(e);
		}
	}

	@Override
	public void onException(Exception e) {
		super.onException(e);
		listener.onException(e);
	}
}
