/*
 * On startup, requests the strategy list for 6909 and the detail for 44951 from the data source
 * and logs the list size and the related-strategy count at error level; nothing is shown on
 * screen.
 */
package cn.ixvanor.guangyubox;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.ixvanor.guangyubox.bean.StrategyDetailBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;

import java.util.List;

public class TestActivity extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataSourceUtil.getStrategyList(new DataSourceListener(){
		@Override
		public <E> void onComplete(List<E> list) {
		super.onComplete(list);
		Log.e("Main", "strate list is:" + list.size());
		}
		}, 6909);
		DataSourceUtil.getStrategyDetail(new DataSourceListener(){
		@Override
		public void onStrategyDetail(StrategyDetailBean detailbean) {
		super.onStrategyDetail(detailbean);
		Log.e("Main", "strate releated list is:" +
		detailbean.getRelated_gl().size());
		}
		}, 44951);
		}
}
