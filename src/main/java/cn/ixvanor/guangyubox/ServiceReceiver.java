/*
 * Starts the assistant service through an implicit action intent when the NotifyServiceStart
 * broadcast arrives; the stop action and any other action do nothing.
 */
package cn.ixvanor.guangyubox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceReceiver extends BroadcastReceiver {  
    private static final String STARTSERVICES= "NotifyServiceStart";  
    private static final String STOPSERVICES= "NotifyServiceStop";  
    @Override  
    public void onReceive(Context context, Intent intent) {  
        if(intent.getAction().equals(STARTSERVICES)){  
            // The service is found by this action string, not by class.
            Intent serviceIntent= new Intent("cn.ixvanor.guangyubox.service.AssistantServices");  
            context.startService(serviceIntent);  
        }else {  
            if (intent.getAction().equals(STOPSERVICES)) {  
            }  
        }  
   }  
}
