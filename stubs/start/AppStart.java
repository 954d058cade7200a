// 宿主替身：不是测试。它在 Robolectric（代替 Android 设备）里像系统一样启动应用：
// 启动替代服务器，由清单创建 BoxApplication，启动入口 MainActivity，等首屏数据到达后把窗口截图存成 PNG。
// 运行：mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import cn.ixvanor.guangyubox.AppTestBase;
import cn.ixvanor.guangyubox.MainActivity;
import cn.ixvanor.guangyubox.R;

/**
 * Builds MainActivity in Robolectric, not by resolving the launch intent as a device would; once
 * the list holds server rows and the clock advances a second, saves the window as PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		AppTestBase.startServer();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		View root = activity.getWindow().getDecorView();
		AppTestBase.waitFor(() -> filledList((ListView) activity.findViewById(R.id.inf_list)));
		// 让时钟走一秒，轮播图滑到数据到达后的那一页（动画按时钟走）
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AppTestBase.waitFor(() -> true);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/start-screen.png").getAbsoluteFile();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("截图: " + out);
	}

	/** 精品列表在头尾之外还有服务器来的行。 */
	private static boolean filledList(ListView list) {
		return list != null && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
	}
}
