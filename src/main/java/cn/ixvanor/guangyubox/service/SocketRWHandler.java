/*
 * Handles one client connection each time its key is ready. On a readable event only the first
 * byte received is examined: "1", "3" and "4" are forwarded to the UI handler, and "2" sends the
 * whole app list back. On a writable event the first call only sets login. Later calls send each
 * push-queue entry added since this handler was created. Every packet is a header of short type,
 * int length, short app count and int 4, followed by app records built by initMessage.
 */
package cn.ixvanor.guangyubox.service;

import android.content.Context;
import android.os.Handler;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.bean.AppInfo;
import cn.ixvanor.guangyubox.message.Editor;
import cn.ixvanor.guangyubox.message.SBMessage;
import cn.ixvanor.guangyubox.util.ImageTools;
import cn.ixvanor.guangyubox.util.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 
 * 
 * 定义 SocketRWHandler ，继承 Executer ，处理 “可读” 和 “可写” 的实际业务
 * 
 */
class SocketRWHandler extends Executer {
	/**
	 * Each outgoing packet is put into this buffer whole, so a packet larger than its capacity
	 * would throw BufferOverflowException from put().
	 */
	private ByteBuffer buffer = null;
	private SocketChannel channel = null;
	static String myname = "localhost";
	/**
	 * 首次可写事件只做标记，之后才推送消息
	 */
	int login = 0;
	Context context;
	Handler handler;
	BoxApplication appliction;
	AppInfo pushInfo;
	/**
	 * 急推队列里已推给本客户端的条数；队列为各客户端共用，不清空，连接前的条目不推
	 */
	int pushed = BoxApplication.getPush().size();

	/**
	 * Builds a 1 KB buffer and leaves appliction unset.
	 */
	public SocketRWHandler(Handler handler) {
		this.handler = handler;
		buffer = ByteBuffer.allocate(1024);
	}

	public SocketRWHandler(Handler handler, BoxApplication appliction) {
		this.appliction = appliction;
		this.handler = handler;
		buffer = ByteBuffer.allocate(1048576);
	}

	public SocketRWHandler(BoxApplication appliction) {
		this.appliction = appliction;
		buffer = ByteBuffer.allocate(1048576);
	}

	public void run() {
		// 通过SelectionKey 获取其对应的 SocketChannel
		channel = (SocketChannel) key.channel();
		if (key.isValid()) {
			if (key.isReadable()) {
				/**
				 * 读消息
				 */
				buffer.clear();// 清除buffer,重要
				int readCount = 0;
				try {
					// A single read may hold part of a command or several commands; everything
					// after byte 0 is ignored.
					readCount = channel.read(buffer);
					if (readCount < 0) {
						// A negative count means the peer closed its side, so the key is dropped
						// and nothing more is handled for this client.
						key.cancel();// 读不到域了,就不再关注此连接通道了
						channel.close();
						return;
					}
				} catch (IOException e) {
					try {
						channel.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					key.cancel();
					return;
				}

				// The first byte is decoded with the platform charset; whitespace trims to an
				// empty string, which matches no branch and is ignored.
				String msg = new String(buffer.array(), 0, 1).trim();
				if (msg.equals("1")) {
					handler.sendEmptyMessage(1);
				} else if (msg.equals("2")) {
					/**
					 * 给客户机返回app数据
					 */
					/**
					 * 防止读取中干扰
					 */
					while (!BoxApplication.flag) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
							// 服务销毁时的中断留给选择循环，让它结束
							Thread.currentThread().interrupt();
							return;
						}// 数据源锁，防止读取中干扰
					}
					buffer.clear();

					// A shallow clone lets the paging loop remove entries without touching the
					// shared table.
					@SuppressWarnings("unchecked")
					Hashtable<String, AppInfo> allList = (Hashtable<String, AppInfo>) BoxApplication
							.getAllApp().clone();

					// 分包逻辑，每个包最多三个app
					if (allList != null && allList.size() > 0) {

						// Example: 7 apps give three packets holding 3, 3 and 1 apps, because each
						// pass removes the keys it sent.
						while (allList.size() > 0) {
							// 读取清单列表 统一切割为每三个App一个包
							int count = allList.size();
							if (allList.size() > 3) {
								count = 3;
							}

							SBMessage sbMessage = SBMessage.create(0);
							int len = 0;
							Iterator<String> it1 = allList.keySet().iterator();
							String key;
							AppInfo temp;
							int index = count;
							List<String> deList = new ArrayList<String>();
							// Hashtable key order is not defined, but removing the sent keys
							// afterwards guarantees each app goes out exactly once.
							while (index > 0 && it1.hasNext()) {
								key = it1.next();
								temp = allList.get(key);
								// 数据结构 应用名称（String 必） 包名（String
								// 必）应用大小（String）版本号（String 必）
								// 版本名（String必）图片（二进制）

								sbMessage = initMessage(sbMessage, temp);
								len = initMessageLenght(len, temp);
								deList.add(key);
								index--;
							}

							int size = deList.size();
							for (int i1 = 0; i1 < size; i1++) {
								allList.remove(deList.get(i1));
							}

							LogUtil.e("len==" + len);
							// 包格式 事件码（short 0=拉取app）长度（int）应用个数（short）
							// 标记位（int 填4） 数据

							len = len + 14 * count;
							Editor editor = new Editor(0);
							editor.getSBMessage().pushShort((short) 0);// 事件码
							editor.getSBMessage().pushInt(len);// 长度
							editor.getSBMessage().pushShort((short) count);// 应用个数
							editor.getSBMessage().pushInt(4);// 标记
							editor.getSBMessage().pushBytes(sbMessage.buildBinary());// 数据
							buffer.put(editor.getSBMessage().buildBinary());
							buffer.flip();

							try {
								// A non-blocking write may accept only part of the buffer, so it
								// repeats until the buffer is drained or the thread is
								// interrupted.
								while (buffer.hasRemaining() && !Thread.currentThread().isInterrupted())
									channel.write(buffer);// 发送到客户端，非阻塞写可能一次只写出一部分
							} catch (IOException e) {
								try {
									channel.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								e.printStackTrace();
							}
							buffer.clear();
							try {
								// A 100 ms pause separates packets; an interrupt stops the
								// transfer and keeps the flag set so the select loop can exit.
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
								Thread.currentThread().interrupt();
								return;
							}
						}
					} else {
						// 共享清单为0则返回0
						Editor editor = new Editor(0);
						editor.getSBMessage().pushShort((short) 0);// 事件码
						editor.getSBMessage().pushInt(0);// 长度
						editor.getSBMessage().pushShort((short) 0);// 应用个数
						editor.getSBMessage().pushInt(4);// 标记
						buffer.put(editor.getSBMessage().buildBinary());
						buffer.flip();
						try {
							channel.write(buffer);// 发送到客户端
						} catch (IOException e) {
							try {
								channel.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							e.printStackTrace();
						}
						buffer.clear();
					}
				} else if (msg.equals("3")) {
					handler.sendEmptyMessage(3);
				} else if (msg.equals("4")) {
					handler.sendEmptyMessage(4);
				}
			} else if (!key.isValid()) {
				// 客户端已断开...
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				key.cancel();
				return;
			}
			// The key is registered for both read and write, so one call can do a read and then a
			// push.
			if (key.isValid()) {
				if (key.isWritable()) {
					// The first writable event right after connecting sends nothing; pushing
					// begins from the next one.
					if (this.login == 0) {
						this.login = 1;
					} else
					// 先查询急推队列 如果有消息则推送消息
					if (BoxApplication.getPush().size() > pushed) {
						// Sends each newly queued app as its own one-app packet and advances
						// pushed, so an entry is sent to this client only once.
						for (; pushed < BoxApplication.getPush().size(); pushed++) {
							pushInfo = BoxApplication.getPush().get(pushed);
							if (pushInfo != null) {
								buffer.clear();
								SBMessage sbMessage = SBMessage.create(0);
								int len = 0;
								sbMessage = initMessage(sbMessage, pushInfo);
								len = initMessageLenght(len, pushInfo);
								// 包格式 推送类型（short）长度（int）应用个数（short）
								// 标记位（int 填4） 数据

								len = len + 14;
								Editor editor = new Editor(0);
								editor.getSBMessage().pushShort(
										sbMessage.getPacketId());// 推送类型
								editor.getSBMessage().pushInt(len);// 长度
								editor.getSBMessage().pushShort((short) 1);// 应用个数
								editor.getSBMessage().pushInt(4);// 标记
								editor.getSBMessage().pushBytes(sbMessage.buildBinary());// 数据
								buffer.put(editor.getSBMessage().buildBinary());
								buffer.flip();

								try {
									while (buffer.hasRemaining() && !Thread.currentThread().isInterrupted())
										channel.write(buffer);// 发送到客户端，非阻塞写可能一次只写出一部分
								} catch (IOException e) {
									try {
										channel.close();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
									e.printStackTrace();
								}
								buffer.clear();
							}
						}
						return;
					}
				} else if (!key.isValid()) {
					try {
						channel.close();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						key.cancel();
					}
					return;
				}
			} else {
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
					key.cancel();
				}
			}
			return;
		} else {
			try {
				channel.close();
			} catch (IOException e) {
				e.printStackTrace();
				key.cancel();
			}
		}
	}

	/**
	 * Appends one app record to message: the UTF-8 name with a 2-byte length, then package name,
	 * size, version and version name as strings, then the image length and bytes. It also sets the
	 * packet id to the app's type, so in a batch the last app's type wins.
	 */
	private SBMessage initMessage(SBMessage message, AppInfo temp) {
		// 应用名称
		try {
			message.pushShort(temp.name.getBytes("UTF-8").length);
			message.pushBytes(temp.name.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 包名（以下字符串由 pushString 写成 2 字节长度加内容）
		LogUtil.e("appliction==   packagename length is:"
				+ temp.packagename.length());
		message.pushString(temp.packagename);
		// 应用大小
		LogUtil.e("appliction==   appsize length is:" + temp.appsize.length());
		message.pushString(temp.appsize);// 应用大小（String）
		// 版本号
		LogUtil.e("appliction==   appsize version is:" + temp.version.length());
		message.pushString(temp.version);
		// 版本名
		LogUtil.e("appliction==   versionname length is:"
				+ temp.versionname.length());
		message.pushString(temp.versionname);

		// initMessageLenght runs the same resize, so the image length in the record and the one
		// counted in len come from separate calls.
		byte[] data = ImageTools.revitionImageSize(temp.icon, 180);
		LogUtil.e("appliction==   img length is:" + data.length);

		message.pushInt(data.length);
		message.pushBytes(data);// 图片（二进制）
		message.setPacketId(temp.getType());

		return message;
	}

	/**
	 * Adds the content byte counts for one app to len and leaves out the 14 prefix bytes, which
	 * callers add themselves. The name is counted in UTF-8 bytes and the other strings by
	 * character count.
	 */
	private int initMessageLenght(int len, AppInfo temp) {
		// 应用名称
		try {
			len = len + temp.name.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		len = len + temp.packagename.length();
		LogUtil.e("  packagename length is:" + temp.packagename.length());

		len = len + temp.appsize.length();
		LogUtil.e(" appsize length is:" + temp.appsize.length());
		len = len + temp.version.length();
		LogUtil.e(" version length is:" + temp.version.length());
		len = len + temp.versionname.length();
		LogUtil.e(" versionname length is:" + temp.versionname.length());
		byte[] data = ImageTools.revitionImageSize(temp.icon, 180);
		LogUtil.e("  img length is:" + data.length);
		return len + data.length;
	}
}
