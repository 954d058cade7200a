package cn.ixvanor.guangyubox.constant;

import cn.ixvanor.guangyubox.bean.CategoryOrTagBean;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson reads List<CategoryOrTagBean> from this subclass's type argument; the owner plays no part
 * in it.
 */
@SuppressWarnings("serial")
class CategoryOrTagListCallbackTypeToken extends TypeToken<List<CategoryOrTagBean>> {
	final CategoryOrTagListCallback owner;

	CategoryOrTagListCallbackTypeToken(CategoryOrTagListCallback categoryOrTagListCallback) {
		owner = categoryOrTagListCallback;
	}
}
