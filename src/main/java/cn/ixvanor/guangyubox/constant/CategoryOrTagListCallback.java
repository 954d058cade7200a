/*
 * Turns a category or tag list response into CategoryOrTagBean objects for a DataSourceListener. A
 * nonzero status and JSON or Gson parse errors all reach the listener as onComplete(null), so null
 * means no usable list, whatever the cause; transport errors go to onException.
 */
package cn.ixvanor.guangyubox.constant;

import cn.ixvanor.guangyubox.bean.CategoryOrTagBean;
import cn.ixvanor.guangyubox.http.RequestListener;
import cn.ixvanor.guangyubox.util.LogUtil;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分类或标签请求的监听
 */
class CategoryOrTagListCallback extends RequestListener {

	private final DataSourceListener listener;

	CategoryOrTagListCallback(DataSourceListener listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete(String response) {
		super.onComplete(response);

		LogUtil.e("--------response data is:" + response);

		try {
			JSONObject json = new JSONObject(response);
			if (json.getInt("status") == 0) {
				// The text of the list field is handed to Gson, and the anonymous TypeToken keeps
				// the element type that erasure would otherwise drop.
				List<CategoryOrTagBean> list = DataSourceUtil.gson.fromJson(
						json.getString("list"),
						new TypeToken<List<CategoryOrTagBean>>(){}.getType());
				LogUtil.e("------json is:" + (list == null ? 0 : list.size()));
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
