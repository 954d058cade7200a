package cn.ixvanor.guangyubox.constant;

import cn.ixvanor.guangyubox.bean.CategoryOrTagBean;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson takes List<CategoryOrTagBean> from this subclass's type argument, not from the stored
 * owner.
 */
@SuppressWarnings("serial")
class CategoryOrTagListCallback4TypeToken extends TypeToken<List<CategoryOrTagBean>> {
	final CategoryOrTagListCallback4 owner;

	CategoryOrTagListCallback4TypeToken(CategoryOrTagListCallback4 categoryOrTagListCallback) {
		owner = categoryOrTagListCallback;
	}
}
