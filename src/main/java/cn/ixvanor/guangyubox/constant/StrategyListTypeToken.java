package cn.ixvanor.guangyubox.constant;

import cn.ixvanor.guangyubox.bean.StrategyBean;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson takes List<StrategyBean> from this subclass's type argument, not from the owner.
 */
@SuppressWarnings("serial")
class StrategyListTypeToken extends TypeToken<List<StrategyBean>> {
	final StrategyListCallback owner;

	StrategyListTypeToken(StrategyListCallback strategyListCallback) {
		owner = strategyListCallback;
	}
}
