package cn.ixvanor.guangyubox.constant;

import cn.ixvanor.guangyubox.bean.User;

import com.google.gson.reflect.TypeToken;

/**
 * Gson takes User from this subclass's type argument.
 */
@SuppressWarnings("serial")
class LoginUserTypeToken extends TypeToken<User> {
	final LoginCallback owner;

	LoginUserTypeToken(LoginCallback loginCallback) {
		owner = loginCallback;
	}
}
