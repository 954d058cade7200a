/*
 * Base for Robolectric tests: starts the stub server once per test class, resets the database
 * singleton before each test, and offers helpers to cut the shared HTTP client, count download
 * receivers and pump the main looper until a condition holds.
 */
package cn.ixvanor.guangyubox;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Looper;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.http.GHttpClient;
import stubserver.StubServer;

/** 测试基类：启动替代服务器，并在主线程上等待后台请求的结果。 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/** DBHelper.getInstance 的单例会留着上一个测试的数据库（和它的页面缓存）：每个测试从新库开始。 */
	@Before
	public void freshDb() throws Exception {
		Field f = DBHelper.class.getDeclaredField("dbHelper");
		f.setAccessible(true);
		// Clearing the static field makes the next getInstance build a new helper.
		f.set(null, null);
	}

	/** 断网：共用的 HTTP 客户端换成已关闭的，请求随之失败，直到应用自己换新的。 */
	public static void breakClient() {
		GHttpClient closed = new GHttpClient();
		closed.shutdownConnection();
		// Tests that call this restore a working client with AsyncHttpRunner.resumeConnection in a
		// finally block.
		ReflectionHelpers.setStaticField(AsyncHttpRunner.class, "httpclient", closed);
	}

	/** 登记着的下载广播接收器里，把广播转给 owner 的个数。 */
	public static long receivers(Object owner) {
		// The owner is matched by identity against each receiver's baseFragment field.
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("cn.ixvanor.guangyubox.download.action"))
				.stream().filter(r -> r instanceof MyReceiver && ReflectionHelpers.getField(r, "baseFragment") == owner).count();
	}

	/** 处理主线程消息，直到条件成立（最多 20 秒）。 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Idling before the check means even an always-true condition runs the pending
			// main-thread work once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("等待超时");
	}
}
