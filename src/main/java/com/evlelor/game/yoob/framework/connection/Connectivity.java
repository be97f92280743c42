/*
 * Static helpers read the active network from ConnectivityManager. They report whether it is
 * connected, whether it is Wi-Fi or mobile, and a rough Speed bucket for it. Every call queries
 * the system afresh, so nothing is cached between calls.
 */
package com.evlelor.game.yoob.framework.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * This class used to detect network status. 
 */
public class Connectivity {
	public static enum State {
		WIFI,
		THREE_G
	}
	
	public static enum Speed {
		VERY_SLOW,
		SLOW,
		NORMAL,
		FAST,
		VERY_FAST
	}
	
	/**
	 * Returns null when no network is active.
	 */
	public static NetworkInfo getNetworkInfo(Context context){
	    ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    return cm.getActiveNetworkInfo();
	}
	
	/**
	 * A null network counts as not connected.
	 */
	public static boolean isConnected(Context context){
	    NetworkInfo info = Connectivity.getNetworkInfo(context);
	    return (info != null && info.isConnected());
	}
	
	public static boolean isConnectedWifi(Context context){
	    NetworkInfo info = Connectivity.getNetworkInfo(context);
	    return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
	}
	
	public static boolean isConnectedMobile(Context context){
	    NetworkInfo info = Connectivity.getNetworkInfo(context);
	    return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
	}
	
	/**
	 * Mobile networks are bucketed by radio subtype: LTE gives VERY_FAST and EDGE gives VERY_SLOW.
	 * Wi-Fi is always FAST, and any other network type is NORMAL. The network info is dereferenced
	 * directly, so callers should confirm isConnected first.
	 */
	public static Speed getConnectionSpeed(Context ctx) throws Exception{
		NetworkInfo netInfo = getNetworkInfo(ctx);
		
		int type = netInfo.getType();
        int subType = netInfo.getSubtype();
 
        Speed speed;
        
        if(type == ConnectivityManager.TYPE_MOBILE){
            switch(subType){
                case TelephonyManager
                .NETWORK_TYPE_1xRTT:
                	speed = Speed.VERY_SLOW;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                	speed = Speed.VERY_SLOW;
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                	speed = Speed.VERY_SLOW;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                	speed = Speed.VERY_SLOW;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                	speed = Speed.VERY_SLOW;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                	speed = Speed.VERY_SLOW;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                	speed = Speed.NORMAL;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                	speed = Speed.SLOW;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                	speed = Speed.VERY_FAST;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                	speed = Speed.SLOW;
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                	speed = Speed.SLOW;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                	speed = Speed.FAST;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                	speed = Speed.VERY_FAST;
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                	speed = Speed.VERY_SLOW;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                	speed = Speed.VERY_FAST;
                    break;
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    speed = Speed.NORMAL;
                    break;
            }
        }else if(type == ConnectivityManager.TYPE_WIFI){
        	speed = Speed.FAST;
        }else{
        	speed = Speed.NORMAL;
        }
		
		return speed;
	}
}
