package cn.ixvanor.guangyubox.constant;

import cn.ixvanor.guangyubox.bean.User;

import com.google.gson.reflect.TypeToken;

/**
 * Gson takes User from this subclass's type argument.
 */
@SuppressWarnings("serial")
class RegisterUserTypeToken extends TypeToken<User> {
	final RegisterCallback owner;

	RegisterUserTypeToken(RegisterCallback registerCallback) {
		owner = registerCallback;
	}
}
