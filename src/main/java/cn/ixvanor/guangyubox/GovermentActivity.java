/*
 * Shows the static goverment layout and closes itself when the back view is tapped.
 */
package cn.ixvanor.guangyubox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * 关于页的监管信息：健康游戏忠告
 */
public class GovermentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goverment);
		// R.id.back must exist in the goverment layout, or findViewById returns null and this line
		// throws.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
