// 友盟反馈 SDK（com.umeng.fb.FeedbackAgent）的替身：反馈界面换成一个输入对话框，内容交给应用自己的 FeedBack 接口。
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;

public class FeedbackAgent {
	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** 原 SDK 在此拉取开发者的回复；替身没有回复可拉。 */
	public void sync() {
	}

	/**
	 * Umeng's version opens a conversation screen that lists earlier messages and replies; this
	 * stub keeps nothing, and each dialog sends one message and discards it.
	 */
	public void startFeedbackActivity() {
		final EditText input = new EditText(context);
		input.setHint("请输入您的意见和建议");
		new AlertDialog.Builder(context).setTitle("意见反馈").setView(input)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DataSourceUtil.feedback("意见反馈", input.getText().toString(), new DataSourceListener() {
							@Override
							public void onFeedback(int response) {
								toast(response == 1 ? "反馈已提交，谢谢！" : "提交失败");
							}

							@Override
							public void onException(Exception e) {
								toast("网络异常，提交失败");
							}
						});
					}
				}).setNegativeButton("取消", null).show();
	}

	// 回调在工作线程上，提示回到主线程
	private void toast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
