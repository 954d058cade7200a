/*
 * Serves a TCP port with one NIO selector on its own thread. The constructor binds the port,
 * registers the server channel for accepts, and attaches an Executer to it. That Executer
 * registers each accepted client for read and write events and gives it a SocketRWHandler. run()
 * loops over selected keys and calls the Executer attached to each one. Each client handler shares
 * this object's Handler, which turns codes 1 to 4 into toasts. release() closes every registered
 * channel and then the selector, which frees the port so a new instance can bind it.
 */
package cn.ixvanor.guangyubox.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.R;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * 
 * 主要server服务
 * 
 */
public class NioServer extends Thread {

	ServerSocket server;
	Selector selector;
	ServerSocketChannel serverSocketChanel;
	InetSocketAddress address;
	int port = 8888;
	int channels = 0;
	Context context;
	BoxApplication appliction;
	/**
	 * 用于接收信息
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				appliction.showToast("1");
			} else if (msg.what == 2) {
				appliction.showToast("2");
			} else if (msg.what == 3) {
				appliction.showToast("3");
			} else if (msg.what == 4) {
				appliction.showToast("4");
			}
		};
	};

	/**
	 * 初始化方法 serverSocketChannel、server、address、selector、 做地址绑定
	 * 设置非阻塞、复用、注册到selector绑定executer方法体（处理实际业务）
	 * 
	 * @param appliction
	 */
	public NioServer(BoxApplication appliction) {
		this.appliction = appliction;
		try {
			serverSocketChanel = ServerSocketChannel.open();
			server = serverSocketChanel.socket();
			address = new InetSocketAddress(port);
			// If binding fails, for example because the port is in use, the exception is caught
			// below and selector stays null, which makes run() return at once.
			server.bind(address);
			selector = Selector.open();

			// A channel must be non-blocking before register(), or the call throws
			// IllegalBlockingModeException.
			serverSocketChanel.configureBlocking(false);
			serverSocketChanel.socket().setReuseAddress(true);
			SelectionKey key = serverSocketChanel.register(selector,
					SelectionKey.OP_ACCEPT);
			key.attach(new Executer() {

				@Override
				public void run() {
					SocketChannel client = null;
					try {
						System.out.println("accept one client");
						// On a non-blocking channel accept() returns null when no connection is
						// pending, so the null check below is required.
						client = serverSocketChanel.accept();
						if (client != null) {
							// 把客户端设置为非阻塞模式
							client.configureBlocking(false);
							// 把客户端注册到selector,并设置对该客户端的读、写事件感兴趣
							SelectionKey clientKey = client.register(selector,
									SelectionKey.OP_READ | SelectionKey.OP_WRITE);
							// Each client gets its own handler instance with its own buffer and
							// push position; only the toast Handler and the application are
							// shared.
							clientKey.attach(new SocketRWHandler(handler,
									appliction));
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		Executer executer;
		// 构造时出错（如端口已被占用）就没有 selector，线程直接结束
		while (this.selector != null && !Thread.interrupted()) {
			int i = 0;
			if (channels == 0) {
				i = 1;
				channels = i;
			}
			try {
				// Blocks until a key is ready; interrupt() from the service wakes it, and the loop
				// condition then sees the interrupt and exits.
				this.selector.select();
				Iterator<?> iter = this.selector.selectedKeys().iterator();
				while (iter.hasNext()) {
					SelectionKey key = (SelectionKey) iter.next();
					// Selected keys stay in the selected set until removed, so without this the
					// same key would be handled again on every pass.
					iter.remove();
					executer = (Executer) key.attachment();
					if (executer != null) {
						// The Executer only learns its key here, so run() must never be called
						// before this assignment.
						executer.key = key;
						if (executer.key.isValid()) {
							executer.run();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭注册在 selector 上的通道（服务端口和各客户端）和 selector；通道要从 selector 注销后端口才真正释放
	 */
	void release() throws IOException {
		// Closing a channel only cancels its key; the port is fully freed once the selector
		// deregisters the key, which closing the selector also does.
		if (selector != null) {
			for (SelectionKey key : selector.keys()) {
				key.channel().close();
			}
			selector.close();
		}
	}

	/**
	 * 获取手机IP
	 * 
	 * @return
	 */
	public static String getPhoneIp() {
		// Returns the first non-loopback IPv4 address in interface enumeration order, or an empty
		// string when none is found or enumeration throws.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * Builds and shows a three-button confirmation dialog whose listeners do nothing; the context
	 * passed in must be able to host a window.
	 */
	private void initDialog(Context context) {
		/*
		 * 自定义Dialog参数 积极消极事件被限制死在3个可选
		 */
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("确定删除？")
				.setMessage("您确定删除该条信息吗？")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setNeutralButton("查看详情",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		// 显示对话框
		alertDialog.show();
	}
}
