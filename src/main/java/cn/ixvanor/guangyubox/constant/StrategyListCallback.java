/*
 * Turns a strategy list response into StrategyBean objects for a DataSourceListener, following the
 * same rules as the category and tag list callback: status 0 yields the parsed list field, a
 * nonzero status or any JSON or Gson parse error yields onComplete(null), and transport errors
 * pass to onException.
 */
package cn.ixvanor.guangyubox.constant;

import cn.ixvanor.guangyubox.bean.StrategyBean;
import cn.ixvanor.guangyubox.http.RequestListener;
import cn.ixvanor.guangyubox.util.LogUtil;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取攻略列表请求的监听
 */
class StrategyListCallback extends RequestListener {

	private final DataSourceListener listener;

	StrategyListCallback(DataSourceListener listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete(String response) {
		super.onComplete(response);
		try {
			JSONObject json = new JSONObject(response);
			if (json.getInt("status") == 0) {
				List<StrategyBean> list = DataSourceUtil.gson.fromJson(
						json.getString("list"),
						new TypeToken<List<StrategyBean>>(){}.getType());
				// Gson can return null here, so the log reports 0 in that case and the listener
				// still receives null.
				LogUtil.e("------getStrategyList json is:" + (list == null ? 0 : list.size()));
				listener.onComplete(list);
			} else {
				listener.onComplete(null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			listener.onComplete(null);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			listener.onComplete(null);
		}
	}

	@Override
	public void onException(Exception e) {
		super.onException(e);
		listener.onException(e);
	}
}
