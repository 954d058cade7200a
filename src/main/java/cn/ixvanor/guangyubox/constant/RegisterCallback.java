/*
 * Routes a registration response to a DataSourceListener the same way the login callback does, but
 * with onRegister for status 0 and onRegisterFail for other statuses; the User comes from the data
 * field through DataSourceUtil.gson, and parse errors and transport errors both reach onException.
 */
package cn.ixvanor.guangyubox.constant;

import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.http.RequestListener;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册请求的监听
 */
class RegisterCallback extends RequestListener {

	private final DataSourceListener listener;

	RegisterCallback(DataSourceListener listener) {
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
				listener.onRegister(user);
			} else {
				// Both status and msg are required here; a missing msg ends in onException rather
				// than onRegisterFail.
				listener.onRegisterFail(json.getInt("status"),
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
