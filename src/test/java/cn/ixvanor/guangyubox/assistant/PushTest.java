/*
 * Feeds pass-through push payloads straight to PushDemoReceiver, then taps the notification it
 * posts and checks which screen opens and with what extras. A Robolectric shadow of PushManager
 * records feedback receipts in place of the SDK call, so the test can check one receipt per push.
 */
package cn.ixvanor.guangyubox.assistant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.ixvanor.guangyubox.AppTestBase;
import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.GuangYuHtml5Activity;
import cn.ixvanor.guangyubox.MustPlayActivity;
import cn.ixvanor.guangyubox.PushDemoReceiver;
import cn.ixvanor.guangyubox.R;

import com.igexin.sdk.PushManager;

/** 个推透传消息 → 通知 1990 → 点开对应界面，并回执给推送 SDK。 */
@Config(shadows = PushTest.Receipts.class, instrumentedPackages = "com.igexin.sdk")
public class PushTest extends AppTestBase {

	/** 记下交给推送 SDK 的回执。 */
	@Implements(PushManager.class)
	public static class Receipts {
		/**
		 * Static and only appended to, so it holds every receipt sent in this JVM, in order.
		 */
		static List<String> sent = new ArrayList<>();

		@Implementation
		public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
			sent.add(taskid + "/" + messageid + "/" + actionid);
			return true;
		}
	}

	/** 像推送服务那样把透传消息交给接收器，返回点开通知所启动的界面。 */
	static Intent push(Application app, String payload, String title) throws Exception {
		Bundle b = new Bundle();
		b.putInt("action", 10001);
		b.putByteArray("payload", payload.getBytes("UTF-8"));
		// Task and message ids are derived from the title so that each receipt names its push.
		b.putString("taskid", "t" + title);
		b.putString("messageid", "m" + title);
		new PushDemoReceiver().onReceive(app, new Intent().putExtras(b));
		// Every push posts under the same id 1990, replacing the previous notification, so this
		// reads the latest one.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1990);
		assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("快来看看", n.extras.getString(Notification.EXTRA_TEXT));
		// Sending the content intent acts as the tap; the activity it starts is the next one
		// recorded.
		n.contentIntent.send();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void passThroughMessageNotifiesAndOpensItsScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent game = push(app, "{\"type\":\"1\",\"gameid\":3,\"title\":\"新游上线\",\"message\":\"快来看看\"}", "新游上线");
		assertEquals(GameInfoActivity.class.getName(), game.getComponent().getClassName());
		GameInfoActivity info = Robolectric.buildActivity(GameInfoActivity.class, game).setup().get();
		// Waits for game 3's detail, loaded from the stub server, to fill in the name.
		waitFor(() -> "方块消消乐".equals(((TextView) info.findViewById(R.id.name)).getText().toString()));
		Intent must = push(app, "{\"type\":\"2\",\"id\":2,\"title\":\"必玩合集\",\"message\":\"快来看看\"}", "必玩合集");
		assertEquals(MustPlayActivity.class.getName(), must.getComponent().getClassName());
		assertEquals(2, must.getIntExtra("id", 0));
		Intent web = push(app, "{\"type\":\"3\",\"openuri\":\"http://m.gamebox.example/h5/1\",\"title\":\"网页活动\",\"message\":\"快来看看\"}", "网页活动");
		assertEquals(GuangYuHtml5Activity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.gamebox.example/h5/1", web.getStringExtra("url"));
		// One receipt per push, in push order, each with action 90001.
		assertEquals("[t新游上线/m新游上线/90001, t必玩合集/m必玩合集/90001, t网页活动/m网页活动/90001]", Receipts.sent.toString());
	}
}
