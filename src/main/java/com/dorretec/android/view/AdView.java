/*
 * A banner view that takes its publisher ID from manifest metadata and its app ID and animation
 * style from layout attributes. When online it fetches an XML ad list, downloads each ad's image
 * into app-private storage and keeps a copy of the XML; when offline it reads that copy. A
 * Runnable posted on mHandler is the rotation tick: a worker thread refetches, picks the next
 * index and reports the view, and RotaionImage shows the image on the main thread and posts the
 * next tick. AdListHandler fills adverList through the AddBean methods, and EndOperator publishes
 * it into adverInfoBean, which clicks, reports and drawing all read. Per-ad view and click counts
 * live in SharedPreferences.
 */
package com.dorretec.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.dorretec.android.bean.AdverTiseInfoBean;
import com.dorretec.android.bean.AdverTiseListBean;
import com.dorretec.android.helper.ParcelHelper;
import com.dorretec.android.network.NetWork;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AdView extends LinearLayout {

	/**
	 * Files live under getFilesDir() + MEZZO_DIRECTORY + app ID, with MEZZO_IMAGE holding ad
	 * images and MEZZO_FILE holding the cached mezzo.xml.
	 */
	private static final String MEZZO_DIRECTORY = "/mezzo/";
	private static final String MEZZO_IMAGE = "/image";
	private static final String MEZZO_FILE = "/xml";
	/**
	 * Preference files are named this prefix plus "_" and an ID, so each app ID gets its own file.
	 */
	private static final String PREFERENCE_FILENAME = "PREFERENCE_FILENAME";
	/**
	 * Base URL of the ad-list request; SendRequest and SendRequestNoThrerad append "/" + app ID +
	 * publisher ID plus the os and device query parameters.
	 */
	private static final String URL_TAG = "http://ad.adnet-sample.example/sdk.do";

	/**
	 * Milliseconds between rotations; RotaionImage replaces it with the server's rotatetime before
	 * posting the next tick.
	 */
	private int nRotaionTime = 1000 * 10;
	/**
	 * 0 selects slide animations, 1 selects fade, and any other value falls back to slide; the
	 * layout attribute defaults to 1.
	 */
	private int nRotaionType = 0;

	/**
	 * Stored with "/" turned into "_" so it can name a single directory and preference file; URL
	 * builders turn "_" back into "/".
	 */
	private String strAppID = "";
	private String strCetiID = "";

	private static final String PREFERENCE_STRING_NAME = "AdVersion";
	private boolean isExposeType = true;

	/**
	 * True when the view started online; each tick refetches the ad list only while it is true,
	 * otherwise it keeps rotating the list loaded from the cached file.
	 */
	private boolean mfinNetWork = true;
	/**
	 * Set by StopService; a tick already posted to the main thread checks it and then neither
	 * draws nor reschedules.
	 */
	private boolean isStopped = false;

	Context mContext;

	private String m_strGPS = "";

	private LocationManager lm;

	private int m_displayWith = 0;
	private int m_displayHeight = 0;
	private String m_strOsversion = null;
	private String m_strDeviceID = null;

	/**
	 * Coordinates reported until the GPS listener delivers its first fix.
	 */
	private String m_strlatitude = "123.82";
	private String m_strlongitude = "3.0";

	private int m_nadTotalCount = 0;
	private boolean isRequestComplete = false;
	private String m_strVersion = null;
	/**
	 * Cleared when the version server answers "0"; AdListHandler downloads images only while it is
	 * true.
	 */
	private boolean isDownload = true;

	/**
	 * Index of the ad on screen; the click listener reads it to decide which ad was tapped.
	 */
	private int nFileIdx = 0;
	/**
	 * Grows by one on each tick that has ads, and is reduced modulo the list size to pick the next
	 * index.
	 */
	private int nRotaionCount = 0;
	
	public AdView(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Created with no explicit looper, so it posts to the thread that constructs the view;
	 * RotaionImage and the tick depend on that thread being the UI thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * The rotation tick, created in Initalize; it is rescheduled only from RotaionImage and
	 * StartService.
	 */
	private Runnable r;

	/**
	 * The published ad list and the server's header values, read by clicks, reports and drawing.
	 */
	private AdverTiseInfoBean adverInfoBean = new AdverTiseInfoBean();
	/**
	 * The list the parser is filling; startDocument replaces it with a new one and EndList hands
	 * it to adverInfoBean.
	 */
	private List<AdverTiseListBean> adverList = new ArrayList<AdverTiseListBean>();
	private ParcelHelper parcel = null;
	
	private NetWork network = null;
	
	private static final int IO_BUFFER_SIZE = 4096;

	// Parsed XML comes from the network; external entities resolve to nothing.
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * The setup below runs only when metadata holds a non-empty publisher ID and the view comes
	 * from a layout with attributes. A missing MEZZO_PUBLISHER_ID key makes toString throw, and
	 * the catch at the end leaves the view empty.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		network = new NetWork(context);
		try {

			PackageManager pm = context.getPackageManager();
			ApplicationInfo ainfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (ainfo != null) {

				Object publisherId = ainfo.metaData.get("MEZZO_PUBLISHER_ID");
				strCetiID = publisherId.toString();

				Object gpsUse = ainfo.metaData.get("GPS_USE");
				if (gpsUse != null) {
					m_strGPS = gpsUse.toString();
				}
				
				if (strCetiID.length() > 0) {
					parcel = new ParcelHelper("",mContext);
					if (attrs != null) {
						
						int[] styleable = parcel.getStyleableArray("com_dorretec_android_view_AdView");

						TypedArray ta = getContext().obtainStyledAttributes(attrs, styleable, 0, 0);
					
						// Falls back to 1 (fade) when the layout gives no rotaionType.
						nRotaionType = ta.getInt(parcel.getStyleableId("com_dorretec_android_view_AdView", "rotaionType"), 1);
						
						strAppID = ta.getString(parcel.getStyleableId("com_dorretec_android_view_AdView", "applicationID"));
						
						// For example "app/main" becomes "app_main", which is later used as one
						// directory name.
						strAppID = strAppID.replaceAll("/", "_");
						ta.recycle();

						// Display width must be read before GetDeviceInfo, because the OS string
						// ends with the image-size suffix derived from that width.
						GetDisplayInfo();
						GetDeviceInfo();

						// Location updates start only when GPS_USE is exactly "1"; otherwise the
						// default coordinates are sent.
						if (m_strGPS.length() > 0) {
							if (m_strGPS.equalsIgnoreCase("1")) {
								GetDeviceLocation();
							}
						}
						if (network.IsNetWorkConnected()) {
							Object interOb = ainfo.metaData.get("INTERSTITIAL_USE");
							if (interOb != null) {
								String interUse = interOb.toString();
								if (interUse.length() > 0) {
									if (interUse.equals("1")) {
										// The static flag keeps the interstitial from being
										// launched again by later AdView instances once it is set;
										// it carries the same device details the ad requests use.
										if (!InterstitialView.isStaticExcute()) {
											InterstitialView.setStaticExcute(true);
											Intent intent = new Intent(context, InterstitialView.class);
											intent.putExtra("CertiID", strCetiID);
											intent.putExtra("AppID", strAppID);
											intent.putExtra("Serial", GetDeviceSerialNumber());
											intent.putExtra("Location", GetDeviceLocationInfo());
											intent.putExtra("OsVersion", GetDeviceOSVersion());
											intent.putExtra("Time", GetDevicePresentTime());
											intent.putExtra("width", GetDisplayWidth());
											intent.putExtra("height", GetDisplayHeight());
											context.startActivity(intent);
										}
									}
								}
							}
							// Online start: every tick fetches a fresh list from the server.
							Initalize(strCetiID, strAppID, true);
						} else {
							// Offline start: only a cached mezzo.xml lets the view rotate ads, and
							// it does so without network requests; with no cache nothing is shown.
							if (CheckXmlFile(strAppID)) {
								SetListReadToLocalXmlFile();
								Initalize(strCetiID, strAppID, false);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("PackgetInfo", "Fail getPackageInfo", e);
		}
	}

	/**
	 * Returns true only when mezzo.xml exists as a regular file for this app ID; it creates the
	 * directory as a side effect, and any I/O error yields false.
	 */
	public boolean CheckXmlFile(String appID) {
		boolean bResult = false;

		try {
			File fileDir = mContext.getFilesDir();
			String dir = fileDir.getCanonicalPath() + MEZZO_DIRECTORY + appID + MEZZO_FILE;
			File appdir = new File(dir);
			appdir.mkdirs();

			String fileName = "mezzo.xml";
			File adFile = new File(appdir, fileName);
			if (adFile.isFile()) {
				bResult = true;
				return bResult;
			}

			return bResult;

		} catch (Exception e) {
			Log.e("FileInfo", "Fail CheckXmlFile", e);
		}

		return bResult;
	}

	public boolean CheckAdvertiseVersionInfo(String cetiid, String appid, String version) {
		return SendRequestVersionInfo(cetiid, appid, version);
	}

	/**
	 * Asks the version server whether the stored ad version is current; the query is publisher ID,
	 * version and app ID joined by "&". The answer "0" means current and turns image downloads
	 * off. Any other answer is stored as the new version, the cached images are deleted and
	 * downloads are turned on. A network failure returns false and leaves isDownload as it was.
	 */
	public boolean SendRequestVersionInfo(String certiid, String appid, String version) {
		boolean bResult = false;
		try {
			String prarm = certiid + "&" + version + "&" + appid;

			URL text = new URL("http://tag1.adnet-sample.example:8084/?MMV&" + prarm);

			URLConnection connection = text.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);

			InputStream isText = connection.getInputStream();
			ByteArrayOutputStream bText = new ByteArrayOutputStream();
			copy(isText, bText);

			String result = new String(bText.toByteArray());
			result = result.trim();

			isText.close();
			if (result.equals("0")) {
				isDownload = false;
				bResult = false;
			} else {
				DeleteImageFile(appid);
				SetPreference(result, appid);
				bResult = true;
				isDownload = true;
			}
		} catch (Exception e) {
			Log.e("versioninfo", "Fail SendRequestVersionInfo", e);
		}
		return bResult;
	}
	
	public void SendCloseAppliactionToServer() {
	}

	/**
	 * Counts one click for the ad and reports it; the caller runs it on a worker thread because it
	 * does network I/O. The counter lives in the preference file for ID "test" under "ADIDC_" + ad
	 * ID. On ad 17's third click, for example, the stored value goes from 2 to 3 and the request
	 * carries ads_no=17&clfr=3. Opening the input stream is what sends the request; the body is
	 * not read.
	 */
	public void SendClickInfoToServer(String adid) {
		if (network.IsNetWorkConnected()) {
			String s = adid.trim();

			String adWndID = GetCetiID();
			String appid = GetAppID();
			appid = appid.replaceAll("_", "/");

			String osversion = GetDeviceOSVersion();
			String serial = GetDeviceSerialNumber();

			String countKey = "ADIDC_" + s;

			if (countKey.length() > 0) {

				int nCount = GetShowPreference(countKey, "test");
				nCount = nCount + 1;

				SetShowPreference(countKey, "test", nCount);

				String strCount = Integer.toString(nCount);
				String strParam = "/" + appid + adWndID + "?ads_no=" + s + "&clfr=" + strCount + "&os=" + osversion + "&device=" + serial;

				try {
					URL text = new URL("http://ad.adnet-sample.example/click.do" + strParam);
					URLConnection connection = text.openConnection();
					connection.setConnectTimeout(3000);
					connection.setReadTimeout(3000);
					InputStream isText = connection.getInputStream();
					isText.close();
				} catch (Exception e) {
					Log.e("Net", "Failed to SendClickInfoToServer", e);
				}
			}
		}
	}

	/**
	 * Reports that the ad at nIndex was shown, using a counter under "ADID_" + ad ID sent as afr.
	 * nIndex must be inside the published list. An ad marked static has already been reported and
	 * is skipped.
	 */
	public void SendRollingInfoToServer(int nIndex) {
		if (network.IsNetWorkConnected()) {
			List<AdverTiseListBean> adverList = adverInfoBean.getAdverList();
			if (adverList == null)
				return;
			if (adverList.size() > 0) {
				AdverTiseListBean bean = adverList.get(nIndex);
				if (bean == null)
					return;

				if (bean.isBstatic()) {
					return;
				}

				String adid = bean.getAdid();
				adid = adid.trim();

				String adWndID = GetCetiID();
				String appid = GetAppID();
				appid = appid.replaceAll("_", "/");

				String osversion = GetDeviceOSVersion();
				String serial = GetDeviceSerialNumber();

				String countKey = "ADID_" + adid;

				if (countKey.length() > 0) {

					int nCount = GetShowPreference(countKey, "test");
					nCount = nCount + 1;

					SetShowPreference(countKey, "test", nCount);

					String strCount = Integer.toString(nCount);
					String strParam = "/" + appid + adWndID + "?ads_no=" + adid + "&afr=" + strCount + "&os=" + osversion + "&device=" + serial + "&br=3";

					try {
						URL text = new URL("http://ad.adnet-sample.example/sdkreturn.do" + strParam);
						URLConnection connection = text.openConnection();
						connection.setConnectTimeout(3000);
						connection.setReadTimeout(3000);
						InputStream isText = connection.getInputStream();
						isText.close();
					} catch (Exception e) {
						Log.e("Net", "Failed to SendRollingInfoToServer", e);
					}

					// With exposetype "0" each ad is reported once; the static mark stays until
					// SetIsAdListToServer clears it.
					String strExpose = adverInfoBean.getExposetype();
					if (strExpose.equalsIgnoreCase("0")) {
						bean.setBstatic(true);
					}
				}
			}
		}
	}

	public String GetCetiID() {
		return strCetiID;
	}

	public String GetAppID() {
		return strAppID;
	}

	/**
	 * Builds the ImageSwitcher, wires clicks and schedules the first tick 100 ms later; isNetwork
	 * decides whether ticks refetch the list.
	 */
	public void Initalize(String cetiid, String appID, boolean isNetwork) {
		mfinNetWork = isNetwork;


		Animation in;
		Animation out;

		if (nRotaionType == 0) {
			in = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
			out = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right);
		} else if (nRotaionType == 1) {
			in = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
			out = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
		} else {
			in = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_in_left);
			out = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right);
		}
	
		final ImageSwitcher imageSwitcher = new ImageSwitcher(mContext);
		// A tap acts on the ad at nFileIdx, the index the last tick chose. The click report goes
		// to a new thread because network calls are not allowed on the main thread.
		imageSwitcher.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(network.IsNetWorkConnected()) {
					List<AdverTiseListBean> adverList = adverInfoBean.getAdverList();	
					if(adverList == null)	return;
					if (adverList.size() > 0) {
						AdverTiseListBean bean = adverList.get(nFileIdx);
						if (bean != null) {
							
							final String straid = bean.getAdid().trim();
							
							new Thread() {
								public void run() {
									SendClickInfoToServer(straid);
								}
							}.start();
							
							// Types "0" and "2" open adurl with ACTION_VIEW, and "1" passes it to
							// MultimediaView as mediaURL; "3" and any unknown type only send the
							// click report.
							if (bean.getAdtype().equals("0")) {
								String strURL = bean.getAdurl();
								strURL = strURL.trim();
								
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(strURL));
								mContext.startActivity(intent);

							} else if (bean.getAdtype().equals("1")) {
								String strURL = bean.getAdurl();
								strURL = strURL.trim();

								Intent intent = new Intent(mContext,
										MultimediaView.class);
								intent.putExtra("mediaURL", strURL);
								mContext.startActivity(intent);

							} else if (bean.getAdtype().equals("2")) {
								String strURL = bean.getAdurl();
								strURL = strURL.trim();

								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(strURL));
								mContext.startActivity(intent);
							} else if (bean.getAdtype().equals("3")) {
							}
						}
					}
				}
			}

		});

		// Each child ImageView fills the switcher and stretches the bitmap to fit on a black
		// background.
		imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			public View makeView() {

				ImageView iv = new ImageView(mContext);
				iv.setAdjustViewBounds(true);
				iv.setBackgroundColor(Color.BLACK);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);

				iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				return iv;
			}
		});

		imageSwitcher.setInAnimation(in);
		imageSwitcher.setOutAnimation(out);

		// The height starts as wrap content; RotaionImage later sets it to the shown bitmap's
		// pixel height.
		LayoutParams tvparams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0);
		imageSwitcher.setLayoutParams(tvparams);

		addView(imageSwitcher);

		r = new Runnable() {

			public void run() {

				Log.i("ADSDK", "Timeout Call");

				// the network runs on a thread of its own, as Android needs; the image is shown back on the main thread
				new Thread() {
					public void run() {
						// Holding the view's lock keeps two overlapping ticks from interleaving a
						// refetch with the change of index.
						synchronized (AdView.this) {
							if (mfinNetWork) {
								SendRequestNoThrerad();
							}

							// With 3 ads and counts 0, 1, 2, 3 the index is 0, 1, 2, 0; an empty
							// list leaves nFileIdx as it was, and RotaionImage still reschedules.
							List<AdverTiseListBean> adverList = adverInfoBean.getAdverList();
							if (adverList != null && adverList.size() > 0)
								nFileIdx = nRotaionCount++ % adverList.size();
							// The index is copied into a final local so the posted Runnable and
							// the report below use the same ad even if a later tick changes
							// nFileIdx.
							final int nIndex = nFileIdx;
							mHandler.post(new Runnable() {
								public void run() {
									if (!isStopped)
										RotaionImage(imageSwitcher, nIndex);
								}
							});
							// The report runs on this worker thread after the display is posted,
							// so it cannot delay the image.
							SendRollingInfoToServer(nIndex);
						}
					}
				}.start();
			}
		};
		mHandler.postDelayed(r, 100);
	}

	/**
	 * Clears the static mark on each ad so SendRollingInfoToServer reports them again; null
	 * entries are skipped.
	 */
	public void SetIsAdListToServer() {
		List<AdverTiseListBean> adverList = adverInfoBean.getAdverList();

		if (adverList == null)
			return;
		if (adverList.size() > 0) {
			for (int i = 0; i < adverList.size(); i++) {
				AdverTiseListBean bean = adverList.get(i);
				if (bean == null)
					continue;
				bean.setBstatic(false);
			}
		}
	}

	/**
	 * True only if a version string has been stored in this app ID's preference file.
	 */
	public boolean existVersionInfo(String appID) {

		String strPreferenceName = PREFERENCE_FILENAME + "_" + appID;

		SharedPreferences settingActivity = mContext.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE);
		if (settingActivity != null) {
			boolean isvercontain = settingActivity.contains(PREFERENCE_STRING_NAME);
			if (isvercontain) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Loads the stored version into m_strVersion; with none stored it sets an empty version and
	 * turns image downloads on.
	 */
	public void DecisionFileSave(String appID) {
		String version = null;

		String strPreferenceName = PREFERENCE_FILENAME + "_" + appID;

		SharedPreferences settingActivity = mContext.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE);
		if (settingActivity != null) {
			boolean isvercontain = settingActivity.contains(PREFERENCE_STRING_NAME);
			if (isvercontain) {
				version = settingActivity.getString(PREFERENCE_STRING_NAME, "");
				m_strVersion = version;
			} else {
				isDownload = true;
				m_strVersion = "";
			}
		}
	}

	public void SetPreference(String strVersion, String appID) {

		String strPreferenceName = PREFERENCE_FILENAME + "_" + appID;

		// An empty version is never stored, so existVersionInfo stays false after such an answer.
		if (strVersion.length() > 0) {
			SharedPreferences settingActivity = mContext.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE);
			if (settingActivity != null) {
				SharedPreferences.Editor prefEditor = settingActivity.edit();
				if (prefEditor != null) {
					prefEditor.putString(PREFERENCE_STRING_NAME, strVersion);
					prefEditor.commit();
				}
			}
		}
	}

	/**
	 * Returns the stored count, or 0 when either argument is empty or the key is absent.
	 */
	public int GetShowPreference(String countKey, String appID) {
		int nIncrese = 0;
		if (countKey.length() > 0 && appID.length() > 0) {

			String strPreferenceName = PREFERENCE_FILENAME + "_" + appID;

			SharedPreferences settingActivity = mContext.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE);
			if (settingActivity != null) {
				boolean iscontain = settingActivity.contains(countKey);
				if (iscontain) {
					nIncrese = settingActivity.getInt(countKey, 0);
				}

			}
		}
		return nIncrese;
	}

	/**
	 * commit() writes synchronously, so a following GetShowPreference reads the new value.
	 */
	public void SetShowPreference(String countKey, String appID, int increse) {
		String strPreferenceName = PREFERENCE_FILENAME + "_" + appID;

		if (countKey.length() > 0) {
			SharedPreferences settingActivity = mContext.getSharedPreferences(strPreferenceName, Context.MODE_PRIVATE);
			if (settingActivity != null) {
				SharedPreferences.Editor prefEditor = settingActivity.edit();
				if (prefEditor != null) {
					prefEditor.putInt(countKey, increse);
					prefEditor.commit();
				}
			}
		}
	}

	/**
	 * Calls delete on each entry of the image directory built from strAppID; nothing happens if
	 * that directory does not exist.
	 */
	public void DeleteImageFile(String appId) {
		String dir = mContext.getFilesDir() + MEZZO_DIRECTORY + strAppID + MEZZO_IMAGE;
		File appdir = new File(dir);

		if (appdir.isDirectory()) {
			String fileList[] = appdir.list();
			if (fileList.length > 0) {
				for (int i = 0; i < fileList.length; i++) {
					File delFile = new File(dir, fileList[i]);
					delFile.delete();
				}
			}
		}
	}

	public int GetPresentImageStatus() {

		return nFileIdx;
	}

	public boolean getDownloadFlag() {

		return isDownload;
	}
	

	/**
	 * These setters are called by AdListHandler.endElement to copy header values into the
	 * published bean as they are parsed.
	 */
	public void AddBeanCmd(String cmd) {
		adverInfoBean.setCmd(cmd);
	}

	public void AddBeanResultCode(String resultCode) {
		adverInfoBean.setResultCode(resultCode);
	}

	public void AddBeanVersion(String version) {
		adverInfoBean.setVersion(version);
	}

	public void AddBeanResultMessage(String resultMessage) {
		adverInfoBean.setResultMessage(resultMessage);
	}

	public void AddBeanTransaction(String transaction) {
		adverInfoBean.setTransacion(transaction);
	}

	public void AddBeanTotalCount(String totalCount) {
		adverInfoBean.setTotalCount(totalCount);
	}

	public void AddBeanExposeType(String exposeType) {
		adverInfoBean.setExposetype(exposeType);
	}

	public void AddBeanRotationTime(String rotationTime) {
		adverInfoBean.setRotationTime(rotationTime);
	}

	/**
	 * Appends to the working list; the ad is visible to rotation only once it is the list
	 * adverInfoBean holds.
	 */
	public void AddBeanList(String adid, String adtv, String adurl, String adtype, String adfile, String adult) {

		AdverTiseListBean adverListBean = new AdverTiseListBean();
		adverListBean.setAdid(adid);
		adverListBean.setActv(adtv);
		adverListBean.setAdurl(adurl);
		adverListBean.setAdtype(adtype);
		adverListBean.setFilename(adfile);
		adverListBean.setAdult(adult);

		adverList.add(adverListBean);
	}

	/**
	 * Called from endDocument: publishes the working list and records its size.
	 */
	public void EndOperator() {
		EndList();
		isRequestComplete = true;
		List<AdverTiseListBean> adverList = adverInfoBean.getAdverList();
		if (adverList != null) {
			m_nadTotalCount = adverList.size();
		} else {
			m_nadTotalCount = 0;
		}
	}

	/**
	 * The bean keeps the same list object as adverList, so it stays shared until the next
	 * startDocument swaps adverList.
	 */
	public void EndList() {
		adverInfoBean.setAdverList(adverList);
	}

	/**
	 * Opens the URL a second time, so the cached file holds a fresh response, not the bytes just
	 * parsed. The whole body is read into memory first, so a failed download throws before the old
	 * mezzo.xml is deleted.
	 */
	public void XmlFileSave(URL text) {

		try {

			URLConnection connection = text.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);

			InputStream isText = connection.getInputStream();

			BufferedInputStream in = new BufferedInputStream(isText, IO_BUFFER_SIZE);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			final BufferedOutputStream out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, out);
			in.close();
			out.flush();

			final byte[] data = dataStream.toByteArray();

			File fileDir = mContext.getFilesDir();
			String dir = fileDir.getCanonicalPath() + MEZZO_DIRECTORY + strAppID + MEZZO_FILE;
			File appdir = new File(dir);
			appdir.mkdirs();

			String fileName = "mezzo.xml";
			File adFile = new File(appdir, fileName);

			if (adFile.isFile()) {
				adFile.delete();
			}

			adFile.createNewFile();

			FileOutputStream fileStream = new FileOutputStream(adFile.getAbsolutePath());
			fileStream.write(data);
			fileStream.close();

		} catch (Exception e) {

			Log.e("Net", "Failed to XmlFileSave", e);

		}
	}

	/**
	 * Downloads an ad image into the app's image directory under the name the XML gave. The bytes
	 * are fully read before the name is checked or the file is created.
	 */
	public void ImageFileSave(String fileUrl, String fileName) {

		try {

			URL adURL = new URL(fileUrl);
			URLConnection connection = adURL.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);

			InputStream isText = connection.getInputStream();
			BufferedInputStream in = new BufferedInputStream(isText, IO_BUFFER_SIZE);
			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			final BufferedOutputStream out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
			copy(in, out);
			in.close();
			out.flush();

			final byte[] data = dataStream.toByteArray();

			String s = fileName.trim();

			File fileDir = mContext.getFilesDir();
			String dir = fileDir.getCanonicalPath() + MEZZO_DIRECTORY + strAppID + MEZZO_IMAGE;

			File appdir = new File(dir);
			appdir.mkdirs();

			// A name that resolves outside the image directory, such as "../xml/mezzo.xml", is
			// rejected; the exception is logged below and nothing is written.
			File adFile = resolveInside(appdir, s);
			if (adFile == null) {
				throw new IOException("Invalid file name: " + s);
			}

			Log.i("ADSDK", "-------> FileURL=" + fileUrl + "FileName=" + s);

			// An existing file with this name is kept as is, and the bytes just downloaded are
			// discarded.
			if (!adFile.isFile()) {
				adFile.createNewFile();
				FileOutputStream fileStream = new FileOutputStream(adFile.getAbsolutePath());
				fileStream.write(data);
				fileStream.close();

			}

		} catch (Exception e) {
			Log.e("Net", "Failed to grab image", e);
		}
	}

	/**
	 * Runs on the main thread: shows the ad at nIndex from its cached image file and posts the
	 * next tick. A missing or undecodable file leaves the previous image on screen.
	 */
	public void RotaionImage(ImageSwitcher imageSwitcher, int nIndex) {

		List<AdverTiseListBean> adverList = adverInfoBean.getAdverList();
		if (adverList != null && adverList.size() > 0) {

			AdverTiseListBean bean = adverList.get(nIndex);
			if (bean != null) {
				String stradfile = bean.getFilename();
				stradfile = stradfile.trim();

				try {
					File fileDir = mContext.getFilesDir();
					String imageDir = fileDir.getCanonicalPath() + MEZZO_DIRECTORY + strAppID + MEZZO_IMAGE;
					File imageFile = resolveInside(new File(imageDir), stradfile);
					if (imageFile == null) {
						throw new IOException("Invalid file name: " + stradfile);
					}

					FileInputStream fileinputStream = new FileInputStream(imageFile);
					Bitmap bitmap = BitmapFactory.decodeStream(fileinputStream);

					if (bitmap != null) {
						Drawable image = new BitmapDrawable(bitmap);
						// The switcher's height follows the bitmap's pixel height, so ads of
						// different sizes resize the banner.
						LayoutParams tvparams = new LayoutParams(LayoutParams.FILL_PARENT, bitmap.getHeight(), 0);
						imageSwitcher.setLayoutParams(tvparams);
						imageSwitcher.setImageDrawable(image);
					}
	

					fileinputStream.close();
				} catch (Exception e) {
					Log.e("Net", "Fail OpenFileinput", e);
				}
			}

		}

		// rotatetime is in seconds: "5" gives 5000 ms, "0" is treated as 10 seconds, and null or
		// empty gives 10000 ms; parseInt needs a whole number.
		String strRTime = adverInfoBean.getRotationTime();

		if (strRTime == null || strRTime.length() == 0)
			nRotaionTime = 10000;
		else {

			if (strRTime.equalsIgnoreCase("0"))
				strRTime = "10";
			nRotaionTime = Integer.parseInt(strRTime);
			nRotaionTime = nRotaionTime * 1000;
		}
		// Removing before posting keeps a single tick pending even when StartService has already
		// queued one.
		mHandler.removeCallbacks(r);
		mHandler.postDelayed(r, nRotaionTime);
	}


	/**
	 * Returns the canonical file for name under base, or null if it does not lie strictly inside
	 * base.
	 */
	private static File resolveInside(File base, String name) throws IOException {
		File canonicalBase = base.getCanonicalFile();
		File target = new File(canonicalBase, name).getCanonicalFile();
		// The added separator rejects both base itself (name ".") and sibling paths that only
		// share a prefix, such as a directory named "image2" next to "image".
		if (!target.getPath().startsWith(canonicalBase.getPath() + File.separator)) {
			return null;
		}
		return target;
	}

	/**
	 * Copies until read returns -1, writing only the bytes each read filled; neither stream is
	 * closed here.
	 */
	private static void copy(final InputStream in, final OutputStream out) throws IOException {
		final byte[] b = new byte[IO_BUFFER_SIZE];
		for (int read; (read = in.read(b)) != -1;) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Parses the cached mezzo.xml into the ad list; I/O or parse errors are logged and the list
	 * keeps whatever it held.
	 */
	public void SetListReadToLocalXmlFile() {
		try {

			File fileDir = mContext.getFilesDir();
			String dir = fileDir.getCanonicalPath() + MEZZO_DIRECTORY + strAppID + MEZZO_FILE;
			File adFile = new File(dir, "mezzo.xml");
			FileInputStream fileinputStream = new FileInputStream(adFile);
			InputSource is = new InputSource(fileinputStream);
			is.setEncoding("UTF-8");

			SAXParserFactory parserModel = SAXParserFactory.newInstance();
			parserModel.setNamespaceAware(true);
			SAXParser concreteParser = parserModel.newSAXParser();

			XMLReader myReader = concreteParser.getXMLReader();
			AdListHandler handler = new AdListHandler(this);
			// File mode stops the handler from downloading images, since the cached list refers to
			// images already on disk.
			handler.SetXMLFileMode(true);
			myReader.setContentHandler(handler);
			myReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			myReader.parse(is);

			fileinputStream.close();
			isRequestComplete = true;
		} catch (Exception e) {
			Log.e("Net", "Fail XML Parse", e);
		}
	}

	/**
	 * Fetches and parses the ad list on the calling thread, which must not be the main thread; the
	 * tick calls it while holding the view's lock.
	 */
	public void SendRequestNoThrerad() {
		try {
			String serial = GetDeviceSerialNumber();
			String osversion = GetDeviceOSVersion();
			String adWndID = GetCetiID();
			String appid = GetAppID();
			appid = appid.replaceAll("_", "/");

			// For app ID "a_b" and publisher ID "X" the path is "/a/bX?os=...&device=...", since
			// the "_" is turned back into "/".
			String strParam = "/" + appid + adWndID + "?os=" + osversion + "&device=" + serial;
			URL text = new URL(URL_TAG + strParam);


			SAXParserFactory parserModel = SAXParserFactory.newInstance();
			parserModel.setNamespaceAware(true);
			SAXParser concreteParser = parserModel.newSAXParser();

			XMLReader myReader = concreteParser.getXMLReader();
			AdListHandler handler = new AdListHandler(this);
			myReader.setContentHandler(handler);
			myReader.setEntityResolver(NO_EXTERNAL_ENTITIES);

			URLConnection connection = text.openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);

			InputStream isText = connection.getInputStream();
			InputSource is = new InputSource(isText);
			is.setEncoding("UTF-8");

			myReader.parse(is);
			isText.close();
			// Reached only after a successful parse, so a failed request or parse keeps the
			// previous cached XML.
			XmlFileSave(text);

		} catch (Exception e) {
			Log.e("Net", "Fail OpenFileinput", e);
		}
	}

	/**
	 * Same request as SendRequestNoThrerad but on a new thread, without the lock the tick holds.
	 */
	public void SendRequest() {
		new Thread() {
			public void run() {

				try {
					String serial = GetDeviceSerialNumber();
					String osversion = GetDeviceOSVersion();
					String adWndID = GetCetiID();
					String appid = GetAppID();
					appid = appid.replaceAll("_", "/");

					String strParam = "/" + appid + adWndID + "?os=" + osversion + "&device=" + serial;
					URL text = new URL(URL_TAG + strParam);


					SAXParserFactory parserModel = SAXParserFactory.newInstance();
					parserModel.setNamespaceAware(true);
					SAXParser concreteParser = parserModel.newSAXParser();

					XMLReader myReader = concreteParser.getXMLReader();
					AdListHandler handler = new AdListHandler(AdView.this);
					myReader.setContentHandler(handler);
					myReader.setEntityResolver(NO_EXTERNAL_ENTITIES);

					URLConnection connection = text.openConnection();
					connection.setConnectTimeout(3000);
					connection.setReadTimeout(3000);

					InputStream isText = connection.getInputStream();
					InputSource is = new InputSource(isText);
					is.setEncoding("UTF-8");

					myReader.parse(is);
					isText.close();
					XmlFileSave(text);

				} catch (Exception e) {
					Log.e("Net", "Fail OpenFileinput", e);
				}

			}
		}.start();

	}


	/**
	 * Width and height in pixels of the default display; the width picks the image-size suffix.
	 */
	public void GetDisplayInfo() {
		Display defaultDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		m_displayWith = defaultDisplay.getWidth();
		m_displayHeight = defaultDisplay.getHeight();
	}

	public int GetDisplayWidth() {
		return m_displayWith;
	}

	public int GetDisplayHeight() {
		return m_displayHeight;
	}

	/**
	 * Widths 240, 320 and 480 map to "_0", "_1" and "_2"; any other width uses "_1".
	 */
	public String GetDisplayImageSize() {
		String strIndex = "";

		int nWith = GetDisplayWidth();
		switch (nWith) {
		case 240:
			strIndex = "_0";
			break;
		case 320:
			strIndex = "_1";
			break;
		case 480:
			strIndex = "_2";
			break;
		default:
			strIndex = "_1";
			break;
		}

		return strIndex;
	}

	public void GetDeviceInfo() {

		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		m_strDeviceID = telephonyManager.getDeviceId();

		String strVersion = Build.VERSION.RELEASE;
		// Keeps at most three characters, so a release string like "4.0.3" becomes "4.0".
		if (strVersion.length() > 3) {
			strVersion = strVersion.substring(0, 3);
		}

		// With release "4.0.3" on a 480-pixel-wide display the result is "A4.0_2".
		m_strOsversion = "A" + strVersion + GetDisplayImageSize();
	}

	/**
	 * Requests GPS updates at most every 1000 ms and for moves of at least 1 metre; StopService
	 * removes them.
	 */
	public void GetDeviceLocation() {
		lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				1000,
				1,
				mListener);
	}

	LocationListener mListener = new LocationListener() {
		public void onLocationChanged(Location location) {

			// %f formats with six decimals; the checks fall back to the default coordinates.
			m_strlatitude = String.format("%f", location.getLatitude());
			if (m_strlatitude == "") {
				m_strlatitude = "123.82";
			} else if (m_strlatitude == null) {
				m_strlatitude = "123.82";
			}

			m_strlongitude = String.format("%f", location.getLongitude());
			if (m_strlongitude == "") {
				m_strlongitude = "3.0";
			} else if (m_strlongitude == null) {
				m_strlongitude = "3.0";
			}

		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Holds the TelephonyManager device ID read in GetDeviceInfo, and null before that call.
	 */
	public String GetDeviceSerialNumber() {

		return m_strDeviceID;
	}

	public String GetDeviceOSVersion() {
		return m_strOsversion;
	}

	/**
	 * Joined as latitude "/" longitude, for example "123.82/3.0" before any GPS fix.
	 */
	public String GetDeviceLocationInfo() {

		return m_strlatitude + "/" + m_strlongitude;
	}

	/**
	 * Builds yyyyMMddHHmmss from the local calendar, each part padded to at least two digits.
	 */
	public String GetDevicePresentTime() {

		DecimalFormat decimalFormat = new DecimalFormat("00");

		Calendar rightNow = Calendar.getInstance();
		int year = rightNow.get(Calendar.YEAR);
		// Calendar months start at 0, so 1 is added; the month field 2 gives "03".
		int month = rightNow.get(Calendar.MONTH) + 1;
		int date = rightNow.get(Calendar.DATE);
		int hour = rightNow.get(Calendar.HOUR_OF_DAY);
		int minitute = rightNow.get(Calendar.MINUTE);
		int secound = rightNow.get(Calendar.SECOND);

		return decimalFormat.format(year) + decimalFormat.format(month) + decimalFormat.format(date) + decimalFormat.format(hour) + decimalFormat.format(minitute) + decimalFormat.format(secound);
	}

	/**
	 * Cancels the pending tick and stops GPS updates; a worker already running may still fetch and
	 * report, but its post sees isStopped and draws nothing.
	 */
	public void StopService() {
		if (mHandler != null) {
			mHandler.removeCallbacks(r);
			isStopped = true;

			if (m_strGPS.length() > 0) {
				if (m_strGPS.equalsIgnoreCase("1")) {
					lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
					lm.removeUpdates(mListener);
				}
			}
		}
	}

	/**
	 * Resumes rotation: the next tick runs after 100 ms, and GPS updates start again when enabled.
	 */
	public void StartService() {
		if (mHandler != null) {
			isStopped = false;
			mHandler.removeCallbacks(r);
			mHandler.postDelayed(r, 100);

			if (m_strGPS.length() > 0) {
				if (m_strGPS.equalsIgnoreCase("1")) {
					GetDeviceLocation();
				}
			}
		}
	}

	/**
	 * SAX handler that collects the text of known elements into buffers and passes each finished
	 * value or ad record back to the AdView.
	 */
	class AdListHandler extends DefaultHandler {
		private boolean hascmd = false;
		private boolean hasrecode = false;
		private boolean hasversion = false;
		private boolean hasremessage = false;
		private boolean hastrans = false;
		private boolean hastotalcnt = false;
		private boolean hasexposetype = false;

		private boolean hasadid = false;
		private boolean hasadctv = false;
		private boolean hasadurl = false;
		private boolean hasadtype = false;
		private boolean hasadfile = false;
		/**
		 * True when parsing the cached file, so records are added without downloading their
		 * images.
		 */
		private boolean isFileXml = false;
		private boolean hasrotationtime = false;
		private boolean hasadult = false;

		/**
		 * Each buffer is cleared when its element starts and read when an element ends; a record
		 * without one of the child elements keeps the value from the previous record.
		 */
		private StringBuffer cmd = new StringBuffer();
		private StringBuffer recode = new StringBuffer();
		private StringBuffer version = new StringBuffer();
		private StringBuffer remessage = new StringBuffer();
		private StringBuffer trans = new StringBuffer();
		private StringBuffer totalcnt = new StringBuffer();
		private StringBuffer exposetype = new StringBuffer();

		private StringBuffer adid = new StringBuffer();
		private StringBuffer adctv = new StringBuffer();
		private StringBuffer adurl = new StringBuffer();
		private StringBuffer adtype = new StringBuffer();
		private StringBuffer adfile = new StringBuffer();
		private StringBuffer adult = new StringBuffer();

		private StringBuffer rotationTime = new StringBuffer();

		private AdView adView = null;
		public AdListHandler(AdView adView) {
			this.adView = adView;
		}

		public void SetXMLFileMode(boolean isFileXml) {
			this.isFileXml = isFileXml;
		}

		/**
		 * Matches on localName, which carries the element name because the factory is
		 * namespace-aware.
		 */
		public void startElement(String uri, String localName, String qName, Attributes atts) {

			if (localName.equals("cmd")) {
				hascmd = true;
				cmd.delete(0, cmd.length());
			}
			if (localName.equals("resultCode")) {
				hasrecode = true;
				recode.delete(0, recode.length());

			}
			if (localName.equals("version")) {
				hasversion = true;
				version.delete(0, version.length());

			}
			if (localName.equals("resultMessage")) {
				hasremessage = true;
				remessage.delete(0, remessage.length());

			}
			if (localName.equals("transaction")) {
				hastrans = true;
				trans.delete(0, trans.length());

			}
			if (localName.equals("totalCount")) {
				hastotalcnt = true;
				totalcnt.delete(0, totalcnt.length());

			}
			if (localName.equals("exposetype")) {
				hasexposetype = true;
				exposetype.delete(0, exposetype.length());

			}

			if (localName.equals("adid")) {
				hasadid = true;
				adid.delete(0, adid.length());

			}
			if (localName.equals("adctv")) {
				hasadctv = true;
				adctv.delete(0, adctv.length());

			}
			if (localName.equals("adurl")) {
				hasadurl = true;
				adurl.delete(0, adurl.length());

			}
			if (localName.equals("adtype")) {
				hasadtype = true;
				adtype.delete(0, adtype.length());

			}
			if (localName.equals("filename")) {
				hasadfile = true;
				adfile.delete(0, adfile.length());

			}
			if (localName.equals("rotatetime")) {
				hasrotationtime = true;
				rotationTime.delete(0, rotationTime.length());

			}
			if (localName.equals("adult")) {
				hasadult = true;
				adult.delete(0, adult.length());

			}
		}

		public void endElement(String uri, String localName, String qName) {
			// an element's text may come in several characters() calls: it is taken until its end
			hascmd = hasrecode = hasversion = hasremessage = hastrans = hastotalcnt = hasexposetype = false;
			hasadid = hasadctv = hasadurl = hasadtype = hasadfile = hasrotationtime = hasadult = false;
			// Online parses save the record's image before adding it, and only while the version
			// check allows downloads; adctv is the image URL and filename the name to store it
			// under.
			if (localName.equals("adrecord")) {

				if (!isFileXml) {

					if (adView.getDownloadFlag()) {
						adView.ImageFileSave(adctv.toString(), adfile.toString());
					}
				}
				adView.AddBeanList(adid.toString(), adctv.toString(), adurl.toString(), adtype.toString(), adfile.toString(), adult.toString());
			} else if (localName.equals("cmd")) {
				adView.AddBeanCmd(cmd.toString());
			} else if (localName.equals("resultCode")) {
				adView.AddBeanResultCode(recode.toString());
			} else if (localName.equals("version")) {
				adView.AddBeanVersion(version.toString());
			} else if (localName.equals("resultMessage")) {
				adView.AddBeanResultMessage(remessage.toString());
			} else if (localName.equals("transaction")) {
				adView.AddBeanTransaction(trans.toString());
			} else if (localName.equals("totalCount")) {
				adView.AddBeanTotalCount(totalcnt.toString());
			} else if (localName.equals("exposetype")) {
				adView.AddBeanExposeType(exposetype.toString());
			} else if (localName.equals("rotatetime")) {
				adView.AddBeanRotationTime(rotationTime.toString());
			}
		}

		/**
		 * Only the first set flag, in this order, receives the text; endElement clears all flags,
		 * so text between elements is dropped.
		 */
		public void characters(char[] chars, int start, int leng) {

			if (hascmd) {
				cmd.append(chars, start, leng);
			} else if (hasrecode) {
				recode.append(chars, start, leng);
			} else if (hasversion) {
				version.append(chars, start, leng);
			} else if (hasremessage) {
				remessage.append(chars, start, leng);
			} else if (hastrans) {
				trans.append(chars, start, leng);
			} else if (hastotalcnt) {
				totalcnt.append(chars, start, leng);
			} else if (hasexposetype) {
				exposetype.append(chars, start, leng);
			} else if (hasadid) {
				adid.append(chars, start, leng);
			} else if (hasadctv) {
				adctv.append(chars, start, leng);
			} else if (hasadurl) {
				adurl.append(chars, start, leng);
			} else if (hasadtype) {
				adtype.append(chars, start, leng);
			} else if (hasadfile) {
				adfile.append(chars, start, leng);
			} else if (hasrotationtime) {
				rotationTime.append(chars, start, leng);
			} else if (hasadult) {
				adult.append(chars, start, leng);
			}
		}

		/**
		 * Each parse starts from an empty working list; the previously published list stays on
		 * screen until endDocument replaces it.
		 */
		public void startDocument() {
			adView.adverList = new ArrayList<AdverTiseListBean>();
		}

		/**
		 * Publishes the parsed list into adverInfoBean through EndOperator.
		 */
		public void endDocument() {
			adView.EndOperator();
		}
	}
}
