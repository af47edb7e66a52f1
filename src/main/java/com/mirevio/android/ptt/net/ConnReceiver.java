/*
 * Listens for broadcasts and checks for the connectivity-change action, but that branch is empty,
 * so nothing changes; any exception, including one from a null action, is logged.
 */
package com.mirevio.android.ptt.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

public class ConnReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		try{			
			String action = intent.getAction();
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // 네트워크 타입 변경

			} 
		}catch(Exception e){
			Log.e("RECEIVER",e.toString(),e);
		}
	}
}
