/*
 * Shows an interstitial image full screen and closes itself after six seconds. onCreate reads the
 * Intent extras and starts a worker thread. The worker checks for a saved version in private
 * preferences and asks the server whether a newer one exists. If needed, it fetches the image
 * address and downloads the image into the app's files folder. It then posts the screen build to
 * the main thread, which decodes whatever file is on disk. m_strVersion carries the version
 * between these steps and must be set before the download so that SetPreference records it.
 */
package com.dorretec.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class InterstitialView extends Activity {

	/**
	 * Created with the activity on the main thread; the worker posts the screen build through it,
	 * and onCreate posts the delayed finish through it.
	 */
	Handler mHandler = new Handler();
	private Runnable r;
	
	/**
	 * Both are appended to getFilesDir() to give the image folder, <files>/mezzo/intersitial. The
	 * delete, download and display code each build this same path.
	 */
	private static final String MEZZO_DIRECTORY = "/mezzo";
	private static final String MEZZO_INTERSTITIAL = "/intersitial";
	/**
	 * Used as the chunk size in copy and as the size of the buffered streams used for the
	 * download.
	 */
	private static final int IO_BUFFER_SIZE = 4096;    
	private static final String PREFERENCE_FILENAME = "PREFERENCE_FILENAME";
	/**
	 * Preference key holding the last version whose image was downloaded; its presence marks that
	 * a run has already stored an image.
	 */
	private static final String PREFERENCE_STRING_NAME = "InterstitialVersion";
	
	/**
	 * Shared state: DecisionFileSave loads it from preferences, SendRequestVersionInfo replaces it
	 * with the server's answer, and DownLoadInterstitialImage saves it through SetPreference.
	 */
	private String m_strVersion = "";
	
	/**
	 * Static, so one value is shared by every instance and outlives any single activity.
	 */
	static public boolean isStaticExcute = false;
	
	
    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Intent i = getIntent();

	    // Each string extra is trimmed, so the launching Intent must carry CertiID, Serial,
	    // Location, OsVersion and Time; getStringExtra gives null for a missing key, and trim then
	    // throws.
	    String strCerti=i.getStringExtra("CertiID");
	    strCerti = strCerti.trim();
	    
	    String strAppid=i.getStringExtra("AppID");
	    strAppid.trim();

	    String strSerial = i.getStringExtra("Serial");
	    strSerial = strSerial.trim();
	    
	    String strLocation = i.getStringExtra("Location");
	    strLocation = strLocation.trim();
	    
	    String strOsVersion = i.getStringExtra("OsVersion");
	    strOsVersion = strOsVersion.trim(); 
	    
	    String strTime = i.getStringExtra("Time");
	    strTime = strTime.trim();
	    
		// Size given to the image once it is decoded; it defaults to 320x480 when the launcher
		// sends no width or height.
		int disWidth = i.getIntExtra("width", 320);
	    int disHeight = i.getIntExtra("height", 480);
	    
	    // the version check and the download go over the network, which Android allows only off the main thread
	    final String certi = strCerti, serial = strSerial, location = strLocation, osVersion = strOsVersion, time = strTime;
	    new Thread() {
	    	public void run() {
			    // A saved version means an image was stored before: load that version, report it,
			    // and download only when the server answers with a new one.
			    if(existVersionInfo())
			    {
			    	// Must run before CheckVersionInfo so that the saved version, not an empty
			    	// string, is sent to the server.
			    	DecisionFileSave();
	    	
			    	// A false result comes both from an answer of 0 and from a failed request, so
			    	// a network error also falls back to the stored image.
			    	if(!CheckVersionInfo(certi,serial,m_strVersion))
			    	{
			    		// 새 버전이 없다. 저장된 이미지 사용
			    		Initalize(serial, certi, location, osVersion, time, false, disWidth, disHeight);
			    	}
			    	else
			    	{
			    		// 새 버전을 받았다. 다운로드 실행
			    		Initalize(serial, certi, location, osVersion, time, true, disWidth, disHeight);	    		
			    	}	    	
			    }
			    else
			    {
			    	// First run: version 0 is reported and the result is ignored, because there is
			    	// no stored image to fall back to and a download is attempted anyway.
			    	CheckVersionInfo(certi,serial,"0");
			    	Initalize(serial, certi, location, osVersion, time, true, disWidth, disHeight);
			    }
	    	}
	    }.start();
	    
    	r = new Runnable(){  
    		public void run(){  
    			finish();
    		}  
    	};  
    	// The activity finishes 6000 ms after onCreate, whether or not the worker has finished.
    	mHandler.postDelayed(r, 6000);
		
	}
	
	static public boolean isStaticExcute() {
		return isStaticExcute;
	}

	static public void setStaticExcute(boolean isStaticExcute) {
		InterstitialView.isStaticExcute = isStaticExcute;
	}
	
    /**
     * Returns true only after SetPreference has stored a non-empty version in the private
     * preference file.
     */
    public boolean existVersionInfo()
    {
    	String strPreferenceName = "PREFERENCE_FILENAME_INTERSTITIAL";
    	SharedPreferences settingActivity = getSharedPreferences( strPreferenceName, Context.MODE_PRIVATE );
    	if ( settingActivity != null )
    	{
    		boolean isvercontain = settingActivity.contains(PREFERENCE_STRING_NAME);
    		if ( isvercontain )
    		{
    			return true;
    		}    		    		
    	}
    	return false;
    }
    
    /**
     * Returns true only when the server reported a new version; by then the old images are already
     * deleted.
     */
    public boolean CheckVersionInfo(String Certi,String serial, String version)
    {   	
    	return SendRequestVersionInfo(Certi, serial, version);
    }
    	
	public boolean SendRequestVersionInfo(String certiid,String serial, String version) 
	{
		boolean retvalue = false;
		try {
				// Fields are joined with & as serial, certificate, version; for example, serial
				// A1, certificate C9 and version 3 give A1&C9&3.
				String prarm = serial + "&" + certiid +"&"+version;
				URL text = new URL("http://tag1.adserver.example:8084/?MMIV&"+prarm);
				URLConnection connection = text.openConnection();
				// With 3-second timeouts, a slow server ends in the catch below instead of
				// stalling the worker, and the method returns false.
				connection.setConnectTimeout(3000);
				connection.setReadTimeout(3000);
				InputStream isText = connection.getInputStream();
				ByteArrayOutputStream bText = new ByteArrayOutputStream();
				copy(isText, bText);
				// The body is decoded with the platform default charset and trimmed, so a reply of
				// 0 followed by a newline still matches.
				String result = new String(bText.toByteArray());
				result = result.trim();
				isText.close();
				// Only the exact text 0 means no update. Any other text, including an empty body,
				// becomes the new version and the method returns true.
				if(result.equals("0"))
				{
					retvalue =false;
				}
				else
				{   		
					// The old image must go before the download, because DownLoadInterstitialImage
					// keeps any file that already has the target name.
					DeleteImageFile();
					m_strVersion = result;	// stored once its image has come
					retvalue =true;
				}	
		} catch (Exception e) {
			// Any exception, such as no network or a timeout, leaves retvalue false and
			// m_strVersion unchanged.
			Log.e("versioninfo", "Fail SendRequestInterVersionInfo", e );
		}
		return retvalue;
	}	

	/**
	 * Deletes only the entries directly inside the image folder and does nothing when the folder
	 * does not exist.
	 */
	public void DeleteImageFile()
	{
		String dir = this.getFilesDir() + MEZZO_DIRECTORY + MEZZO_INTERSTITIAL;
		File      appdir = new File(dir);
		if (appdir.isDirectory()) {
            String[] fileList = appdir.list();
            if (fileList.length > 0) {
                for (int i = 0; i < fileList.length; i++) {
                    File delFile = new File(dir, fileList[i]);
                	delFile.delete();
                }
            }        	
		}		
		
	}
		
	/**
	 * An empty version is never written. If the first-run answer was 0 or the reply was empty, the
	 * key stays absent and the next launch is treated as a first run again.
	 */
	public void SetPreference(String strVersion)
    {
		String strPreferenceName = "PREFERENCE_FILENAME_INTERSTITIAL";		    	
		if ( strVersion.length() > 0 )
		{
		     SharedPreferences settingActivity = getSharedPreferences( strPreferenceName, Context.MODE_PRIVATE );
		    if ( settingActivity != null )
		    {
		        SharedPreferences.Editor prefEditor = settingActivity.edit();
		        if ( prefEditor != null )
		        {
		        	prefEditor.putString( PREFERENCE_STRING_NAME, strVersion );
		        	// commit writes to disk synchronously; here it runs on the worker thread.
		        	prefEditor.commit();
		        }		        
		    }
		}	    			
	}
    
	/**
	 * Copies the saved version into m_strVersion, or empties it when the key is missing; onCreate
	 * calls it only after existVersionInfo returned true.
	 */
	public void DecisionFileSave()
    {
    	String strPreferenceName = "PREFERENCE_FILENAME_INTERSTITIAL";
    	
    	SharedPreferences settingActivity = getSharedPreferences( strPreferenceName, Context.MODE_PRIVATE );
    	if ( settingActivity != null )
    	{
    		boolean isvercontain = settingActivity.contains(PREFERENCE_STRING_NAME );
    		if ( isvercontain )
    		{
    			m_strVersion = settingActivity.getString(PREFERENCE_STRING_NAME, "");    		
    		}
    		else
    		{
    			m_strVersion="";
    		}
    	}  	
    }
	
	/**
	 * Runs on the worker. When isNetwork is true it fetches the image address and downloads the
	 * file first. It then posts the view build, which reads the file from disk, so with isNetwork
	 * false it shows only the stored image.
	 */
	public void Initalize(String serial, String certiid, String location, String osVer, String time, boolean isNetwork,int width,int height) 
	{
        LinearLayout linear = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0.0f);
        linear.setLayoutParams(params);
        linear.setOrientation(LinearLayout.VERTICAL);
        String url;
        if(isNetwork)
        {

	        // A failed lookup returns an empty string, which makes new URL throw inside
	        // DownLoadInterstitialImage; that exception is caught there, so nothing is stored.
	        url= GetImageDownURL(serial, certiid, location, osVer, time);
	        DownLoadInterstitialImage(url,"Interstitial.png");    	   
        }
        
        // the screen is built on the main thread
        mHandler.post(new Runnable() {
        	public void run() {
		        ImageSwitcher imageSwitcher = new ImageSwitcher(InterstitialView.this);
        
		        // setFactory makes the switcher's child ImageViews, so it has to run before
		        // setImageDrawable below.
		        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			
					public View makeView() {
						ImageView iv = new ImageView(InterstitialView.this);
		                 iv.setAdjustViewBounds(true);
		                 iv.setBackgroundColor(Color.BLACK);
		                 // FIT_XY stretches the picture to the full view, ignoring its aspect
		                 // ratio.
		                 iv.setScaleType(ImageView.ScaleType.FIT_XY);
		                 iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				
		                 return iv;
					}
				});
             
        
		        linear.addView(imageSwitcher);
		        setContentView(linear);   
		
			    try 
			    {		
					File fileDir = getFilesDir();
			
					// This path must match the folder and file name that DownLoadInterstitialImage
					// writes.
					String  FileName = fileDir.getCanonicalPath()+MEZZO_DIRECTORY + MEZZO_INTERSTITIAL + "/"+"Interstitial.png";
			
		            FileInputStream fileinputStream = new FileInputStream(FileName);	
		            Bitmap bitmap = BitmapFactory.decodeStream (fileinputStream);  
            
		            // decodeStream returns null for data that is not an image; the switcher then
		            // stays empty, and only a decoded bitmap resizes it to the width and height
		            // extras.
		            if(bitmap!=null)
		            {
		                Drawable image = new BitmapDrawable(bitmap); 
                
		                LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
		            			width, height, 0.0f);   
                
		                imageSwitcher.setLayoutParams(tvparams);
		                imageSwitcher.setImageDrawable(image);
               
		            }	
					fileinputStream.close();
				} catch (Exception e) {
					// A missing file, for example on a first run whose download failed, ends here,
					// and the screen stays blank until the delayed finish.
					Log.e("Net", "Fail OpenFileinput", e);
            
				}		
        	}
        });
	}    
  
	/**
	 * Asks the server for the image address and returns the trimmed body as the URL. The fields
	 * are serial, certificate, the fixed values 1 and 0, location, OS version and time. Any
	 * failure returns an empty string.
	 */
	public String GetImageDownURL(String serial, String certiid, String location, String osVer, String time)
	{
		String imageURL = "";
		try {
			String prarm = serial + "&" + certiid +"&1&0&"+location+"&"+osVer+"&"+time;
				
			URL text = new URL("http://tag1.adserver.example:8084/?MMTI&"+prarm);
			URLConnection connection = text.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			
			InputStream isText = connection.getInputStream();
			
			ByteArrayOutputStream bText = new ByteArrayOutputStream();
			copy(isText, bText);
			imageURL = new String(bText.toByteArray());	
			imageURL = imageURL.trim();
			isText.close();

		} catch (Exception e) {
			Log.e("versioninfo", "Fail SendRequestInterVersionInfo", e );
			imageURL = "";
		}

	  return imageURL;	  
	}
    
	/**
	 * Buffers the whole response in memory, then writes it to the image folder under fileName
	 * unless that file already exists, and finally saves m_strVersion.
	 */
	public void DownLoadInterstitialImage(String fileUrl,String fileName)
	{
		 try {
             URL url = new URL(fileUrl);
             URLConnection connect = url.openConnection();            
             connect.setConnectTimeout(3000);
             connect.setReadTimeout(3000);
             InputStream isText = connect.getInputStream();
             BufferedInputStream in = new BufferedInputStream(isText, IO_BUFFER_SIZE);
             final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
             final BufferedOutputStream out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
             copy (in, out);
             in.close();

             // Without flush, up to the last 4096 bytes held in the BufferedOutputStream would be
             // missing from toByteArray.
             out.flush();
             
             final byte[] data = dataStream.toByteArray();                      
             
             String s =fileName.trim();
             
             File fileDir = this.getFilesDir(); 
 			 String dir = fileDir.getCanonicalPath()+MEZZO_DIRECTORY + MEZZO_INTERSTITIAL;
 				      
 			File      appdir = new File(dir);
 			// mkdirs creates both mezzo and intersitial when absent, and does nothing when they
 			// already exist.
 			appdir.mkdirs();
 			File      adFile = new File(appdir, s);
 			// An existing file is kept unchanged; a fresh image is written only because
 			// SendRequestVersionInfo deleted the old one.
 			if (!adFile.isFile()) {
 				adFile.createNewFile();
                 FileOutputStream fileStream = new FileOutputStream(adFile.getAbsolutePath());
 				fileStream.write(data);
                 fileStream.close();
 			}           
 			// Reached only without an exception, so after a failed download the saved version
 			// stays the previous one and the next launch asks the server again.
 			SetPreference(m_strVersion);

         } catch (Exception e) {
             Log.e("Net", "Failed to grab image", e);
         }
	}    
	
    /**
     * Copies in 4096-byte chunks until read returns -1; neither stream is closed here.
     */
    private static void copy (InputStream in, OutputStream out) throws IOException {
        byte [] b = new byte [IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }	
}
