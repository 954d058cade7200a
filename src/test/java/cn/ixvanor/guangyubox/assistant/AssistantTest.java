/*
 * Exercises the assistant service over real loopback sockets on port 8888, with a device
 * application that starts with four games installed. Packets are decoded by packet, which walks
 * the length-prefixed layout and checks that the declared length is used up exactly. Other tests
 * destroy the service mid-request, start it on a busy port, and round-trip an SBMessage.
 */
package cn.ixvanor.guangyubox.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.format.Formatter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.ixvanor.guangyubox.AppTestBase;
import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.download.DownloadService;
import cn.ixvanor.guangyubox.message.SBMessage;
import cn.ixvanor.guangyubox.service.AssistantServices;

/** PC 助手：NotifyServiceStart 广播 → AssistantServices → NioServer(8888) → 客户端收发。 */
public class AssistantTest extends AppTestBase {

	/** 应用启动时设备上已装有四个游戏。 */
	public static class Device extends BoxApplication {
		@Override
		public void onCreate() {
			// Installed before super.onCreate so that the app's startup sees them.
			for (int i = 1; i <= 4; i++) {
				install(this, "com.example.game" + i, "游戏" + i);
			}
			super.onCreate();
		}
	}

	static void install(Application app, String pkg, String label) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		// Version fields follow the label length: a three-character label gives version 1.3 and
		// code 13, five characters give 1.5 and 15.
		p.versionName = "1." + label.length();
		p.versionCode = 10 + label.length();
		p.applicationInfo = new ApplicationInfo();
		p.applicationInfo.packageName = pkg;
		p.applicationInfo.nonLocalizedLabel = label;
		p.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		PackageStats stats = new PackageStats(pkg);
		// Every package reports this code size, which the test formats as the expected size field.
		stats.codeSize = 3000000;
		shadowOf(app.getPackageManager()).addPackage(p, stats);
	}

	/** 同 Android：targetSdkVersion 低于 21 时隐式启动服务只告警（Robolectric 一律拒绝）。 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class Target19Context extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
				super.validateServiceIntent(service);
			}
		}
	}

	/** 按 SocketRWHandler 的格式读一个包，返回 包名 → 名称|大小|版本号|版本名。 */
	static Map<String, String> packet(DataInputStream in) throws IOException {
		// Header: a zero short, the payload length, the entry count and an int that must be 4.
		assertEquals(0, in.readShort());
		int len = in.readInt(), count = in.readShort();
		assertEquals(4, in.readInt());
		// At most three apps per packet, so the five starting apps arrive as three then two.
		assertTrue(count >= 1 && count <= 3);
		Map<String, String> apps = new HashMap<>();
		for (int i = 0; i < count; i++) {
			String[] f = new String[5];
			for (int j = 0; j < 5; j++) {
				// Each of the five strings has a short length prefix and the icon an int one;
				// subtracting every prefix and body from len must leave 0.
				byte[] b = new byte[in.readShort()];
				in.readFully(b);
				f[j] = new String(b, "UTF-8");
				len -= 2 + b.length;
			}
			byte[] icon = new byte[in.readInt()];
			in.readFully(icon);
			len -= 4 + icon.length;
			assertTrue(icon.length > 0);
			apps.put(f[1], f[0] + "|" + f[2] + "|" + f[3] + "|" + f[4]);
		}
		assertEquals(0, len);
		return apps;
	}

	@Test
	@Config(application = Device.class, shadows = Target19Context.class)
	public void pcClientGetsAppTablePushesAndToasts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 清单的 targetSdkVersion 是 19，Robolectric 报的是更高的值
		app.getApplicationInfo().targetSdkVersion = 19;
		// 应用启动时开的下载服务（监听包安装）
		Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create();
		waitFor(() -> BoxApplication.getAllApp().size() == 5);
		// 外部（PC 端）发出 NotifyServiceStart，由清单里的接收器处理
		Intent start = new Intent("NotifyServiceStart");
		ResolveInfo r = app.getPackageManager().queryBroadcastReceivers(start, 0).get(0);
		((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, start);
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals(AssistantServices.class.getName(), app.getPackageManager().resolveService(sent, 0).serviceInfo.name);
		ServiceController<AssistantServices> svc = Robolectric.buildService(AssistantServices.class, sent).create()
				.startCommand(0, 1);
		String size = Formatter.formatFileSize(app, 3000000);
		try (Socket s = new Socket("127.0.0.1", 8888); Socket s2 = new Socket("127.0.0.1", 8888)) {
			// Read timeouts keep a missing packet from hanging the test.
			s.setSoTimeout(20000);
			s2.setSoTimeout(20000);
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			// 第二个客户端已连上（它的消息已被处理）
			s2.getOutputStream().write('3');
			// A toast showing the byte sent confirms that the server has read from the second
			// client.
			waitFor(() -> "3".equals(ShadowToast.getTextOfLatestToast()));
			// Asks for the table: five apps in two packets.
			out.write('2');
			Map<String, String> apps = packet(in);
			assertEquals(3, apps.size());
			apps.putAll(packet(in));
			assertEquals(5, apps.size());
			assertTrue(apps.containsKey(app.getPackageName()));
			for (int i = 1; i <= 4; i++) {
				assertEquals("游戏" + i + "|" + size + "|13|1.3", apps.get("com.example.game" + i));
			}
			// 连接期间装上的应用推送给每个客户端
			install(app, "com.example.newgame", "新装的游戏");
			// The broadcast makes the app add the package; each connected client then gets a
			// one-app packet.
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newgame")));
			waitFor(() -> BoxApplication.getAllApp().containsKey("com.example.newgame"));
			assertEquals("新装的游戏|" + size + "|15|1.5", packet(in).get("com.example.newgame"));
			assertEquals("新装的游戏|" + size + "|15|1.5", packet(new DataInputStream(s2.getInputStream())).get("com.example.newgame"));
			// Each remaining command byte must show itself as a toast.
			for (char c : "134".toCharArray()) {
				out.write(c);
				waitFor(() -> (c + "").equals(ShadowToast.getTextOfLatestToast()));
			}
		} finally {
			// Destroying the service frees port 8888 for the following tests.
			svc.destroy();
		}
	}

	/** 应用清单还在读取时客户端要清单，这时销毁服务：服务线程结束，端口释放。 */
	@Test
	public void destroyWhileTableIsBusy() throws Exception {
		ServiceController<AssistantServices> svc = Robolectric.buildService(AssistantServices.class).create().startCommand(0, 1);
		// With flag false the server thread is seen sleeping while it handles the request; finally
		// puts the flag back.
		BoxApplication.flag = false;
		try (Socket s = new Socket("127.0.0.1", 8888)) {
			s.getOutputStream().write('2');
			Thread server = ReflectionHelpers.getField(svc.get(), "server");
			// Waits until the server thread's stack holds a sleep frame, so the request is under
			// way.
			waitFor(() -> Arrays.stream(server.getStackTrace()).anyMatch(f -> f.getMethodName().equals("sleep")));
			// onDestroy runs on its own thread so that a hang shows up as a timed-out join instead
			// of a stuck test.
			Thread destroy = new Thread(svc.get()::onDestroy);
			destroy.start();
			destroy.join(10000);
			assertFalse(destroy.isAlive());
			// Binding the port again proves the server socket was closed.
			new ServerSocket(8888).close();
		} finally {
			BoxApplication.flag = true;
		}
	}

	/** 端口已被占用时启动服务：服务线程结束，不抛出未捕获的异常。 */
	@Test
	public void portInUse() throws Exception {
		// Vector because the handler runs on the server thread while the test reads the list.
		List<Throwable> crashes = new Vector<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try (ServerSocket busy = new ServerSocket(8888)) {
			ServiceController<AssistantServices> svc = Robolectric.buildService(AssistantServices.class).create().startCommand(0, 1);
			// Waits for the server thread to end after failing to bind; an empty crash list shows
			// it ended without an uncaught exception.
			waitFor(() -> !((Thread) ReflectionHelpers.getField(svc.get(), "server")).isAlive());
			assertEquals("[]", crashes.toString());
			svc.destroy();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** 组包与拆包一致：字符串和嵌套消息都带长度，读回的与写入的相同。 */
	@Test
	public void messageReadsBackWhatWasPushed() {
		HashMap<Object, Object> app = new HashMap<>();
		app.put("名称", "游戏1");
		SBMessage m = SBMessage.create(0);
		m.pushObject(app);
		m.pushMessage(SBMessage.create(0).pushInt(7));
		m.pushString("com.example.game1");
		// Values pop in the order they were pushed.
		SBMessage back = SBMessage.parse(m.buildBinary());
		assertEquals(app, back.popObject());
		assertEquals(7, back.popMessage().popInt());
		assertEquals("com.example.game1", back.popString());
	}
}
