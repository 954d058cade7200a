package cn.ixvanor.guangyubox.constant;

import cn.ixvanor.guangyubox.bean.CategoryOrTagBean;
import cn.ixvanor.guangyubox.http.RequestListener;
import cn.ixvanor.guangyubox.util.LogUtil;

import com.google.gson.JsonSyntaxException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取分类或标签请求的监听
 */
class CategoryOrTagListCallback4 extends RequestListener {

	private final DataSourceListener listener;

	CategoryOrTagListCallback4(DataSourceListener listener) {
		this.listener = listener;
	}

	@Override
	public void onComplete(String response) {
		super.onComplete(response);

		LogUtil.e("--------response data is:" + response);

		try {
			JSONObject json = new JSONObject(response);
			// Only status 0 is success. If the status key is absent, the JSONException path
			// reports null.
			if (json.getInt("status") == 0) {
				// The list is pulled out as raw JSON text and parsed again by Gson with the
				// generic token type.
				List<CategoryOrTagBean> list = DataSourceUtil.gson.fromJson(
						json.getString("list"),
						new CategoryOrTagListCallback4TypeToken(this).getType());
				LogUtil.e("------json is:" + (list == null ? 0 : list.size()));
				listener.onComplete(list);
			} else {
				// Failure statuses and malformed replies look the same to the listener: both
				// arrive as null.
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
