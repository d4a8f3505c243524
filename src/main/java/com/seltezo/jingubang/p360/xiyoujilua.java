/*
 * Hosts a Cocos2d-x game and bridges it to Android services. At startup it gathers device
 * identifiers and passes them to Cocos2dxHelper. On request it overlays a full-screen VideoView,
 * runs a pocketsphinx recognizer, or opens the charge web page. Native code calls in through the
 * ThirdPartyCallback methods and the static voice methods, and results go back through native
 * methods run on the GL thread or posted through a Handler to the UI thread. The static activity,
 * listener and instance fields are set in onCreate, so the static voice methods, playVideo and
 * pauseVideo rely on onCreate having run.
 */
package com.seltezo.jingubang.p360;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.scott.crash.CrashHandler;
import com.seltezo.jingubang.ChargeActivity;
import com.rallenor.sdkproxy.ThirdPartyAPI;
import com.rallenor.sdkproxy.ThirdPartyCallback;

import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.RecognizerTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class xiyoujilua extends Cocos2dxActivity implements RecognitionListener, View.OnTouchListener, ThirdPartyCallback{
	
    private Button mButton = null;
    private VideoView mVideoView = null;
    private RelativeLayout mVideoLayout = null;
    /**
     * Set true by startVideo and cleared by onVideoFinish or a Back key press; isPlaying reports
     * it only while mVideoView is non-null.
     */
    private boolean mIsPlayingVideo = false;
    /**
     * Playback position in milliseconds, saved by pauseVideo and used by onResume to seek; it is
     * reset to 0 after each resume.
     */
    private int mStopPosition = 0;
    
    //voice recognition
    static RecognizerTask rec = null;	
	/**
	 * Recognizer state shared by the static voice methods; activity and listener refer to the most
	 * recently created instance, and initVR stores the two file names that startVR reads.
	 */
	static Thread rec_thread = null;	
	static RecognitionListener listener = null;	
	static Cocos2dxActivity activity = null;	
    Handler handler = null;
    static String m_strDicFile = null;
    static String m_strModelFile = null;
    //end
    
    private ViewGroup group;
    /**
     * Most recently created activity; playVideo and pauseVideo post their work through it.
     */
    static xiyoujilua instance = null;
    
    
    /**
     * Loads the game's native library and the pocketsphinx JNI library when the class is first
     * initialised, before any native method here can run.
     */
    static
    {
    	Log.i("xiyouji", "call java main loadLib begin....");
    	System.loadLibrary("xiyoujilua");
    	//voice recognition lib
    	System.loadLibrary("pocketsphinx_jni");
    	Log.i("xiyouji", "call java main loadLib end....");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);

 	   // Keeps the screen on while this window is showing.
 	   getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
        // 注册java catch 这样异常就可输出 
        CrashHandler crashHandler = CrashHandler.getInstance();
    	crashHandler.init(getApplicationContext()); 
    	
        // Limits the JVM cache of successful DNS lookups to 10 seconds, so host address changes
        // are picked up.
        java.security.Security.setProperty("networkaddress.cache.ttl", "10");
        
        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        String imei       = getIMEI();
        // The ID sent to native code is the MD5 hex of ANDROID_ID followed by the IMEI; string
        // concatenation turns a null IMEI into the text "null".
        String src        = android_id + imei;
        String ret_md5    = md5(src);
        String sub_id     = getSubscriberId();
        String mac        = getMac();
        
        Log.i("xiyoujilua", "android_id=[" + android_id + "]");
        Log.i("xiyoujilua", "imei      =[" + imei + "]");
        Log.i("xiyoujilua", "fin_md5   =[" + ret_md5 + "]");
        Log.i("xiyoujilua", "sub_id    =[" + sub_id + "]");
        Log.i("xiyoujilua", "mac       =[" + mac + "]");               
        Log.i("xiyoujilua", "log_dir   =[/data/data/" + Cocos2dxHelper.getCocos2dxPackageName() + "/log_w/]");               
        // Called only for its log lines; the returned rate is discarded.
        getFreeMemorySizeRate();
        

        Cocos2dxHelper.setAndroidId(ret_md5);
        Cocos2dxHelper.setMobileType(android.os.Build.MODEL);
        Cocos2dxHelper.setSubscriberId(sub_id);
        Cocos2dxHelper.setMac(mac);
        // AppId receives the raw ANDROID_ID, while AndroidId above receives the hashed value.
        Cocos2dxHelper.setAppId(android_id);
        
        ThirdPartyAPI.init(this, this, this);      
        //voice recognition
      	rec = null;
      	// Static recognizer state is reset for each new activity. The handler is created here on
      	// the UI thread, so recognition results posted through it run there.
      	rec_thread = null;
      	listener = this;
      	activity = this;
      	handler = new Handler();
      	
    	group = (ViewGroup)getWindow().getDecorView();
    	instance = this;
    	
    }
    
    /**
     * Must run on the UI thread; playVideo posts it there. The name "none" plays the bundled
     * raw video resource, and any other name is used as a file path.
     */
    public void startVideo(String name) {
        Log.i("xiyouji", "name=" + name);
    	Log.i("xiyouji", "new Cocos2dVideoView111");

    	LayoutInflater layoutinflater = LayoutInflater.from(this);
    	// Inflated with no parent; it is attached to the window's decor view at the end of this
    	// method, covering the game view.
    	mVideoLayout = (RelativeLayout)layoutinflater.inflate(R.layout.video_layout,
    			null);
    	
    	mVideoView = (VideoView)mVideoLayout.findViewById(R.id.videoView1);
    	if (name.equals("none")) {
        	// Builds an android.resource URI from the package name and the raw resource id.
        	mVideoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video));
    	}else {
    		mVideoView.setVideoPath(name);
    	}
    	    	   	
    	mIsPlayingVideo = true;
    	// Both the end of playback and the skip button lead to onVideoFinish, which removes the
    	// overlay and notifies native code.
    	mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    	                @Override
    	                public void onCompletion(MediaPlayer mp) {
                        onVideoFinish();
    	            }
    	});
    	mVideoView.start();
    	mVideoView.setOnTouchListener(this);
    	// Places the video surface above the game's GL surface so that it is visible.
    	mVideoView.setZOrderMediaOverlay(true);
    	
    	mButton = (Button)mVideoLayout.findViewById(R.id.button1);
    	// The skip button starts hidden; onTouch shows or hides it on each tap.
    	mButton.setVisibility(View.GONE);

    	mButton.setOnClickListener(new View.OnClickListener() {
    	     @Override
    	     public void onClick(View arg0) {
    	    	// Stops playback before onVideoFinish removes the views.
    	    	stopVideo();
    	    	onVideoFinish();
    	     }
    	});  	

    	group.addView(mVideoLayout);
    	
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_UP toggles the button, so each tap flips it once; returning true consumes
        // every touch event on the video view.
        if(event.getAction()==MotionEvent.ACTION_UP){
            Log.i("xiyouji", "touch video view");
            if (mButton != null) {
            	if( mButton.getVisibility()==View.GONE){
            		mButton.setVisibility(View.VISIBLE);
            	}else {
            		mButton.setVisibility(View.GONE);
            	}	
            }
        }
        return true;
	}

    @Override
    public void playVideo(final String name) {
        // Native code may call from a non-UI thread, and views must be built on the UI thread, so
        // startVideo is posted there.
        instance.runOnUiThread(new Runnable(){

            public void run(){
            	instance.startVideo(name);
            }
        });

    }

    @Override
    public void onVideoFinish() {
    	Log.i("xiyouji", "moive finished, begin to remove video view");
        Log.i("xiyouji", "moive finished, begin to remove button");
        // The guard covers a finish before any video was started.
        if (mVideoLayout != null) {
       	    group.removeView(mVideoLayout);
        }
    	mVideoView = null;
    	mButton = null;
    	mIsPlayingVideo = false;
    	
    	// Native code is notified on the GL thread, where the Cocos2d-x engine runs.
    	runOnGLThread(new Runnable() {
    		public void run() {
    			onVideoFinishedNative();
    		}
    	});
    }

    @Override
    public void pauseVideo() {
        Log.i("xiyouji", "pauseVideo in java");
    	instance.runOnUiThread(new Runnable(){
    		public void run() {
           		// Null once the video has finished, so a pause with no video does nothing.
           		if (mVideoView != null) {
           			mStopPosition = mVideoView.getCurrentPosition();
           			Log.i("xiyouji", "pause position: " + mStopPosition);
           			mVideoView.pause();
           		}
    		}
    	});

    }
    
    @Override
    public void resumeVideo() {
    }
    
    @Override
    protected void onResume() {
       super.onResume();
       Log.i("xiyouji", "resumeVideo in java");
    	// With a video overlay still present, playback restarts at the position saved by
    	// pauseVideo; if pauseVideo never ran the position is 0, so the video restarts from its
    	// beginning.
    	if (mVideoView != null) {
    		Log.i("xiyouji", "resume position" + mStopPosition);
    		mVideoView.seekTo(mStopPosition);
    		mVideoView.start();
    		mStopPosition = 0;
    	}
    }

    @Override
    protected void onDestroy() {
       Log.i("xiyouji", "onDestroy in java");
       ThirdPartyAPI.onDestroy();
       super.onDestroy();
    }

    @Override
    public void stopVideo() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
    }
    
    @Override
    public boolean isPlaying() {
        Log.i("xiyouji", "isPlaying in xiyoujilua");
        // Requires both a live VideoView and the flag, so a Back press during playback makes this
        // false while the view remains.
        if (mVideoView != null) {
            return mIsPlayingVideo;
        }else {
            return false;
        }
    }
    
    @Override
    public void onEvent(final int event, final int code) {
    	// Third-party events reach native code on the GL thread rather than the caller's thread.
    	this.runOnGLThread(new Runnable() {
    		public void run() {
    			onThirdPartyEvent(event, code);
    		}
    	});
    }
    
    private native void onThirdPartyEvent(int event, int code);

    public String getIMEI() {      
    	TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);      
    	String imei = telephonyManager.getDeviceId();
    	return imei;
    }
     
    public String getSubscriberId() {      
    	 TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
    	 String subscriberId = telephonyManager.getSubscriberId();
    	 return subscriberId;
     }
	  
	//获取手机MAC地址   
	public String getMac() {         
	    WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);         
	    WifiInfo info = wifi.getConnectionInfo();
	    return info.getMacAddress(); 
	}

	public static void onNativeCrashed() {
		Log.i("xiyouji", "call onNativeCrashed");
		// Prints a Java stack trace marking where the native crash was reported; nothing is
		// thrown.
		RuntimeException he = new RuntimeException("crashed here (native trace should follow after the Java trace)");
		he.printStackTrace();
	}
	
	private static final char[] HEX_DIGITS = {
		   '0', '1', '2', '3', '4', '5', '6', '7',
		   '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	};
	
	/**
	 * Each byte becomes two lowercase hex digits, high nibble first: 0x3C gives "3c", and -1 gives
	 * "ff" because the masks drop the sign extension.
	 */
	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
		    sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
		    sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		
		return sb.toString();
	}
	
	/**
	 * Hashes the bytes of s in the platform default charset; a 16-byte digest yields 32 hex
	 * characters, and an empty string is returned if MD5 is unavailable.
	 */
	public String md5(String s) {
	    try {
	    	// Create MD5 Hash
		    java.security.MessageDigest digest = java.security.MessageDigest
		    	    .getInstance("MD5");
			digest.update(s.getBytes());
	    	byte messageDigest[] = digest.digest();
			
	    	return xiyoujilua.toHexString(messageDigest);
	    } catch (NoSuchAlgorithmException e) {
	      e.printStackTrace();
	    }

	    return "";
    }
  
	public int getFreeMemorySizeRate() {
	    int rate;
		try {
			Runtime info = Runtime.getRuntime();
			long freeSize = info.freeMemory();
			long totalSize = info.totalMemory();
			long maxSize = info.maxMemory();
			
			// Percentage of the current heap that is free, rounded down: 3145728 bytes free of
			// 12582912 gives 314572800 / 12582912 = 25. Multiplying before dividing keeps the
			// integer division from always giving 0.
			rate = (int)((freeSize * 100) / totalSize);
			
			Log.i("xiyouji", "freeSize =[" + longToString(freeSize) + "]");
			Log.i("xiyouji", "totalSize=[" + longToString(totalSize) + "]");
			Log.i("xiyouji", "maxSize1 =[" + longToString(maxSize) + "]");
			Log.i("xiyouji", "freeRate =[" + rate + "]");
			
	    } catch(Exception e) {
		   e.printStackTrace();
		   // Falls back to 5 if any exception is thrown.
		   rate = 5;
	    }
		
		return rate;
	}
		

	public String longToString(long myLong) {
        return Long.toString(myLong);
    }  
	
	public static boolean existVoiceRecognitionModelFile() {
		//set model and dict files
		String strPath = activity.getFilesDir().toString() + "/";

		//lm test, dict ....
		File model_file = new File(strPath + "model/test.lm");
		// Only test.lm is checked, so the model counts as present once that file exists, whatever
		// the state of the other model files.
		return model_file.exists();
	}
	
	/**
	 * Copies an asset to the same relative path under the app's files directory, overwriting any
	 * existing file; the parent folder must already exist. Any I/O failure is logged and gives
	 * false.
	 */
	public static boolean copyFileToWritablePath(String strFile) {
		boolean sucess = false;
		String strDestFile = activity.getFilesDir().toString() + "/" + strFile;

	    File destFile = new File(strDestFile);
	    try (InputStream in = activity.getResources().getAssets().open(strFile);
	         OutputStream out = new FileOutputStream(destFile)) {
	        
	        // Transfer bytes from in to out
	        byte[] buf = new byte[65536];
	        int len;
	        // read returns -1 at end of stream; a read of 0 would also end the loop.
	        while ((len = in.read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	        in.close();
	        out.close();
	        
	        sucess = true;
	    } catch (FileNotFoundException ex) {
	      Log.d("xiyoujilua", ex.getMessage());
	    } catch (IOException ex) {
	      Log.d("xiyoujilua", ex.getMessage());
	    }
	    
	    return sucess;
	}
	
	public static boolean createFolder(String strFolder) { 
		File file = new File(strFolder); 
		
		if (!file.exists()) {
			// mkdirs also creates missing parents and returns false if creation fails.
			return file.mkdirs();
		}
		else {
			return true;
		}
	} 
	
	public static boolean createVoiceRecognitionModelFile() {
		// Creating model/tdt_sc_8k also creates model, which the two dictionary copies below need
		// as their parent.
		String strFolder = activity.getFilesDir().toString() + "/model/tdt_sc_8k";
		if (!createFolder(strFolder)) return false;
		
		// Stops at the first failed copy; files already copied stay in place.
		if (!copyFileToWritablePath("model/tdt_sc_8k/feat.params")) return false;
		if (!copyFileToWritablePath("model/tdt_sc_8k/mdef"      )) return false;
		if (!copyFileToWritablePath("model/tdt_sc_8k/means"     )) return false;
	    if (!copyFileToWritablePath("model/tdt_sc_8k/noisedict" )) return false;
	    if (!copyFileToWritablePath("model/tdt_sc_8k/sendump"   )) return false;
	    if (!copyFileToWritablePath("model/tdt_sc_8k/transition_matrices" )) return false;
	    if (!copyFileToWritablePath("model/tdt_sc_8k/variances" )) return false;
	    
	    if (!copyFileToWritablePath("model/test.dic"        )) return false;
	    // test.lm is copied last, so existVoiceRecognitionModelFile only finds it after every
	    // earlier copy succeeded.
	    if (!copyFileToWritablePath("model/test.lm"         )) return false;
	    return true;
	}	
	
	public static boolean initVR(String strDicFile, String strModelFile) {
		// The short-circuit skips copying when test.lm already exists; the file names are stored
		// only on success.
		if (existVoiceRecognitionModelFile() || createVoiceRecognitionModelFile()) {
			m_strDicFile = strDicFile;
			m_strModelFile = strModelFile;
	 	    return true;
		}
		
		return false;
	}
	
	public static void startVR() {
		//set model and dict files
		String strPath = activity.getFilesDir().toString() + "/";
		//lm test, dict ....
		rec = new RecognizerTask(strPath, m_strDicFile, m_strModelFile);
		rec_thread = new Thread(rec);

		// The listener is attached before the thread starts, so the recognizer has it from its
		// first result.
		rec.setRecognitionListener(listener);
			
		rec_thread.start();
		rec.start();
	}
	
	public static void stopVR() {
		// Does nothing if startVR was never called.
		if (rec != null) rec.stop();
	}
	
    private native void onVoiceRecognitionEvent(int type, String hyp);

	@Override
	public void onPartialResults(final Bundle bundle) {	
		// Recognizer callbacks are posted through handler, so the native call runs on the UI
		// thread.
		final String hyp = bundle.getString("hyp");
		handler.post(new Runnable() {
			public void run() {
				onVoiceRecognitionEvent(0, hyp);
		    }
		});
	}

	@Override
	public void onResults(final Bundle bundle) {
		// Final results use the same type 0 as partial ones, so native code cannot tell them apart
		// by type.
		final String hyp = bundle.getString("hyp");
		handler.post(new Runnable() {
			public void run() {
				onVoiceRecognitionEvent(0, hyp);
		    }
		});		
	}	
	
	@Override
	public void onError(final int err) {
		handler.post(new Runnable() {
			public void run() {
				// Errors are reported as type 1 with an empty string; the error code itself is not
				// passed on.
				onVoiceRecognitionEvent(1, "");
		    }
		});
	}

    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("xiyouji", "onKeyDown, code=" + String.valueOf(keyCode));
        // Volume keys move STREAM_MUSIC one step, showing the volume UI, and are consumed. Back
        // clears the video flag, then falls through so the superclass still handles it.
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                final AudioManager mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);

            	int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC , currentVolume+1, AudioManager.FLAG_SHOW_UI);
        	    break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                final AudioManager mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
        	    int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume-1, AudioManager.FLAG_SHOW_UI);        	    	
        	    break;
            }
            case KeyEvent.KEYCODE_BACK: {
                mIsPlayingVideo = false;
            }
            default:
                return  super.onKeyDown(keyCode, event);
        }
        // Reached only from the two volume cases, which consume the key.
        return  true;
    }
        
    @Override
    public void gotoCharge(String url) {
    	Log.i("xiyouji", "goto charge page");
		// The charge page runs as its own activity on top of this one; startActivity requests no
		// result.
		Intent intent = new Intent(xiyoujilua.this, ChargeActivity.class);
		intent.putExtra("url", url);
		xiyoujilua.this.startActivity(intent);  	
    }

    private native void onVideoFinishedNative();
    
    private native void onUserCancelVideoPlay();
}
