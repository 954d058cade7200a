package cn.ixvanor.guangyubox.constant;

import cn.ixvanor.guangyubox.bean.CategoryOrTagBean;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson takes List<CategoryOrTagBean> from this subclass's type argument, not from the stored
 * owner.
 */
@SuppressWarnings("serial")
class CategoryOrTagListCallback3TypeToken extends TypeToken<List<CategoryOrTagBean>> {
	final CategoryOrTagListCallback3 owner;

	CategoryOrTagListCallback3TypeToken(CategoryOrTagListCallback3 categoryOrTagListCallback) {
		owner = categoryOrTagListCallback;
	}
}
