/*
 * Turns push messages into system notifications. onReceive handles only the message action. It
 * sends a receipt for the task and message ids, then parses the payload as JSON whose "type" picks
 * the target. shownotify then builds the notification and an intent to the game page, the
 * must-play page or a web page. The nm field is set in onReceive and used by shownotify, so
 * shownotify must not run before it.
 */
package cn.ixvanor.guangyubox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {

	private NotificationManager nm;
	/**
	 * One fixed id, so each new push replaces the notification still shown instead of adding
	 * another.
	 */
	private static final int notifyid = 1990;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {

		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			
			// Both ids go back in the receipt below, which is sent even when the payload is null.
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			
			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			
			if (payload != null) {
				// Decoded with the platform default charset.
				String data = new String(payload);

				nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
				
				try {
					// A missing key or malformed text throws JSONException, so nothing is posted;
					// a type other than "1", "2" or "3" also posts nothing. Example: type "2" with
					// id 7 opens MustPlayActivity with extra id 7.
					JSONObject json = new JSONObject(data);
					
					if(json.getString("type").equals("1")){//开启游戏信息
				
						shownotify(context,"1",json.getInt("gameid"),-1,null,json.getString("title"),json.getString("message"));
						
					}else if(json.getString("type").equals("2")){//开启必玩汇总
						shownotify(context,"2",-1,json.getInt("id"),null,json.getString("title"),json.getString("message"));
					}else if(json.getString("type").equals("3")){//开启网页
						shownotify(context,"3",-1,-1,json.getString("openuri"),json.getString("title"),json.getString("message"));
					}
					
					} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	
	
	/**
	 * Only the id that matches type is used; the others arrive as -1 or null.
	 */
	private void shownotify(Context c,String type,int gameid ,int id,String openuri,String title,String message){
		
		Notification notification = null;	
		// Notification.Builder exists only from API 11. build() 从 API 16 才有，故用 getNotification()
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {	       
			notification = new Notification.Builder(c).setContentTitle(title)
					.setContentText(message)
					.setSmallIcon(R.drawable.push).getNotification();
			notification.flags = Notification.FLAG_AUTO_CANCEL; // 通知后可以清理掉
			notification.icon = R.drawable.push;
			notification.tickerText = c.getText(R.string.app_name);

			notification.defaults = Notification.DEFAULT_LIGHTS;		 
		} else {		
			notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL; // 通知后可以清理掉
			notification.icon = R.drawable.push;
			notification.tickerText = c.getText(R.string.app_name);
			notification.defaults = Notification.DEFAULT_LIGHTS;
			// 旧系统上通知的标题和内容由它给出，点开的意图在下面设置
			notification.setLatestEventInfo(c, title, message, null);
		}
		Intent intent= new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if(type.equals("1")){
			intent.setClass(c, GameInfoActivity.class);
			intent.putExtra("gameid", gameid);
		}else if(type.equals("2")){
			intent.setClass(c,MustPlayActivity.class);
			intent.putExtra("id", id);		
		}else if(type.equals("3")){
			intent.setClass(c,GuangYuHtml5Activity.class);
			intent.putExtra("url", openuri);
			
		}
		// With request code 0 and FLAG_UPDATE_CURRENT, a later push to the same activity
		// overwrites the extras of the pending intent already issued rather than creating a second
		// one.
		PendingIntent pt=PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.contentIntent=pt;
		nm.notify(notifyid, notification);

		
	}
}
