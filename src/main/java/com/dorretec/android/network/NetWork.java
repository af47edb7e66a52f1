/*
 * Answers connectivity questions for the stored Context by asking the ConnectivityManager system
 * service again on every call, so nothing is cached between calls.
 */
package com.dorretec.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWork {
    Context mContext;   
    
    public NetWork(Context context)
    {
    	mContext= context;
    }  
    
	public boolean IsNetWorkConnected()
	{
		ConnectivityManager connectionF = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo wifiInfo = connectionF.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	NetworkInfo mobileInfo = connectionF.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);    	
    	// A device with no mobile network gets a null mobileInfo, and the null check lets that
    	// case fall through to the Wi-Fi test.
    	return (mobileInfo != null && mobileInfo.isConnected()) || wifiInfo.isConnected();
	}

	public boolean IsNetWorkContectedWifi()
	{
		ConnectivityManager connectionF = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo wifiInfo = connectionF.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	NetworkInfo mobileInfo = connectionF.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);    	
    	boolean retvalue = false;
    	// Only the Wi-Fi state decides the result, so an active mobile connection alone still
    	// yields false.
    	if(wifiInfo.isConnected())
    	{
    		retvalue = true;
    	}
    	return retvalue;	
	}

	   
}
