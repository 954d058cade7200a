/*
 * Runs the NioServer listener thread inside a foreground Android service. onCreate builds the
 * server, and onStart starts it only when it is not already running. onStart also installs a
 * handler that releases a crashed thread's port and starts a replacement. onDestroy interrupts and
 * joins the thread before closing its sockets and selector.
 */
package cn.ixvanor.guangyubox.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.ixvanor.guangyubox.BoxApplication;

import java.io.IOException;

/**
 * 
 * @description 主要服务
 * 
 */
public class AssistantServices extends Service {
	private NioServer server = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// 获取Application
		server = new NioServer((BoxApplication) getApplicationContext());
		// 设置该Service运行在前台
		Notification nf = new Notification();
		// An empty Notification is enough to move the service to the foreground, so it keeps
		// running while its socket server is listening.
		this.startForeground(2144, nf);
	}

	// 摧毁方法,先停止服务线程再关闭socket
	public void onDestroy() {
		try {
			// 中断线程以唤醒selector并结束循环，否则join会一直阻塞
			server.interrupt();
			// join waits until run() has left its select loop, so no key callback is still using
			// the channels being closed below.
			server.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			server.server.close();
			server.serverSocketChanel.socket().close();
			server.serverSocketChanel.close();
			server.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Clearing the field makes the next onStart build and start a fresh NioServer instead of
		// reusing a stopped thread.
		server = null;
	};

	@Override
	public void onStart(Intent intent, int startId) {
		if(server!=null){
		// A Thread can be started only once, and a second start() throws
		// IllegalThreadStateException, so repeated onStart calls must check isAlive first.
		if(!server.isAlive()){
		server.start();}}else {
		server = new NioServer((BoxApplication) getApplicationContext());
			server.start();
		}
		/*
		 * 添加异常监听，如果线程异常停止则重新创建并启动服务线程
		 */
		server.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			public void uncaughtException(Thread arg0, Throwable arg1) {
				// 先释放停掉的线程占着的端口，新线程才能绑定
				try {
					((NioServer) arg0).release();
				} catch (IOException e) {
					e.printStackTrace();
				}
				server = new NioServer((BoxApplication) getApplicationContext());
				server.start();
			}
		});

	}

}
