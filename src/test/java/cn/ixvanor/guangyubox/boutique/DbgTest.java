package cn.ixvanor.guangyubox.boutique;

import static org.robolectric.Shadows.shadowOf;
import java.time.Duration;
import org.junit.Test;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;
import cn.ixvanor.guangyubox.R;

public class DbgTest extends ListBase {
	@Test
	public void dbg() throws Exception {
		ListView l = main().findViewById(R.id.inf_list);
		waitFor(() -> l.getCount() == 14);
		pull(l);
		System.out.println("hint " + ((TextView) l.findViewById(R.id.xlistview_header_hint)).getText());
		for (int i = 0; i < 10; i++) {
			long t = System.nanoTime();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(200);
			System.out.println("count " + l.getCount() + " " + (System.nanoTime() - t) / 1000000 + " up " + SystemClock.uptimeMillis() + " cur " + System.currentTimeMillis());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		System.out.println("count " + l.getCount() + " up " + SystemClock.uptimeMillis() + " cur " + System.currentTimeMillis()+ " hint " + ((TextView) l.findViewById(R.id.xlistview_header_hint)).getText());
	}
}
