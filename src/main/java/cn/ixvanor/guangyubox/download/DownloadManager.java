/*
 * Moves DownloadTask objects between three static queues shared by every instance: waitList,
 * downList and pauseList. schedule moves tasks from waitList onto new threads while the manager is
 * running and fewer than two are running. Each task thread reports back through the listener
 * methods, which move the task to pauseList, drop it, or update its database record. The commands
 * and the callbacks that change queues are synchronized on the instance. Each state change goes
 * out as a broadcast inside this app, whose type number tells the screen what happened.
 */
package cn.ixvanor.guangyubox.download;

import android.content.Context;
import android.content.Intent;

import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.constant.Constans;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DownLoadDao;
import cn.ixvanor.guangyubox.util.LogUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载任务管理：等待、下载中、暂停三个队列，同时最多下载 MAX_DOWNLOADING 个，状态以广播通知界面
 */
public class DownloadManager implements DownloadTaskListener {
	/**
	 * Caps concurrent threads: with 2 running, a third added task stays in waitList until one
	 * finishes, pauses or fails.
	 */
	private static final int MAX_DOWNLOADING = 2;
	/**
	 * Static and copy-on-write, so DownLoadUtils can iterate them from other threads while tasks
	 * move between lists.
	 */
	static final List<DownloadTask> waitList = new CopyOnWriteArrayList<DownloadTask>();
	static final List<DownloadTask> downList = new CopyOnWriteArrayList<DownloadTask>();
	static final List<DownloadTask> pauseList = new CopyOnWriteArrayList<DownloadTask>();
	private Context context;
	private DBHelper dbHelper;
	/**
	 * Cleared by close. While it is false, schedule starts nothing, though tasks can still be
	 * queued.
	 */
	private boolean running;

	public DownloadManager(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
	}

	/**
	 * Linear scan that returns the first task whose url equals the argument, or null if none does.
	 */
	static DownloadTask find(List<DownloadTask> list, String url) {
		for (DownloadTask task : list) {
			if (task.getUrl().equals(url)) {
				return task;
			}
		}
		return null;
	}

	// 下载状态广播
	static Intent status(Context context, int type, String url) {
		// setPackage keeps the broadcast inside this app. Types sent from this class are 0
		// progress, 1 finished, 3 paused, 6 added, 9 error and 11 installed; DownLoadUtils adds 10
		// and 12.
		return new Intent("cn.ixvanor.guangyubox.download.action").setPackage(context.getPackageName())
				.putExtra("type", type).putExtra("url", url);
	}

	// 启动管理，未完成的下载记录以暂停状态恢复
	public synchronized void startManage() {
		running = true;
		List<DownLoadSaveInfo> list = DownLoadDao.getRecordList(dbHelper);
		if (list != null) {
			for (DownLoadSaveInfo info : list) {
				// Skipping urls already queued keeps a second startManage call from duplicating
				// tasks. Restored tasks sit in pauseList, so none restarts until continueTask.
				if (!hasTask(info.getUrl())) {
					pauseList.add(new DownloadTask(context, info.getUrl(), info.getIcon(), info.getPackagename(),
							info.getAppname(), this));
				}
			}
		}
		// Starts any tasks that were queued while the manager was not running.
		schedule();
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Called only from synchronized methods, so two callers never take the same waiting task.
	 * Example: with one running and three waiting, it starts exactly one and leaves two in
	 * waitList.
	 */
	private void schedule() {
		while (running && downList.size() < MAX_DOWNLOADING && !waitList.isEmpty()) {
			DownloadTask task = waitList.remove(0);
			// Clears the flag a previous pause left set; otherwise the new thread would stop at
			// its first check.
			task.interrupt = false;
			downList.add(task);
			new Thread(task).start();
		}
	}

	public synchronized void reBroadcastAddAllTask() {
		// is_paused is false only for downList tasks, so waiting and paused tasks are both
		// reported as paused.
		for (List<DownloadTask> list : new List[] { downList, waitList, pauseList }) {
			for (DownloadTask task : list) {
				context.sendBroadcast(status(context, 6, task.getUrl()).putExtra("is_paused", list != downList));
			}
		}
	}

	/**
	 * Checks all three lists without taking the lock.
	 */
	public boolean hasTask(String url) {
		return find(waitList, url) != null || find(downList, url) != null || find(pauseList, url) != null;
	}

	public synchronized void addTask(String icon, String packagename, String appname, String url) {
		waitList.add(new DownloadTask(context, url, icon, packagename, appname, this));
		// is_paused is computed before schedule runs. With one task downloading it is false and
		// the new task starts at once; with two it is true and the task waits.
		context.sendBroadcast(status(context, 6, url).putExtra("is_paused", downList.size() >= MAX_DOWNLOADING));
		schedule();
	}

	public synchronized void pauseTask(String url) {
		DownloadTask task = find(downList, url);
		if (task != null) {
			// A running task is only flagged. Its thread leaves the loop after the current read,
			// then calls pauseDownload, which moves the task and broadcasts.
			task.interrupt = true;
		} else if ((task = find(waitList, url)) != null) {
			// A waiting task has no thread yet, so it moves to pauseList at once. A task already
			// paused matches neither branch, and nothing happens.
			waitList.remove(task);
			pauseList.add(task);
			context.sendBroadcast(status(context, 3, url));
		}
	}

	public synchronized void continueTask(String url) {
		DownloadTask task = find(pauseList, url);
		// Only paused tasks can continue. The new thread resumes from the partial file's length on
		// disk.
		if (task != null) {
			pauseList.remove(task);
			waitList.add(task);
			context.sendBroadcast(status(context, 6, url).putExtra("is_paused", downList.size() >= MAX_DOWNLOADING));
			schedule();
		}
	}

	// 删除任务、安装包和下载记录
	public synchronized void deleteTask(String url) {
		// The task leaves its list before its thread stops. The later pauseDownload or
		// finishDownload then finds nothing in downList, so it neither re-queues the task nor
		// writes a record.
		for (List<DownloadTask> list : new List[] { downList, waitList, pauseList }) {
			DownloadTask task = find(list, url);
			if (task != null) {
				task.interrupt = true;
				list.remove(task);
			}
		}
		// The file and record are removed even when no task matched, so a finished download can be
		// removed by url alone.
		new File(StorageUtils.getApkPath(url)).delete();
		DownLoadDao.deleteDownLoadRecord(url, dbHelper);
		// Deleting a running task frees a slot for a waiting one.
		schedule();
	}

	public synchronized void close() {
		// Each interrupted task later calls pauseDownload, lands in pauseList and gets a paused
		// record. With running false, nothing new starts.
		running = false;
		for (DownloadTask task : downList) {
			task.interrupt = true;
		}
	}

	// 已下载的安装包被安装：通知界面，按设置删除安装包
	public synchronized void installed(String packagename) {
		// Every finished record whose package matches gets its own type 11 broadcast. Its file is
		// deleted only when the delete preference is on.
		List<DownLoadSaveInfo> list = DownLoadDao.getFinishList(dbHelper);
		if (list != null) {
			for (DownLoadSaveInfo info : list) {
				if (packagename.equals(info.getPackagename())) {
					context.sendBroadcast(status(context, 11, info.getUrl()).putExtra("packagename", packagename));
					if (PreferenceUtil.getDelete(context)) {
						new File(StorageUtils.getApkPath(info.getUrl())).delete();
					}
				}
			}
		}
	}

	@Override
	public synchronized void preDownload(DownloadTask task) {
		// Called from the task thread after the response is accepted and before any byte is
		// written.
		DownLoadDao.updateDownLoadRecord(task, Constans.FLAG_DOWNLOADING, dbHelper);
	}

	@Override
	public void updateProcess(DownloadTask task) {
		// Not synchronized, so progress from a running thread never waits for the lock. The
		// percent is sent as a string, and both sizes go through StorageUtils.size.
		context.sendBroadcast(status(context, 0, task.getUrl()).putExtra("process_speed", task.speed)
				.putExtra("process_progress", task.getPercent() + "")
				.putExtra("process_downloadsize", StorageUtils.size(task.downloadSize))
				.putExtra("process_totalsize", StorageUtils.size(task.getTotalSize())));
	}

	@Override
	public synchronized void pauseDownload(DownloadTask task) {
		// remove returns false for a task that was already deleted, which keeps it from being put
		// back.
		if (downList.remove(task)) {
			pauseList.add(task);
			DownLoadDao.updateDownLoadRecord(task, Constans.FLAG_DOWNLOADPAUSE, dbHelper);
			context.sendBroadcast(status(context, 3, task.getUrl()));
		}
		// Runs even when the task was not found, so a slot freed by deleteTask is filled again.
		schedule();
	}

	@Override
	public synchronized void finishDownload(DownloadTask task) {
		if (downList.remove(task)) {
			// Marks the record complete and tells the screen with type 1, then installs at once if
			// the auto-install preference is on.
			DownLoadDao.updateDownLoadRecord(task, Constans.FLAG_DOWNLOADCOMPLETE, dbHelper);
			context.sendBroadcast(status(context, 1, task.getUrl()));
			if (PreferenceUtil.getAutoinstall(context)) {
				DownLoadUtils.install(context, task.getUrl());
			}
		}
		schedule();
	}

	// 失败的任务移出队列，删除记录，保留已下载部分以便重新下载时续传
	@Override
	public synchronized void errorDownload(DownloadTask task, Throwable error) {
		LogUtil.e("-----download error:" + task.getUrl() + " " + error);
		// A task deleted earlier is no longer in downList, so it sends no error broadcast.
		if (downList.remove(task)) {
			DownLoadDao.deleteDownLoadRecord(task.getUrl(), dbHelper);
			context.sendBroadcast(status(context, 9, task.getUrl()));
		}
		schedule();
	}
}
