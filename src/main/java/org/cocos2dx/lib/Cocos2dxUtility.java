/*
 * Reports whether the wifi or mobile data network is connected, using the Android connectivity
 * service reached through the context given at construction. It also copies the Java runtime's
 * free, total and max heap sizes, as decimal strings, into a map the caller supplies.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Map;

public class Cocos2dxUtility{
	/**
	 * Used only to look up the connectivity service, so both network checks throw if it was null.
	 */
	private final Context mContext;

    public Cocos2dxUtility(Context pContext){
        this.mContext = pContext;
    }

    public boolean isWifiConnected(){
        ConnectivityManager conMan = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        
        //wifi network; absent on devices without wifi
        NetworkInfo wifiInfo = conMan.getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI);
        if (wifiInfo == null) {
            return false;
        }
        NetworkInfo.State wifi = wifiInfo.getState();
        
        // Only CONNECTED counts; CONNECTING, SUSPENDED or DISCONNECTED all give false.
        return wifi == NetworkInfo.State.CONNECTED;
    }

    public boolean isWWANConnected(){
        ConnectivityManager conMan = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        
        //mobile 3G Data Network; absent on devices without one
        NetworkInfo mobileInfo = conMan.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo == null) {
            return false;
        }
        NetworkInfo.State mobile = mobileInfo.getState();
        
        // Same rule as wifi: any state other than CONNECTED gives false.
        return mobile == NetworkInfo.State.CONNECTED;
    }

	public static String longToString(long num) {
         return Long.toString(num);
    }

    /**
     * Overwrites any earlier values under the three keys; an exception, such as one from a null or
     * read-only map, is caught and printed instead of reaching the caller.
     */
    public static void setAndoirdMemInfo(Map<String,String> input_map) {
        try{
              Runtime info = Runtime.getRuntime();
              // Sizes are byte counts, so 8388608 free bytes become the string "8388608".
              String freeSize = longToString(info.freeMemory());
              String totalSize = longToString(info.totalMemory());
              String maxSize = longToString(info.maxMemory());
              Log.i("xiyouji", "cu freeSize ="+"["+freeSize+"]");
              Log.i("xiyouji", "cu totalSize="+"["+totalSize+"]");
              Log.i("xiyouji", "cu maxSize  ="+"["+maxSize+"]");
              input_map.put("android_free_size",freeSize);  
              input_map.put("android_total_size",totalSize);  
              input_map.put("android_max_size",maxSize);  
        }catch(Exception e){  
              e.printStackTrace();  
        }
    }

}
