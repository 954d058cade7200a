/*
 * Fragment that builds one of two pages chosen by the integer given to getInstance: a settings
 * page whose five check boxes mirror boolean values kept by PreferenceUtil, and an about page with
 * links, version labels and a self-update button. The update path runs update, then the listener
 * passed to DataSourceUtil.checkUpdate, which posts a message code to handler; handleMessage then
 * calls beginupdate and download on the handler's thread. The ProgressDialog fields loading and
 * updateing are shared across these steps, and each is dismissed by the step that ends its part of
 * the flow.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.GovermentActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.bean.SelfUpdataInfo;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.download.SelfDownloadTask;
import cn.ixvanor.guangyubox.download.SelfDownloadTaskListener;
import cn.ixvanor.guangyubox.download.StorageUtils;
import cn.ixvanor.guangyubox.util.AndroidUtils;
import cn.ixvanor.guangyubox.util.LogUtil;
import cn.ixvanor.installlib.PackageUtils;

import com.guangyu.sharesdk.ShareUtil;
import com.umeng.fb.FeedbackAgent;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements the check-change listener itself so that one onCheckedChanged method serves all five
 * settings boxes, telling them apart by view id.
 */
@SuppressLint("ValidFragment")
public class MyOtherFragment extends Fragment implements CompoundButton.OnCheckedChangeListener{
	Activity activity;
	ArrayList<ArrayList<String>> groupitem;
	ArrayList<String> grouptitle;
	/**
	 * Picks the page in onCreateView: 0 builds settings, 1 builds about, and 2 inflates nothing.
	 */
	private int tag;
	ProgressBar progressBar;
	TextView residual;

	/**
	 * Stores the page selector straight into the new instance's field before returning it.
	 */
	public static final MyOtherFragment getInstance(int i){
		MyOtherFragment f = new MyOtherFragment();
		f.tag = i;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(tag == 0){
			// The container parameter is reused to hold the inflated root; with a null parent the
			// layout is not attached here, and the returned view is what the fragment shows.
			container = (ViewGroup)inflater.inflate(R.layout.setting, null);
			CheckBox checkBox1 = (CheckBox)container.findViewById(R.id.checkBox1);
			CheckBox checkBox2 = (CheckBox)container.findViewById(R.id.checkBox2);
			CheckBox checkBox3 = (CheckBox)container.findViewById(R.id.checkBox3);
			CheckBox checkBox4 = (CheckBox)container.findViewById(R.id.checkBox4);
			CheckBox checkBox5 = (CheckBox)container.findViewById(R.id.checkBox5);
			if(PreferenceUtil.getWifiimage(getActivity())){
				checkBox1.setChecked(true);
			}else{
				checkBox1.setChecked(false);
			}
			if(PreferenceUtil.getWifidownload(getActivity())){
				checkBox2.setChecked(true);
			}else{
				checkBox2.setChecked(false);
			}
			if(PreferenceUtil.getAutoinstall(getActivity())){
				checkBox3.setChecked(true);
			}else{
				checkBox3.setChecked(false);
			}
			if(PreferenceUtil.getDelete(getActivity())){
				checkBox4.setChecked(true);
			}else{
				checkBox4.setChecked(false);
			}
			if(PreferenceUtil.getRootinstall(getActivity())){
				checkBox5.setChecked(true);
			}else{
				checkBox5.setChecked(false);
			}
			// Listeners are attached only after the initial setChecked calls, so loading the saved
			// state does not fire onCheckedChanged and write the same values back.
			checkBox1.setOnCheckedChangeListener(this);
			checkBox2.setOnCheckedChangeListener(this);
			checkBox3.setOnCheckedChangeListener(this);
			checkBox4.setOnCheckedChangeListener(this);
			checkBox5.setOnCheckedChangeListener(this);
			RelativeLayout delete = (RelativeLayout)container.findViewById(R.id.delete);
			progressBar = (ProgressBar)container.findViewById(R.id.delete_bar);
			residual = (TextView)container.findViewById(R.id.residual);
			Random random = new Random();
			// nextInt(5) gives 0 to 4 and nextFloat adds a fraction below 1, so b falls in [0, 5);
			// for example 2 plus 0.7345 gives 2.7345.
			float b = random.nextInt(5) + random.nextFloat();
			
			String temp = b + "";
			// Keeps the first three characters of the float's text, so 2.7345 becomes "2.7" and
			// the label reads "2.7M".
			residual.setText(temp.subSequence(0, 3) + "M");
			delete.setClickable(true);
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					residual.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					// Message 999 reaches handler after 3000 ms and hides the bar again; the
					// residual label stays hidden.
					handler.sendEmptyMessageDelayed(999, 3000);
				}
			});
		}else if(tag == 1){
			container = (ViewGroup)inflater.inflate(R.layout.about, null);
			TextView goverment = (TextView)container.findViewById(R.id.govermenturi);
			goverment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), GovermentActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivity().startActivity(i);
				}
			});
			RelativeLayout r = (RelativeLayout)container.findViewById(R.id.update);
			r.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					update();
				}
			});
			RelativeLayout weibo = (RelativeLayout)container.findViewById(R.id.weibo);
			weibo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShareUtil.followSina(getActivity());
				}
			});
			RelativeLayout weixin = (RelativeLayout)container.findViewById(R.id.weixin);
			weixin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ShareUtil.openWeChat(getActivity());
				}
			});
			TextView version = (TextView)container.findViewById(R.id.version);
			TextView version_text = (TextView)container.findViewById(R.id.version_text);
			// Reads the version name from the application object and shows it in both labels, for
			// example "V" plus the name.
			String v = ((BoxApplication)this.getActivity().getApplication()).getVersionName();
			version.setText("V" + v);
			version_text.setText("2144游戏盒 V" + v);
		}else if(tag == 2){
			
		}
		return container;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box id maps to one preference setter; a change from any other view matches no case
		// and is ignored.
		switch(buttonView.getId()) {
		case R.id.checkBox1: PreferenceUtil.setWifiimage(getActivity(), isChecked); break;
		case R.id.checkBox2: PreferenceUtil.setWifidownload(getActivity(), isChecked); break;
		case R.id.checkBox3: PreferenceUtil.setAutoinstall(getActivity(), isChecked); break;
		case R.id.checkBox4: PreferenceUtil.setDelete(getActivity(), isChecked); break;
		case R.id.checkBox5: PreferenceUtil.setRootinstall(getActivity(), isChecked); break;
		}
	}
	
	/**
	 * Starts the feedback screen only while the fragment is attached to an activity.
	 */
	private void feedback(String title,String content){
		if(getActivity() != null){
			FeedbackAgent agent = new FeedbackAgent(getActivity());
			agent.startFeedbackActivity();
		}
	}
	
	/**
	 * Shows a non-cancelable spinner, then asks for update info; the listener only posts messages,
	 * so all dialog and toast work happens in handler.
	 */
	private void update(){
		loading = new ProgressDialog(this.getActivity());
		loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loading.setCancelable(false);
		loading.setTitle("版本检查中...");
		loading.show();

		DataSourceUtil.checkUpdate(new DataSourceListener() {
			@Override
			public void onSelfCheck(SelfUpdataInfo updateinfo) {
				super.onSelfCheck(updateinfo);
				// A null result is reported the same way as being up to date.
				if(updateinfo == null) {
					handler.sendEmptyMessage(update_message_latest);
					return;
				}
				selfupdateinfo = updateinfo;
				// Saved in a field so beginupdate, run later from handler, can read it.
				handler.sendEmptyMessage(update_message_begin);
			}

			@Override
			public void onException(Exception e) {
				// A failed check, such as a network fault, also ends in the up-to-date toast,
				// which dismisses the spinner.
				super.onException(e);
				//网络故障
				handler.sendEmptyMessage(update_message_latest);
			}
		});
	}

	private void beginupdate(){
		// The spinner is dismissed first so every branch below leaves it closed, including the
		// case where the server code is lower, which shows nothing else.
		if(loading != null && loading.isShowing()) loading.dismiss();
		// Compares the server's version code with the installed one: equal shows the
		// latest-version toast, higher starts the download.
		if(selfupdateinfo.getVersioncode() ==((BoxApplication) getActivity().getApplication()).getVersionde()){
			Toast.makeText(getActivity(), getString(R.string.update_latest),
					Toast.LENGTH_SHORT).show();
		}else if(selfupdateinfo.getVersioncode() > ((BoxApplication) getActivity().getApplication()).getVersionde()){
			LogUtil.e("---------------versioncode is:"+((BoxApplication) getActivity().getApplication()).getVersionde());
			download(selfupdateinfo.getDown());
		}
	}
	
	private void download(String url){
		// Checks run in order and each stops with its own toast: no network, not on Wi-Fi, no SD
		// card, SD card not writable.
		if(getActivity() != null && !AndroidUtils.isNetworkConnected(getActivity())){
			Toast.makeText(getActivity(),"没有可用的网络,暂时无法更新", Toast.LENGTH_LONG).show();
			return;
		}
		if(getActivity() != null && !AndroidUtils.isWifiConnected(getActivity())){
			Toast.makeText(getActivity(), "您当前并未处在wifi模式下,为了给您节省流量，已经取消更新", Toast.LENGTH_LONG).show();
			return;
		}
		if(!StorageUtils.isSDCardPresent()){
			Toast.makeText(getActivity(), "未发现SD卡,暂时无法更新", Toast.LENGTH_LONG).show();
			return ;
		}
		if(!StorageUtils.isSdCardWrittenable()){
			Toast.makeText(getActivity(), "SD卡不能读写,暂时无法更新", Toast.LENGTH_LONG).show();
			return;
		}
		
		updateing = new ProgressDialog(getActivity());
		updateing.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		updateing.setCancelable(false);
		// The maximum of 100 matches the download percent passed to setProgress.
		updateing.setMax(100);
		updateing.show();
		SelfDownloadTask downloadTask;
		try {
			downloadTask = new SelfDownloadTask(getActivity(), url, StorageUtils.FILE_ROOT,new SelfDownloadTaskListener() {
				@Override
				public void updateProcess(SelfDownloadTask task) {
					// The cast truncates the percent, so 42.9 shows as 42.
					updateing.setProgress((int) task.getDownloadPercent());
				}
				@Override
				public void preDownload(SelfDownloadTask task) {
				}
				@Override
				public void pauseDownload(SelfDownloadTask task) {
					updateing.dismiss();
				}
				@Override
				public void finishDownload(SelfDownloadTask task) {
					updateing.dismiss();
					// Installs the file whose path StorageUtils derives from the task's URL.
					PackageUtils.installNormal(getActivity(),
							StorageUtils.getApkPath(task.getUrl()));
				}
				@Override
				public void errorDownload(SelfDownloadTask task, Throwable error) {
					updateing.dismiss();
					Toast.makeText(getActivity(),"更新过程中出现了问题",Toast.LENGTH_LONG).show();
				}
			});
			downloadTask.execute();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			updateing.dismiss();
			Toast.makeText(getActivity(),"更新过程中出现了问题",Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Message codes read by handler; the delete row uses the literal code 999.
	 */
	int update_message_latest = 100;
	int update_message_begin = 101;
	private ProgressDialog loading;
	SelfUpdataInfo selfupdateinfo;
	private ProgressDialog updateing;
	int feedback_success=102;
	int feedback_error=103;
	int feedback_exception=104;
	private ProgressDialog feedbackdialog;

	/**
	 * Created as a field initializer, so it is bound to the looper of the thread that constructs
	 * the fragment and runs each message there.
	 */
	Handler handler = new Handler() {
	    @Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 回复到达时页面已离开（如转屏），不再提示
			if(getActivity() == null) return;
			if(msg.what == update_message_latest) {
				Toast.makeText(getActivity(), getString(R.string.update_latest), Toast.LENGTH_SHORT).show();
				if(loading != null && loading.isShowing()) {
					loading.dismiss();
				}
			}else if(msg.what == update_message_begin) {
				beginupdate();
			}else if(msg.what == feedback_success) {
				Toast.makeText(getActivity(), getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
				if(feedbackdialog != null && feedbackdialog.isShowing()) {
					feedbackdialog.dismiss();
				}
			}else if(msg.what == feedback_error) {
				Toast.makeText(getActivity(), getString(R.string.feedback_error), Toast.LENGTH_SHORT).show();
				if(feedbackdialog != null && feedbackdialog.isShowing()) {
					feedbackdialog.dismiss();
				}
			}else if(msg.what == feedback_exception) {
				Toast.makeText(getActivity(), "当前网络状态不好，请稍后重试", Toast.LENGTH_SHORT).show();
				if(feedbackdialog != null && feedbackdialog.isShowing()) {
					feedbackdialog.dismiss();
				}
			}else if(msg.what == 999) {
				progressBar.setVisibility(View.GONE);
			}
		}
	};
}
