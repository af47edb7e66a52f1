/*
 * Runs one push-to-talk channel screen: it shows the channel's members on a map and in a list,
 * keeps a shared photo grid, and carries voice between this phone and the server. Server replies,
 * timers and local signals all arrive as messages on mhandle, which updates the UI and the shared
 * flags recordState, isKeyUp and isRecord. Three background runnables use those flags: readThread
 * records and sends audio, decodeThread plays received audio, and photoShareThread fetches
 * thumbnails one at a time. onResume posts NETWORK_CONNECT, the session reply then sets up audio,
 * UDP and the threads, and onPause or onStop stop them and close everything.
 */
package com.mirevio.android.ptt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.mirevio.android.custom.ImageOnlyButton;
import com.mirevio.android.custom.MiniMap;
import com.mirevio.android.ptt.data.FriendInfo;
import com.mirevio.android.ptt.data.PhotoInfo;
import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.data.UserInfo;
import com.mirevio.android.ptt.data.VoiceCompressData;
import com.mirevio.android.ptt.define.DefineActivity;
import com.mirevio.android.ptt.define.DefinePacket;
import com.mirevio.android.ptt.define.DefineSocket;
import com.mirevio.android.ptt.net.PhotoUploadSocket;
import com.mirevio.android.ptt.net.TCPSocket;
import com.mirevio.android.ptt.net.UDPSocket;
import com.mirevio.android.ptt.net.sax.helper.ChannelInfoHandler;
import com.mirevio.android.ptt.net.sax.helper.FriendQueryHandler;
import com.mirevio.android.ptt.net.sax.helper.GeoCodeQueryHandler;
import com.mirevio.android.ptt.net.sax.helper.InviteMessage;
import com.mirevio.android.ptt.net.sax.helper.KeyQueryHandler;
import com.mirevio.android.ptt.net.sax.helper.MainHandler;
import com.mirevio.android.ptt.net.sax.helper.PhotoQueryHandler;
import com.mirevio.android.ptt.net.sax.helper.PhotoShareHandler;
import com.mirevio.android.ptt.net.sax.helper.ProFileQueryHandler;
import com.mirevio.android.ptt.net.send.CmChannelOut;
import com.mirevio.android.ptt.net.send.CmForcedExit;
import com.mirevio.android.ptt.net.send.CmFriendInvite;
import com.mirevio.android.ptt.net.send.CmFriendQuery;
import com.mirevio.android.ptt.net.send.CmKeyQuery;
import com.mirevio.android.ptt.net.send.CmPhotoQuery;
import com.mirevio.android.ptt.net.send.CmProFileQuery;
import com.mirevio.android.ptt.net.send.CmRecordEnd;
import com.mirevio.android.ptt.net.send.CmUserInfoUpdate;
import com.mirevio.android.ptt.sql.FriendExecSql;
import com.mirevio.android.ptt.util.DataUtil;
import com.mirevio.android.ptt.util.EffectSoundManager;
import com.mirevio.android.ptt.util.MyLocation;
import com.mirevio.android.ptt.util.RtpPacket;
import com.mirevio.codecs.IWECelp;
import com.mirevio.image.header.format.ImageHeaderParser;
import com.dorretec.android.view.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity for one channel that acts as its own click and touch listener, so onClick and onTouch
 * dispatch on view ids, including the fixed ids given to rows built at run time.
 */
public class Channel extends MapActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	private final String TAG = "Channel";
	/**
	 * Capture and playback run at 8000 Hz mono 16-bit; at this rate a 160-sample codec frame is 20
	 * ms and 800 samples are 100 ms.
	 */
	private final int SAMPLEPERSEC = 8000;
	private static final int BEEP_VOLUME  = 100;
	/**
	 * Values compared with selTabIndex; photoShareThread only sends thumbnail queries while it
	 * equals TAB_PHOTO, and PHOTO_ALARM stops blinking once it does.
	 */
	private final int TAB_MAP = 101;
	private final int TAB_USER = 102;
	private final int TAB_PHOTO = 103;
	private int selTabIndex = TAB_MAP;
	/**
	 * Current members, replaced from ChannelInfo replies, the saved state or the USERLIST extra,
	 * and passed to updateChannelInfo to rebuild the map markers and both lists.
	 */
	private ArrayList<UserInfo> userList = new ArrayList<UserInfo>();
	
	private RelativeLayout rlTalkCount = null;
	private TextView tvTalkCount = null;
	private TextView tvTitle = null;
	private RelativeLayout rlUserList = null;
	private LinearLayout llUserList = null;
	private RelativeLayout btnMap = null;
	private RelativeLayout btnUser = null;
	private RelativeLayout btnPhoto = null;
	private RelativeLayout rlMapview = null;
	private ImageView ivMap = null;
	private ImageView ivUser = null;
	private ImageView ivPhoto = null;
	private TextView tvMap = null;
	private TextView tvUser = null;
	private TextView tvPhoto = null;
	private ImageView btnRecord = null;
	private MapView  mapView = null;
	private MiniMap minimap = null;
	
	private RelativeLayout rlPhotoList = null;
	private GridView gvPhotoList = null;
	private PhotoListAdapter photoListAdapter = null;
	/**
	 * Index 0 is always the 'Upload' tile built in onCreate, so the photo tab counter shows
	 * size()-1; one shared photo gives "(1)".
	 */
	private ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
	
	private String chNum = "";
	private String title = "";
	/**
	 * From the CREATE extra; when true, the session reply sends a user info update at once.
	 */
	private boolean create = false;
	private int recordState = 0;				//0: another user is talking, 1: ready, 2: recording
	/**
	 * Start of the current talk turn in ms. The first PLAY_ENCORD_TIMER tick sets it, and it is
	 * reset to 0 when a turn ends, so 0 means no turn is being timed.
	 */
	private long startTime = 0;
	private MyLocation myLocation = null;
	private List<Overlay> mapOverlays = null;
    private Drawable myDrawable = null;
    private Drawable userDrawable = null;
    
    private UDPSocket uSocket = null;
    private AudioRecord audioRecord;
	private AudioTrack aTrack;
	private int bufferSizeBytes;
	private int nSamplesRead;
	private ToneGenerator mToneGenerator;
	private short[] pcmBuffer = null;
	/**
	 * Holds the length-prefixed codec frames from one AudioRecord read before they are cut into
	 * 220-byte RTP payloads.
	 */
	private byte[] encoded = new byte[DefineSocket.ENCORD_AUDIO_SEND_BUFFER_LEN];
	/**
	 * Folder where the photo detail save button writes full-size photos, each named by the current
	 * time in ms.
	 */
	public static final String PROP_FILE_PATH = "/sdcard/playtalk/";
	private PowerManager.WakeLock wakeLock = null;
    
	private EffectSoundManager effectSnd = null;
	private LinearLayout llMapUserList = null;
	private ScrollView svMapUserList = null;
	private TCPSocket tcpSocket = null;
	/**
	 * Second TCP connection, on the private port. Key queries and record-end notices go over it,
	 * and UDPSocket is given it in the session reply; all other commands use tcpSocket.
	 */
	private TCPSocket tcpPrivateSocket = null;
	
	/**
	 * Holds the channel moderator (getModeratorId), not the member currently talking. It colours
	 * that member's nick blue, and the kick button is shown only when it equals this phone.
	 */
	private String masterId = "";
	/**
	 * True between onResume and onPause/onStop; NETWORK_ERROR and NETWORK_SESSION_OUT show dialogs
	 * only while it is set.
	 */
	private boolean isNetError = false;
	
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate; both sides must use
	 * the same strings.
	 */
	private final String SAVE_ID_STATIC_SESSIONID = "STATIC-SESSIONID";
	private final String SAVE_ID_STATIC_PHONE = "STATIC-PHONE";
	private final String SAVE_ID_STATIC_NICK = "STATIC-NICK";
	private final String SAVE_ID_STATIC_PWD = "STATIC-PWD";
	private final String SAVE_ID_STATIC_LATITUDE = "STATIC-LATITUDE";
	private final String SAVE_ID_STATIC_LONGITUDE = "STATIC-LONGITUDE";
	
	private final String SAVE_ID_CH_NUM = "CH-NUM";
	private final String SAVE_ID_CH_TITLE = "CH-TITLE";
	private final String SAVE_ID_ISCREATE = "ISCREATE";
	private final String SAVE_ID_USER_LIST = "USER_LIST";
	private final String SAVE_ID_MASTERID = "MASTERID";
	
	/**
	 * Photo id from the last profile reply; it is fetched as PKT_PROFILE_PHOTO_QUERY while the
	 * user tab is open.
	 */
	String selPhotoId = "";
    /**
     * Set when a key query is sent and cleared by a refusing reply or the end of recording; while
     * it is set, pressing the talk button only vibrates.
     */
    boolean isKeyQueryResult = false;
	int isKeyUp = 2;			//0: key pressed, 1: key released, 2: idle
	byte[] decodeBuffer = new byte[16*1024];
	
	private Vibrator vibrator;
	
	/**
	 * The highlighted user-list row. Its tag is the UserInfo whose profile the panel shows, and
	 * null means no member is selected.
	 */
	private RelativeLayout selRlView;
	private ImageOnlyButton btnInvitation;
	
	private ImageView ivProfilePhoto = null;
	private TextView tvProfileSex = null;
	private TextView tvProfileAge = null;
	private ImageOnlyButton addFriend = null;
	private ImageOnlyButton kickFriend = null;
	private ImageOnlyButton messageFriend = null;
	
	/**
	 * Set once a gallery image has been loaded into ivSelPhoto; the upload button does nothing
	 * until then.
	 */
	private boolean isSelPhoto;
	private ImageOnlyButton btnPhotoCancel;
	private ImageOnlyButton btnPhotoLoad;
	private ImageOnlyButton btnPhotoGraphing;
	private RelativeLayout rlPhotoMenu;
	Bitmap bm;
	private Gallery gallery;
	private ImageView ivSelPhoto;
	private RelativeLayout rlPhotoDetail;
	private ImageView ivPhotoDetail;
	private ImageOnlyButton btnPhotoDetailSave;
	
	/**
	 * Local friend table; init runs in onResume and close runs in onPause, onStop and onDestroy.
	 */
	private FriendExecSql fExecSql;
	
	/**
	 * Loads the gallery image whose file path is the tile's tag into the preview. The header
	 * parser gives the width without a full decode, and width/400, clamped to 1..8, becomes
	 * inSampleSize. A result still wider than 400 is scaled down to 400 wide, keeping the aspect
	 * ratio. Files the parser cannot handle (null instance) are ignored, and any exception is
	 * logged.
	 */
	AdapterView.OnItemClickListener galleryOnItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				String path = (String) view.getTag();
				File f = new File(path);
				ImageHeaderParser parser = ImageHeaderParser.createInstance(f.getAbsolutePath());
				if( parser != null ) {
					parser.process( f.getAbsolutePath() );
					int w = parser.getWidth();
					// Example: a width of 1000 gives sampleSize 2; if that decodes 500 wide, the
					// ratio 0.8 below brings it to 400.
					int sampleSize = w / 400;
					BitmapFactory.Options options = new BitmapFactory.Options();
					if( sampleSize < 1 ) {
						options.inSampleSize = 1;
					}  else if( sampleSize < 8 ) {
						options.inSampleSize = sampleSize;
					} else {
						options.inSampleSize = 8;
					}
					// decodeBuffer is a shared 16 KB decode buffer, used only on the UI thread.
					options.inTempStorage = decodeBuffer;
					bm = BitmapFactory.decodeFile(path, options);	
					int width = bm.getWidth();
					int height = bm.getHeight();
					// The int casts truncate, so a 500x375 bitmap becomes 400x300.
					if( width > 400 ) {
						double ratio = 400/ (double) width;
						width = (int)(width*ratio);
						height = (int)(height*ratio);
					}
					bm = Bitmap.createScaledBitmap(bm, width, height, true);
					ivSelPhoto.setBackgroundDrawable(new BitmapDrawable(bm));	
					isSelPhoto = true;
				}				
			} catch( Exception e ) {
				Log.e(TAG, e.toString(), e );
			}
		}
	};
	
	/**
	 * Handles grid taps. The tile whose nick is 'Upload' opens the photo menu. Any other tile asks
	 * for the full photo with size '0', and the reply (isFull 'true') opens the detail view.
	 */
	AdapterView.OnItemClickListener gridOnItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PhotoInfo pInfo = (PhotoInfo) view.getTag();
			if( pInfo.getNick().equalsIgnoreCase("Upload") ) {
				rlPhotoMenu.setVisibility(View.VISIBLE);
			} else {
				showProgressDialog(R.string.progress_photo_query);
				sendCmPhotoQuery(DefinePacket.PKT_PHOTO_QUERY, pInfo.getId(), "0", "0" );
			}
		}
	};
	
	/**
	 * A single buffer reused by every sendRtpPacket call, which is why that method is
	 * synchronized.
	 */
	private byte[] rtpSendBuffer = new byte[DefineSocket.ENCORD_AUDIO_SEND_BUFFER_LEN];
	/**
	 * audioWriteCount counts packets written to aTrack, and audioPlayCount counts 100 ms playback
	 * notifications. When plays catch up with writes, endCheckTime marks the moment, and
	 * decodeThread pauses the track 150 ms later if nothing new is queued.
	 */
	int audioWriteCount = 0;
	int audioPlayCount = 0;
	long endCheckTime = 0;
	
	/**
	 * Time the last recording ended; onTouch refuses a new key query for 1000 ms after it.
	 */
	private long keyQueryDelayTime = 0;
	/**
	 * Copies of sent voice payloads, indexed by RTP sequence number, so PKT_RTP_QUERY can resend
	 * one. initAudioRecord adds 100 entries each time it runs, and sendRtpPacket needs an entry at
	 * the sequence number it sends.
	 */
	private ArrayList<VoiceCompressData> beforeSendVoice = new ArrayList<VoiceCompressData>();
	
	/**
	 * Keeps readThread looping; onPause/onStop clear it and then notify, so a waiting thread wakes
	 * and exits.
	 */
	private boolean isAlive = false;
	private byte[] tempBuf = new byte[DefineSocket.ENCORD_AUDIO_SEND_BUFFER_LEN];
	private byte[] tempMinBuf  =new byte[DefineSocket.ENCORD_AUDIO_SEND_MIN_BUFFER_LEN];
	/**
	 * Set by PLAY_ENCORD_AUDIO under readThread's lock and cleared by the talk timer; the inner
	 * loop records for as long as it stays true.
	 */
	private boolean isRecord = false;
	
	/**
	 * Recording worker. It waits on its own monitor until isRecord is set and recreates the
	 * AudioRecord if needed. It then reads PCM, encodes 160-sample frames and sends them as
	 * 220-byte RTP payloads until isRecord clears. The finally block ends the turn: it stops
	 * capture, beeps, sends record-end and stamps keyQueryDelayTime.
	 */
	private Runnable readThread = new Runnable()  {
		public void run(){
			while (isAlive) {
				try {
					// This object is also the monitor that PLAY_ENCORD_AUDIO and onPause notify.
					// The isRecord check and the wait must sit inside the same lock so a wake-up
					// cannot slip in between them.
					synchronized (readThread) {
						if(!isRecord) {
							readThread.wait();
						}
					}
					if( StaticData.isDebug ) {
						Log.i("TEST", "isAlive :: "+isAlive);
					}
					// A wake-up from onPause/onStop arrives with isAlive false. The break still
					// runs finally, but its isAlive check skips the end-of-turn work.
					if( !isAlive ) {
						break;
					}					
					if( audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
						initAudioRecord();
					}
					if( StaticData.isDebug ) {
						Log.i("TEST", "isRecord :: "+isRecord);
					}
					audioRecord.startRecording();					
					// Each turn restarts the sequence at 0, and that number also indexes
					// beforeSendVoice in sendRtpPacket. The ssrc below is the turn's start time in
					// ms.
					uSocket.SequenceNumber = 0;
					long sscr = System.currentTimeMillis();					
					while ( isRecord ) {
						if( audioRecord == null ) {
							Log.i("TEST", "Record Null  :: ");
							break;
						}
						// read fills at most bufferSizeBytes shorts, which after the halving in
						// initAudioRecord is a sample count; for example, 3200 samples is 400 ms
						// at 8 kHz.
						nSamplesRead = audioRecord.read(pcmBuffer, 0, bufferSizeBytes);
						int enTotalLen = 0;
						if( nSamplesRead > 0 ) {
							// Encodes whole 160-sample (20 ms) frames, so 3200 samples give 20
							// frames. The codec is created lazily and kept in StaticData, where
							// decodeThread also uses it. Each frame takes ret+1 bytes, the
							// length-prefixed layout the decode loop reads back.
							for( int i = 0; i < nSamplesRead/160; i++ ) {
								if( StaticData.sCodec == null ) {
									StaticData.sCodec = new IWECelp();
									StaticData.sCodec.init();
								}
								int ret = StaticData.sCodec.encode(pcmBuffer, i*160, tempBuf , 160);
								System.arraycopy(tempBuf, 0, encoded, enTotalLen, ret +1);
								enTotalLen += ret+1;
							}
							// Sends the encoded stream in 220-byte slices, enTotalLen/220 of them,
							// copying each into tempMinBuf first; only this live audio passes
							// isAdd as true.
							for( int i = 0; i < enTotalLen/220; i++ ) {
								System.arraycopy(encoded, i*220, tempMinBuf, 0, 220);
								sendRtpPacket(tempMinBuf, 220, uSocket.SequenceNumber, sscr, true);
								Log.i("TEST", "UDP SEND");
							}
						} 
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);	
				} finally {
					try {
						// The stop, beep and record-end run only while the activity is alive.
						if( isAlive ) {
							if( audioRecord != null ) {
								audioRecord.stop();
							}
							if( mToneGenerator != null ) {
								// Start the ToneGenerator 
								mToneGenerator.startTone(17, BEEP_VOLUME);
								// Stop the tone
								mToneGenerator.stopTone();
							}
							
							// Clearing isKeyQueryResult re-enables the talk button, and
							// keyQueryDelayTime starts the 1 s gap that onTouch enforces before
							// the next key query.
							isKeyQueryResult = false;
							sendCmRecordEnd();							
							keyQueryDelayTime = System.currentTimeMillis();
							startTime = 0;
						}
					} catch (Exception e) {
						Log.e(TAG,e.toString(), e);
					}
				}
			}
		}
	};
	
	/**
	 * PCM for one received packet: 2400 samples, 300 ms at 8 kHz, and the decode loop stops before
	 * overflowing it. tmpBuf holds one decoded frame, and encode holds one encoded frame of up to
	 * 50 bytes.
	 */
	private short[] linPcmBuffer = new short[2400];
	private short[] tmpBuf = new short[160];
	private byte[] encode =new byte[50];
	private boolean isDecodeAlive = false;
	/**
	 * Playback worker. It starts aTrack and then waits on its own monitor while nothing is queued.
	 * It pulls VoiceCompressData from uSocket in playIndex order, splits each into length-prefixed
	 * frames, decodes them and writes the PCM to aTrack. PLAY_DECORD_AUDIO and onPause/onStop
	 * notify this same object.
	 */
	private Runnable decodeThread = new Runnable()  {
		public void run(){
			aTrack.play();
			while (isDecodeAlive) {
				try {
					synchronized (this) {
						// Goes idle only when uSocket is not playing, every written packet has
						// been matched by a playback notification, and 150 ms have passed since
						// then; with endCheckTime reset to 0 the time test always passes. The
						// track is paused once, and the ready sound plays if the floor is free
						// (recordState 1). The wait lasts at most 10 s before the loop checks
						// again.
						if( !uSocket.isDecordPlay && audioWriteCount <= audioPlayCount && (endCheckTime+ 150) < System.currentTimeMillis()) {
							if( aTrack != null && aTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING ) {
								audioWriteCount = 0;
								audioPlayCount = 0;
								endCheckTime = 0;
								aTrack.pause();
								if( recordState == 1) {
									effectSnd.play(effectSnd.CALL_BTN_READY);
								}
								
							}
							wait(10000);
						}						
					}
					if( uSocket.isDecordPlay ) {
						// playIndex reaching totalQue ends the burst. A null entry before that
						// point is a missing packet, and it is skipped by advancing playIndex.
						if( uSocket.playIndex >= uSocket.totalQue ) {
							uSocket.isDecordPlay = false;
							continue;
						}
						VoiceCompressData vcd = uSocket.getVQueue();
						if( vcd == null && uSocket.playIndex < uSocket.totalQue ) {
							uSocket.playIndex++;
							continue;
						} else if( vcd == null ) {
							uSocket.isDecordPlay = false;
							continue;
						}
						audioWriteCount++;
						if( StaticData.isDebug ) {
							Log.i("PLAYINDEX", "PLAYINDEX :: "+(uSocket.playIndex-1)+" time :: "+System.currentTimeMillis());
						}
						// A paused or stopped track is restarted before writing, so the next burst
						// plays after an idle pause.
						if( aTrack != null && (aTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED ||aTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) ) {
							aTrack.play();
						}
						int index = 0;
						int pcmIndex = 0;
						int retInt = 0;
						// each frame is stored as a length byte followed by the encoded data
						do {
							// Example: rawBuf [n, n bytes, m, m bytes] decodes two frames as index
							// moves 0 → n+1 → n+m+2. A frame longer than encode (50 bytes) or
							// running past rawBufSize ends the packet early.
							retInt = vcd.rawBuf[index] & 0x00FF;
							if( retInt > encode.length || index + 1 + retInt > Math.min(vcd.rawBufSize, vcd.rawBuf.length) ) {
								break;
							}
							System.arraycopy(vcd.rawBuf, index+1, encode, 0, retInt);
							int pcmSize = StaticData.sCodec.decode(encode, tmpBuf , retInt);
							// A decoded size outside tmpBuf, or one that would overflow
							// linPcmBuffer, also ends the packet; the frames already decoded are
							// still written below.
							if( pcmSize < 0 || pcmSize > tmpBuf.length || pcmIndex + pcmSize > linPcmBuffer.length ) {
								break;
							}
							System.arraycopy(tmpBuf, 0, linPcmBuffer, pcmIndex, pcmSize);
							index += retInt + 1;
							pcmIndex += pcmSize;
						} while( index < vcd.rawBufSize );
						aTrack.write(linPcmBuffer, 0, pcmIndex);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);	
				}
			}
		}
	};
	
	/**
	 * Photo ids waiting for a thumbnail. It is a synchronizedList because the UI handler adds and
	 * clears entries while photoShareThread reads and removes them.
	 */
	private List<String> photoShareList = Collections.synchronizedList(new ArrayList<String>());
	private boolean isPhotoShareAlive = false;
	/**
	 * Id and send time of the thumbnail query in flight; the next query waits until the reply
	 * clears the id or 10 s have passed.
	 */
	private String waitPhotoShareName = "";
	private long sendTime = 0;
	
	/**
	 * Thumbnail fetcher. It sleeps up to 10 s while the queue is empty and skips work unless the
	 * photo tab is open. It sends one 135x135 PKT_PHOTO_QUERY at a time, taking ids from the head
	 * of photoShareList. The PKT_PHOTO_QUERY reply clears waitPhotoShareName and notifies, which
	 * releases the next request.
	 */
	Runnable photoShareThread = new Runnable()  {
		public void run(){
			while (isPhotoShareAlive) {
				try {
					// Inside this anonymous Runnable, this is photoShareThread itself, the same
					// object the handler and onTouch notify.
					synchronized (this) {
						Thread.yield();
						if( photoShareList.size() <= 0 ) {
							wait(10000);
						}						
					}
					if( photoShareList.size() <= 0 || selTabIndex != TAB_PHOTO ) {
						continue;
					}
					
					synchronized (this) {
						Thread.yield();
						// A pending query younger than 10 s blocks the next one. If a query goes
						// out at t=0 and no reply comes, the next id is sent once the wait ends,
						// at about t=10 s.
						if( !waitPhotoShareName.equals("") && sendTime + 10000 > System.currentTimeMillis() ) {
							wait(10000);
							continue;							
						}
					}					
					sendTime = System.currentTimeMillis();
					waitPhotoShareName = photoShareList.get(0);
					photoShareList.remove(0);
					sendCmPhotoQuery(DefinePacket.PKT_PHOTO_QUERY, waitPhotoShareName, "135", "135" );
					
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);	
				}
			}
		}
	};
	
	/**
	 * Blink step for the photo tab; PHOTO_ALARM stops at 12.
	 */
	private int photoAlarmCount = 0;
	
	/**
	 * Created on the UI thread, so every case runs there and may touch views. Packet cases read
	 * their reply from the message's Bundle under 'XML'; the other cases are timers and local
	 * signals.
	 */
	Handler mhandle = new Handler() {					
		public void handleMessage(Message msg) {
			switch (msg.what) {					
				// Reply to the friend query from the invite flow; the new session id is stored
				// first. Code 200 sends the invite through the server with the typed text. Code
				// 402 keeps only the part after ':' in tempSmsMessagePhone ("a:b" becomes "b") and
				// offers an SMS instead. Any other code shows an error.
				case DefinePacket.PKT_FRIEND_QUERY :				{
					String xml = ((Bundle)msg.obj).getString("XML");
					FriendQueryHandler friendQueryHandler = new FriendQueryHandler(xml);
					StaticData.session_id = friendQueryHandler.getSession_id();
					SharedPreferences sPref = getSharedPreferences("PLAYTALK", MODE_PRIVATE);  
					SharedPreferences.Editor ed = sPref.edit();  
					ed.putString("SESSION", StaticData.session_id );
					ed.commit();
					if( friendQueryHandler.getRetCode() == 200 ) {
						sendCmFriendInvite(tempSmsMessagePhone, tempSmsMessageString );
						showDefaultDialog(R.string.popup_msg_invitation, false);
					} else if( friendQueryHandler.getRetCode() == 402) {
						String[] temp = tempSmsMessagePhone.split(":");
						if( temp.length > 1 ) {
							tempSmsMessagePhone = temp[1];
						}
						showDefaultDialog(R.string.popup_msg_sms_ok, true);
					} else {
						showDefaultDialog(R.string.popup_error_invitation, false);
						
					}
				}
				break;
				
				// A photo was shared in the channel; only a 200 reply whose session id is '0' is
				// used. Its id is queued for a thumbnail, and the fetcher is woken if the photo
				// tab is open; otherwise the tab starts blinking. The entry joins the grid at
				// once, and its image fills in when the thumbnail arrives.
				case DefinePacket.PKT_PHOTO_SHARE :
				{
					String xml = ((Bundle)msg.obj).getString("XML");
					PhotoShareHandler photoShareHandler = new PhotoShareHandler(xml);
					if( progressDialog != null && progressDialog.isShowing() ) {
						progressDialog.cancel();
					}
					if (photoShareHandler.getRetCode() == 200 && photoShareHandler.getSession_id().equalsIgnoreCase("0")) {
						if( !photoShareHandler.getPhotoInfo().getId().equals("") ) {
							photoShareList.add(photoShareHandler.getPhotoInfo().getId());
						}
						if( selTabIndex == TAB_PHOTO ) {
							synchronized (photoShareThread) {
								photoShareThread.notify();
							}
						} else {
							photoAlarmCount = 0;
							mhandle.sendEmptyMessage(DefineActivity.PHOTO_ALARM);
						}
						photoList.add(photoShareHandler.getPhotoInfo());
						photoListAdapter.notifyDataSetChanged();
						tvPhoto.setText(String.format("(%d)",photoList.size()-1));
					}
				}
				break;
				
				// With isFull 'true', this answers a grid tap: it opens the detail view and stores
				// the bytes as the save button's tag. Otherwise it is a thumbnail: it frees
				// photoShareThread for the next id and is attached by id to the matching grid
				// entry.
				case DefinePacket.PKT_PHOTO_QUERY :
				{
					String xml = ((Bundle)msg.obj).getString("XML");
					PhotoQueryHandler photoQueryHandler = new PhotoQueryHandler(xml);
					if( photoQueryHandler.getRetCode() == 200) {
						if( photoQueryHandler.getIsFull().equalsIgnoreCase("true") ) {
							if( progressDialog != null && progressDialog.isShowing() ) {
								progressDialog.cancel();
							}
							byte[] bm = photoQueryHandler.getBPhoto();
							if( bm != null ) {
								rlPhotoDetail.setVisibility(View.VISIBLE);
								btnPhotoDetailSave.setTag(bm);
								ivPhotoDetail.setImageBitmap(BitmapFactory.decodeByteArray(bm, 0, bm.length));
							}
						} else {
							if( waitPhotoShareName.equalsIgnoreCase(photoQueryHandler.getPhoto_id()) ) {
								waitPhotoShareName = "";
							}
							synchronized (photoShareThread) {
								photoShareThread.notify();
							}
							for( PhotoInfo pInfo : photoList ) {
								if( pInfo.getId().equalsIgnoreCase(photoQueryHandler.getPhoto_id()) ) {
									pInfo.setbThmnbNail(photoQueryHandler.getBPhoto());
									photoListAdapter.notifyDataSetChanged();
									break;
								}
							}
						}						
					}
				}
				break;
				
				// Shows the selected member's profile photo; a failed reply leaves the no_image
				// placeholder set when the row was tapped.
				case DefinePacket.PKT_PROFILE_PHOTO_QUERY :
				{
					String xml = ((Bundle)msg.obj).getString("XML");
					PhotoQueryHandler photoHandler = new PhotoQueryHandler(xml);
					if( photoHandler.getRetCode() == 200 && photoHandler.getBPhoto() != null ) {
						ivProfilePhoto.setImageBitmap(BitmapFactory.decodeByteArray(photoHandler.getBPhoto(), 0, photoHandler.getBPhoto().length));
					}
				}
				break;
				
				// getMasterId is the member currently talking. Empty frees the floor (1), another
				// member blocks it (0), and this phone leaves recordState as it is. While not
				// recording, the talker's nick is shown, found by phone in the new member list.
				case DefinePacket.PKT_CHANNEL_INFO :
				{
					String xml = ((Bundle)msg.obj).getString("XML");
					ChannelInfoHandler chInfoHandler = new ChannelInfoHandler(xml);
					if( (chInfoHandler.getChannelInfo().getMasterId().equalsIgnoreCase("")) ) {
						recordState = 1;					
					} else if ( !chInfoHandler.getChannelInfo().getMasterId().equalsIgnoreCase(StaticData.phone)) {
						recordState = 0;
					}
					masterId = chInfoHandler.getChannelInfo().getModeratorId();
					
					userList.clear();
					userList.addAll(chInfoHandler.getChannelInfo().getUserInfo());
					if( recordState != 2 ) {
						if( !chInfoHandler.getChannelInfo().getMasterId().equalsIgnoreCase("") ) {
							for( UserInfo uinfo : userList ) {
								if( uinfo.getPhone().equalsIgnoreCase(chInfoHandler.getChannelInfo().getMasterId()) ) {
									tvTalkCount.setText(uinfo.getNick());
									rlTalkCount.setVisibility(View.VISIBLE);	
									break;
								}
							}
						} else {
							tvTalkCount.setText("");
							rlTalkCount.setVisibility(View.INVISIBLE);
						}
						
					}
					
					// Minimap markers are cleared here because updateChannelInfo only adds them.
					minimap.removeAllULocation();
					updateChannelInfo(userList);
				}
				break;	
				
				// With session '0', the reply only reports floor state: 'true' with no master
				// frees the floor, and a state other than 'true' blocks it; the talker label
				// updates unless recording. Otherwise it answers this phone's own query. If the
				// master is this phone, the floor is granted: recordState becomes 2, a tone plays,
				// and recording and its timer start 300 ms later. If not, the press is refused
				// with a short vibration and the button state resets.
				case DefinePacket.PKT_KEY_QUERY :
				{
					String xml = ((Bundle)msg.obj).getString("XML");
					KeyQueryHandler keyQueryHandler = new KeyQueryHandler(xml);
					if( keyQueryHandler.getSession_id().equalsIgnoreCase("0") ) {
						if( keyQueryHandler.getState().equalsIgnoreCase("true")) {
							if( keyQueryHandler.getMasterId().equalsIgnoreCase("")) {
								isKeyQueryResult = false;
								isKeyUp = 2;
								recordState = 1;
							}
						} else {
							isKeyQueryResult = false;
							isKeyUp = 2;
							recordState = 0;
						}
						if( recordState != 2 ) {
							if( keyQueryHandler.getMasterId().equalsIgnoreCase("") ) {
								tvTalkCount.setText("");
								rlTalkCount.setVisibility(View.INVISIBLE);
							}	
							else {
								int size = userList.size();
								for(int i = 0; i < size; i++) {
									UserInfo uinfo = userList.get(i);
									if( uinfo != null && uinfo.getPhone().equalsIgnoreCase(keyQueryHandler.getMasterId()) ) {
										tvTalkCount.setText(uinfo.getNick());
										rlTalkCount.setVisibility(View.VISIBLE);
										break;
									}
								}
							}
						}						
					} else {
						if( keyQueryHandler.getState().equalsIgnoreCase("true")) {
							if( keyQueryHandler.getMasterId().equalsIgnoreCase(StaticData.phone) ) {
								recordState = 2;
								if( mToneGenerator != null ) {
									mToneGenerator.startTone(24, BEEP_VOLUME);
									mToneGenerator.stopTone();
								}
								// Both messages are posted with the same delay, so readThread
								// wakes as the timer's first tick sets startTime.
								mhandle.sendEmptyMessageDelayed(DefineActivity.PLAY_ENCORD_AUDIO, 300);	
								mhandle.sendEmptyMessageDelayed(DefineActivity.PLAY_ENCORD_TIMER, 300);
							} else {		
								vibrator.vibrate(100);
								recordState = 0;
								isKeyQueryResult = false;
								isKeyUp = 2;
							}
						} else {
							if( keyQueryHandler.getMasterId().equalsIgnoreCase(StaticData.phone) ) {
								recordState = 2;
								if( mToneGenerator != null ) {
									mToneGenerator.startTone(24, BEEP_VOLUME);
									mToneGenerator.stopTone();
								}
								mhandle.sendEmptyMessageDelayed(DefineActivity.PLAY_ENCORD_AUDIO, 300);
								mhandle.sendEmptyMessageDelayed(DefineActivity.PLAY_ENCORD_TIMER, 300);
							} else {	
								vibrator.vibrate(100);
								recordState = 0;
								isKeyQueryResult = false;
								isKeyUp = 2;
							}
						}
					}
				}
				break;
				
				// Location updates are sent only when the LOCATION-ACCESS preference is 1, its
				// default.
				case DefineActivity.UPDATE_MY_LOCATION : {
					SharedPreferences pref = getSharedPreferences("PLAYTALK", MODE_PRIVATE);					
					int isLocation = pref.getInt("LOCATION-ACCESS",1);
					if( isLocation == 1 ) {
						sendCmUserInfoUpdate(chNum, StaticData.nick);
					}
				}
				break;
				
				// A 200 reply carries a 'lat,lon' geocode; '37.5,127.0' sets latitude 37.5 and
				// longitude 127.0 before user info is resent. A string without a comma is ignored.
				case DefinePacket.PKT_GEOCODE_QUERY : {
					String xml = ((Bundle)msg.obj).getString("XML");
					GeoCodeQueryHandler geoCodeHandler = new GeoCodeQueryHandler(xml);
					if( geoCodeHandler.getRet() == 200 ) {
						String[] temp = geoCodeHandler.getGeoCode().split(",");
						if( temp.length > 1 ) {
							StaticData.latitude = Double.parseDouble(temp[0]);
							StaticData.longitude = Double.parseDouble(temp[1]);
							SharedPreferences pref = getSharedPreferences("PLAYTALK", MODE_PRIVATE);					
							int isLocation = pref.getInt("LOCATION-ACCESS",1);
							if( isLocation == 1 ) {
								sendCmUserInfoUpdate(chNum, StaticData.nick);
							}
						}
					}		
				}
				break;
				
				// Incoming voice: the floor is marked as taken (0), and decodeThread is woken on
				// its monitor.
				case DefineActivity.PLAY_DECORD_AUDIO :
					recordState = 0;	
					synchronized (decodeThread) {
						decodeThread.notify();	
					}
				break;
				// isRecord is set under readThread's lock, so the thread cannot read it and start
				// waiting in between.
				case DefineActivity.PLAY_ENCORD_AUDIO:
					synchronized (readThread) {
						isRecord= true;
						readThread.notify();								
					}
				break;
				
				// Ticks every 100 ms while the button is held (isKeyUp 0), and a turn lasts at
				// most 15 s. The label shows the phone and the seconds left: 3500 ms into a turn
				// gives 15-3 = 12, and past 15000 ms recording stops. A released button (isKeyUp
				// 1) stops at the next tick. Clearing isRecord ends readThread's loop, and its
				// finally sends record-end.
				case DefineActivity.PLAY_ENCORD_TIMER :
				{
					if( isKeyUp == 0 ) {
						if( 0 >= startTime ) {
							startTime = System.currentTimeMillis();
						}
						if( (startTime + 15000) < System.currentTimeMillis() ) {
							startTime = 0;
							recordState = 1;
							//Stop
							isRecord = false;
							isKeyUp = 2;
						} else {
							long time = System.currentTimeMillis() - startTime;
							long sec = 15 - (time/1000);
							String times = String.format("%s(%d)", StaticData.phone, sec);
							tvTalkCount.setText(times);
							if( rlTalkCount.getVisibility() == View.INVISIBLE) {
								rlTalkCount.setVisibility(View.VISIBLE);
							}
							mhandle.sendEmptyMessageDelayed(DefineActivity.PLAY_ENCORD_TIMER, 100);							
						}
					} else if( isKeyUp == 1 ){
						startTime = 0;
						recordState = 1;
						isRecord = false;
						isKeyUp = 2;
					} 
				}
				break;
				
				// Repeats every 220 ms while the UDP socket thread runs. An empty RTP packet goes
				// out when no UDP has been sent for 30 s, or while isUdpAcccept is set. Setting
				// the flag makes that packet repeat on each tick until PKT_ACCEPT_UDP clears it.
				case DefineActivity.UDP_HOLE_CHECK : {
					if( uSocket.isThread() ) {
						mhandle.sendEmptyMessageDelayed(DefineActivity.UDP_HOLE_CHECK, 220);
						if( (uSocket.getLastUdpSendTime()+30000) < System.currentTimeMillis() || uSocket.isUdpAcccept ) {
							uSocket.isUdpAcccept = true;
							sendRtpPacket(null, 0, 0, 0, false );
						}					
					}
				}
				break;	
				
				// Blinks the photo tab: steps 0 to 11 alternate pressed (even) and normal (odd)
				// every 300 ms, about 3.6 s, ending on normal. Opening the photo tab stops it
				// early.
				case DefineActivity.PHOTO_ALARM : {
					if (photoAlarmCount >= 12 || selTabIndex == TAB_PHOTO) {
						break;
					}
					if( photoAlarmCount%2 == 0 ) {
						btnPhoto.setBackgroundResource(R.drawable.tab_press);
					} else {
						btnPhoto.setBackgroundResource(R.drawable.tab_non);
					}
					photoAlarmCount++;					
					mhandle.sendEmptyMessageDelayed(DefineActivity.PHOTO_ALARM, 300);	
				}
				break;
				
				// Reply that completes the connection. A session id of '-1' closes the screen with
				// FINISH_FLAG 2. Otherwise the session is saved, and audio, tones and effect
				// sounds are prepared before the threads start, since decodeThread plays aTrack at
				// once. UDP is handed the private TCP socket and, if it connects, starts the
				// keep-alive. Each thread starts only when its flag is clear, so a repeated reply
				// does not start a second copy.
				case DefinePacket.PKT_SESSION_QUERY : {
					String xml = ((Bundle)msg.obj).getString("XML");
					if( progressDialog != null && progressDialog.isShowing() ) {
						progressDialog.cancel();
					}
					MainHandler mainHandler = new MainHandler(xml);
					if( mainHandler.getSession_id().equalsIgnoreCase("-1") ) {
						isDecodeAlive = false;
						Intent intent = getIntent();
						intent.putExtra("FINISH_FLAG", 2 );
				        setResult(RESULT_OK, intent);		
						finish();
						break;
					}
					StaticData.session_id = mainHandler.getSession_id();
					SharedPreferences sPref = getSharedPreferences("PLAYTALK", MODE_PRIVATE);  
					SharedPreferences.Editor ed = sPref.edit();  
					ed.putString("SESSION", StaticData.session_id );
					ed.commit();
					if( create ) {
						sendCmUserInfoUpdate(chNum, StaticData.nick);
					}
					initAudioRecord();
					mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, BEEP_VOLUME);
					effectSoundInit();
					uSocket.setTcpSocket(tcpPrivateSocket);
					if( uSocket.socketConnect() ) {
						mhandle.sendEmptyMessage(DefineActivity.UDP_HOLE_CHECK);
					}
					if( !isAlive ) {
						isAlive = true;
						new Thread(readThread).start();
					}
					if( !isPhotoShareAlive ) {
						isPhotoShareAlive = true;
						new Thread(photoShareThread).start();
					}
					if( !isDecodeAlive ) {
						isDecodeAlive = true;
						new Thread(decodeThread).start();
					}
					myLocation.loadGps(true);
				}
				break;
				
				// Stops the repeated keep-alive packets started by UDP_HOLE_CHECK.
				case DefinePacket.PKT_ACCEPT_UDP  :
					uSocket.isUdpAcccept = false;
					break;
					
				// Fills the profile panel for the selected row. For another member, add-friend
				// shows when the phone is not in the friend table or its link is '0'. Kick shows
				// only when this phone is the moderator, and message always shows. The photo is
				// requested only while the user tab is open and the photo id is not empty.
				case DefinePacket.PKT_PROFILE_QUERY: {
					String xml = ((Bundle)msg.obj).getString("XML");				
					ProFileQueryHandler profileQueryHandler = new ProFileQueryHandler(xml);
					if (profileQueryHandler.getRetCode() == 200) {
						StaticData.session_id = profileQueryHandler.getSession_id();
						SharedPreferences sPref = getSharedPreferences("PLAYTALK", MODE_PRIVATE);  
						SharedPreferences.Editor ed = sPref.edit();  
						ed.putString("SESSION", StaticData.session_id );
						ed.commit();
						if( selRlView != null ) {
							UserInfo uInfo = (UserInfo) selRlView.getTag();
							if( !uInfo.getPhone().equalsIgnoreCase(StaticData.phone) ) {
								ArrayList<FriendInfo> fList = fExecSql.searchFriend(
										"id like ?",
										new String[] {
						        				uInfo.getPhone()
						        			}
										);
								if( fList == null || fList.size() == 0 ) {
									addFriend.setTag(uInfo);
									addFriend.setVisibility(View.VISIBLE);	
								} else {
									if( fList.get(0).getLink().equalsIgnoreCase("0") ) {
										addFriend.setTag(uInfo);
										addFriend.setVisibility(View.VISIBLE);	
									} 				
								}
								
								if( masterId.equalsIgnoreCase(StaticData.phone) ) {
									kickFriend.setTag(uInfo);
									kickFriend.setVisibility(View.VISIBLE);	
								}
								
								messageFriend.setTag(uInfo);
								messageFriend.setVisibility(View.VISIBLE);
							}
							selPhotoId = profileQueryHandler.getPhoto();
							if( selTabIndex == TAB_USER ) {
								if( !selPhotoId.equalsIgnoreCase("") ) {
									sendCmPhotoQuery(DefinePacket.PKT_PROFILE_PHOTO_QUERY, selPhotoId, "0", "0");
								}
							}
							
							tvProfileSex.setText(String.format("Sex : %s", profileQueryHandler.getSex()));
							tvProfileAge.setText(String.format("Age : %s", profileQueryHandler.getAge()));							
						}
					}
				}
				break;
				
				// This phone was removed from the channel. It sends channel-out, closes with
				// FINISH_FLAG 1 and shows the kick notice; the notice text is read before finish.
				case DefinePacket.PKT_MY_FORCED_EXIT: {					
					String kickedMsg = getString(R.string.msg_channel_kick);					
					((Bundle)msg.obj).getString("XML");
					sendCmChannelOut(StaticData.phone);
					isDecodeAlive = false;
					Intent intent = getIntent();
					intent.putExtra("FINISH_FLAG", 1 );
			        setResult(RESULT_OK, intent);		
					finish();					
					Toast.makeText(Channel.this, kickedMsg, Toast.LENGTH_LONG).show();
				}
				break;
				
				// Resends a stored payload by sequence number, passing isAdd false as the
				// keep-alive does; the stored ssrc keeps the packet in its original turn.
				case DefinePacket.PKT_RTP_QUERY : {
					String xml = ((Bundle)msg.obj).getString("XML");
					MainHandler mainHandler = new MainHandler(xml);
					StaticData.session_id = mainHandler.getSession_id();
					// resend the requested voice packet
					if( mainHandler.getRtpSeq() < 0 || mainHandler.getRtpSeq() >= beforeSendVoice.size() ) {
						break;
					}
					VoiceCompressData d = beforeSendVoice.get(mainHandler.getRtpSeq());
					if( StaticData.isDebug ) {
						Log.i("SEND_UDP_PACKET", "SEND RTP QUERY :: "+mainHandler.getRtpSeq());
					}
					sendRtpPacket(d.rawBuf, d.rawBufSize, mainHandler.getRtpSeq(), d.ssrc, false);
				}
				break;
				
				// Shows an incoming invite message in its own dialog.
				case DefinePacket.PKT_INVITE_MESSAGE : {					
					String xml = ((Bundle)msg.obj).getString("XML");
					InviteMessage inviteMessage = new InviteMessage(xml);
					showInviteMsgDialog(inviteMessage);
				}
				break;
				
				// Result of this phone's kick request. 200 confirms with a toast, and 401, 402 and
				// 403 show their own errors. 500 shows the network error, which also closes the
				// screen; other codes show nothing.
				case DefinePacket.PKT_FORCED_EXIT :
				{
					String xml = ((Bundle)msg.obj).getString("XML");
					MainHandler mainHandler = new MainHandler(xml);
					if (mainHandler.getRetCode() == 200 ) {
						String nick = getString(R.string.msg_user_kick_ok);
						Toast.makeText(Channel.this, nick, Toast.LENGTH_SHORT).show();
					} else if (mainHandler.getRetCode() == 401) {
						showDefaultDialog(R.string.popup_error_channel_kick_phone, false);
					} else if (mainHandler.getRetCode() == 402) {
						showDefaultDialog(R.string.popup_error_channel_kick_point, false);
					} else if (mainHandler.getRetCode() == 403) {
						showDefaultDialog(R.string.popup_error_channel_kick_private, false);
					} else if (mainHandler.getRetCode() == 500) {
						showDefaultDialog(R.string.popup_error_network, false);
					}
				}
				break;
				
				// Open dialogs are closed first. While isNetError is set, a session timeout shows
				// its own dialog and any other error shows the network error, which
				// showDefaultDialog turns into closing the screen with FINISH_FLAG 2.
				case DefineActivity.NETWORK_SESSION_OUT :
				case DefineActivity.NETWORK_ERROR : {
					if( progressDialog != null && progressDialog.isShowing() ) {
						progressDialog.cancel();
					}
					if( defaultDialog != null && defaultDialog.isShowing() ) {
						defaultDialog.cancel();
					}
					if( isNetError ) {
						if( msg.what == DefineActivity.NETWORK_SESSION_OUT ) showDefaultDialog(R.string.popup_error_session_out, false);										
						else	showDefaultDialog(R.string.popup_error_network, false);		
					}				
				}
				break;
				
				// A failed connection closes the screen with FINISH_FLAG 2.
				case DefineActivity.NETWORK_CONNECT_ERROR: {
					isDecodeAlive = false;
					Intent intent = getIntent();
					intent.putExtra("FINISH_FLAG", 2 );
			        setResult(RESULT_OK, intent);		
					finish();
				}
				break;
				
				// Opens both TCP connections with mhandle as their reply target. onResume posts
				// this, so each resume gets new sockets after onPause closed the old ones.
				case DefineActivity.NETWORK_CONNECT: {
					tcpSocket = new TCPSocket();		
					tcpPrivateSocket = new TCPSocket();
					tcpSocket.init(Channel.this, mhandle, DefineSocket.SERVER_TCP_PORT, null, true);
					tcpPrivateSocket.init(Channel.this, mhandle, DefineSocket.SERVER_TCP_PRIVATE_PORT, null, false);
				}
				break;
			}
		}
	};
	
	/**
	 * Phone and text of the invite in progress, kept across the message dialog, the friend query
	 * reply and the SMS confirmation.
	 */
	private String tempSmsMessagePhone;
	private String tempSmsMessageString;
	
	/**
	 * Binds views and listeners and builds the 'Upload' tile. Channel data comes from the intent
	 * on first start or from the bundle after recreation, and a USERLIST extra replaces either
	 * list. The map starts centred on this phone at zoom 7. Network, audio and threads start from
	 * onResume, not here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_channel);		
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		tvTalkCount = (TextView)findViewById(R.id.tv_talk_count);
		rlTalkCount = (RelativeLayout)findViewById(R.id.RelativeLayout12);
		rlTalkCount.setVisibility(View.INVISIBLE);
		tvTitle = (TextView)findViewById(R.id.TextView03); 
		
		rlPhotoMenu = (RelativeLayout)findViewById(R.id.rl_channel_photo_menu); 
		btnPhotoCancel = (ImageOnlyButton)findViewById(R.id.btn_channel_photo_menu_cancel);
		btnPhotoLoad = (ImageOnlyButton)findViewById(R.id.btn_channel_photo_menu_load);
		btnPhotoGraphing = (ImageOnlyButton)findViewById(R.id.btn_channel_photo_menu_photographing);
		gallery = (Gallery)findViewById(R.id.gallery);
		ivSelPhoto = (ImageView)findViewById(R.id.iv_channel_photo_sel_photo);
		
		rlPhotoDetail = (RelativeLayout)findViewById(R.id.rl_photo_list_detail); 
		ivPhotoDetail = (ImageView)findViewById(R.id.iv_photo_list_detail_img);
		btnPhotoDetailSave = (ImageOnlyButton)findViewById(R.id.btn_photo_list_detail_save);
		
		gallery.setOnItemClickListener( galleryOnItemClick );
		rlPhotoMenu.setOnClickListener(this);
		btnPhotoCancel.setOnClickListener(this);
		btnPhotoLoad.setOnClickListener(this);
		btnPhotoGraphing.setOnClickListener(this);
		ivPhotoDetail.setOnClickListener(this);
		btnPhotoDetailSave.setOnClickListener(this);
		
		// The placeholder stores the upload icon as JPEG bytes, so PhotoListAdapter decodes it
		// like any other thumbnail.
		PhotoInfo pInfo = new PhotoInfo();
		pInfo.setNick("Upload");
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.photo_upload);
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();		
		bm.compress(Bitmap.CompressFormat.JPEG , 100, byteArray);		
		pInfo.setbThmnbNail(byteArray.toByteArray());
		photoList.add(pInfo);
		photoListAdapter = new PhotoListAdapter(getBaseContext(), R.id.gv_photo_list,
				photoList);
		gvPhotoList = (GridView)findViewById(R.id.gv_photo_list);
		gvPhotoList.setAdapter(photoListAdapter);
		gvPhotoList.setOnItemClickListener(gridOnItemClick);
		
		rlMapview = (RelativeLayout)findViewById(R.id.RelativeLayout10);
		addFriend = (ImageOnlyButton)findViewById(R.id.btn_channel_user_profile_addfriend);
		messageFriend = (ImageOnlyButton)findViewById(R.id.btn_channel_user_profile_message);
		kickFriend = (ImageOnlyButton)findViewById(R.id.btn_channel_user_profile_kick);
		
		btnInvitation = (ImageOnlyButton)findViewById(R.id.btn_channel_user_list_invitation);
		btnPhoto = (RelativeLayout)findViewById(R.id.btn_photo_list);
		btnMap = (RelativeLayout)findViewById(R.id.btn_mapview);		
		btnUser = (RelativeLayout)findViewById(R.id.btn_user_list);
		ivMap = (ImageView)findViewById(R.id.iv_mapview_text);
		ivUser = (ImageView)findViewById(R.id.iv_user_list_text);
		ivPhoto = (ImageView)findViewById(R.id.iv_photo_list_text);
		tvMap = (TextView)findViewById(R.id.tv_mapview_text);
		tvUser = (TextView)findViewById(R.id.tv_user_list_text);
		tvPhoto = (TextView)findViewById(R.id.tv_photo_list_text);
		btnRecord = (ImageView)findViewById(R.id.btn_talk);		
		llUserList = (LinearLayout)findViewById(R.id.ll_channel_user_list);		
		rlPhotoList = (RelativeLayout)findViewById(R.id.rl_photo_list); 
		rlUserList = (RelativeLayout)findViewById(R.id.rl_user_list);
		ivProfilePhoto = (ImageView)findViewById(R.id.iv_channel_user_profile_img);
		tvProfileSex = (TextView)findViewById(R.id.tv_channel_user_profile_sex);
		tvProfileAge = (TextView)findViewById(R.id.tv_channel_user_profile_age);	
		
		tvPhoto.setText(String.format("(%d)",photoList.size()-1));		
		btnPhoto.setOnTouchListener(this);
		btnMap.setOnTouchListener(this);
		btnUser.setOnTouchListener(this);
		btnRecord.setOnTouchListener(this);
		btnInvitation.setOnClickListener(this);
		addFriend.setOnClickListener(this);
		messageFriend.setOnClickListener(this);
		kickFriend.setOnClickListener(this);		
		kickFriend.setVisibility(View.GONE);
		messageFriend.setVisibility(View.GONE);
		addFriend.setVisibility(View.INVISIBLE);
		minimap	= (MiniMap)findViewById(R.id.radar);
		minimap.setOnClickListener(this);		
		mapView = (MapView)findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapOverlays = mapView.getOverlays();		
		myLocation = new MyLocation(this);	
		myLocation.setHandler(mhandle);
		myDrawable = getResources().getDrawable(R.drawable.mylocation);
		userDrawable = getResources().getDrawable(R.drawable.user);			
		uSocket = new UDPSocket();		
		uSocket.setHandler(mhandle);
		uSocket.setActivity(this);
		fExecSql = new FriendExecSql();		
		llMapUserList = (LinearLayout)findViewById(R.id.ll_map_user_list);
		svMapUserList = (ScrollView)findViewById(R.id.sv_map_user_list);	
		svMapUserList.setOnTouchListener(this);
		
		if( savedInstanceState == null ) {
			chNum = getIntent().getStringExtra("CHNUM");
			title = getIntent().getStringExtra("TITLE");
			create = getIntent().getBooleanExtra("CREATE", false);
			masterId = getIntent().getStringExtra("MASTERID");
		} else {
			StaticData.session_id = savedInstanceState.getString(SAVE_ID_STATIC_SESSIONID);
			StaticData.phone = savedInstanceState.getString(SAVE_ID_STATIC_PHONE);
			StaticData.nick = savedInstanceState.getString(SAVE_ID_STATIC_NICK);
			StaticData.pwd = savedInstanceState.getString(SAVE_ID_STATIC_PWD);
			StaticData.latitude = savedInstanceState.getDouble(SAVE_ID_STATIC_LATITUDE);
			StaticData.longitude = savedInstanceState.getDouble(SAVE_ID_STATIC_LONGITUDE);
			chNum = savedInstanceState.getString(SAVE_ID_CH_NUM);
			title = savedInstanceState.getString(SAVE_ID_CH_TITLE);
			create = savedInstanceState.getBoolean(SAVE_ID_ISCREATE);
			userList = savedInstanceState.getParcelableArrayList(SAVE_ID_USER_LIST);
			masterId = savedInstanceState.getString(SAVE_ID_MASTERID);
		}		
		ArrayList<UserInfo> intentUserList  = getIntent().getParcelableArrayListExtra("USERLIST");
		if( intentUserList != null ) {
			userList = intentUserList;
		}		
		// A fix coordinate of exactly 0 counts as missing and is replaced by the stored StaticData
		// value; with no fix, both stored values are used.
		double latitude = 0;
		double longitude = 0;
		if( myLocation.getLocation() != null ) {
			if( myLocation.getLocation().getLatitude() == 0 ) {
				latitude = StaticData.latitude;
			} else {
				latitude = myLocation.getLocation().getLatitude();
			}
			if( myLocation.getLocation().getLongitude() == 0 ) {
				longitude = StaticData.longitude;
			} else {
				longitude = myLocation.getLocation().getLongitude();
			}
		} else {
			latitude = StaticData.latitude;
			longitude = StaticData.longitude;
		}
		minimap.setMyLocation(latitude, longitude);
		// GeoPoint takes microdegrees, so 37.5 becomes 37500000.
		GeoPoint point = new GeoPoint((int)(latitude * 1E6),(int)(longitude * 1E6));
		mapOverlays.add(new MyItemizedOverlay(myDrawable, this, point, "MY LOCATION",StaticData.phone));
		mapView.getController().setZoom(7);
		mapView.getController().setCenter(point);		
		// updateChannelInfo clears the overlays first and re-adds a marker for each member that
		// has a geocode.
		updateChannelInfo(userList);		
		tvTitle.setText(title);
	}
	
	/**
	 * Saves the session fields held in StaticData together with the channel's own fields, so
	 * onCreate can restore both after recreation.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString(SAVE_ID_STATIC_SESSIONID, StaticData.session_id);
		savedInstanceState.putString(SAVE_ID_STATIC_PHONE, StaticData.phone);
		savedInstanceState.putString(SAVE_ID_STATIC_NICK, StaticData.nick);
		savedInstanceState.putString(SAVE_ID_STATIC_PWD, StaticData.pwd);
		savedInstanceState.putString(SAVE_ID_MASTERID, masterId);
		savedInstanceState.putDouble(SAVE_ID_STATIC_LATITUDE, StaticData.latitude);
		savedInstanceState.putDouble(SAVE_ID_STATIC_LONGITUDE, StaticData.longitude);
		savedInstanceState.putString(SAVE_ID_CH_NUM, chNum);
		savedInstanceState.putString(SAVE_ID_CH_TITLE, title);
		savedInstanceState.putBoolean(SAVE_ID_ISCREATE, create);
		savedInstanceState.putParcelableArrayList(SAVE_ID_USER_LIST, userList);
	}

	/**
	 * Creates the effect sounds once and loads the ready sound that decodeThread plays when the
	 * floor frees. onPause/onStop destroy it and set it to null, so a later session reply loads it
	 * again.
	 */
	private void effectSoundInit(){
		if( effectSnd == null ) {
			effectSnd = new EffectSoundManager(this);
			effectSnd.create();
			effectSnd.load(effectSnd.CALL_BTN_READY, R.raw.ready);
		}
	}

	/**
	 * Click dispatch by view id. Every member row carries TEXT_ID_USERNICK, so one case serves
	 * them all, with the UserInfo in the tag.
	 */
	public void onClick(View v) {		
		switch(v.getId()) {
			// Tapping the minimap toggles the member list over the map, fading it in when shown.
			case R.id.radar : {
				if( svMapUserList.getVisibility() == View.INVISIBLE ) {
					Animation ani = AnimationUtils.loadAnimation(this, R.anim.fade);
					svMapUserList.setAnimation(ani);
					svMapUserList.setVisibility(View.VISIBLE);
				} else if (svMapUserList.getVisibility() == View.VISIBLE ) {
					svMapUserList.setVisibility(View.INVISIBLE);
				}
			}
			break;
		
			// Records the member in the local friend table: a new phone is inserted, and an
			// existing entry whose link is '0' is updated. The button then hides.
			case R.id.btn_channel_user_profile_addfriend : {
				UserInfo uInfo = (UserInfo)v.getTag();
				ArrayList<FriendInfo> fList = fExecSql.searchFriend(
						"id like ?",
						new String[] {
		        				uInfo.getPhone()
		        			}
						);
				if( fList == null || fList.size() == 0 ) {
					fExecSql.insertFriend(uInfo.getPhone(), "1", "0", uInfo.getNick(),1);	
				} else {
					if( fList.get(0).getLink().equalsIgnoreCase("0") ) {
						fExecSql.updateFriend(uInfo.getPhone(), "1", null,null,1);
					} 				
				}
				
				showDefaultDialog(R.string.popup_msg_add_friend, false);
				v.setVisibility(View.GONE);
			}
			break;
			
			case R.id.btn_channel_user_profile_message : {				
				UserInfo uInfo = (UserInfo)v.getTag();	
				showSendMessageDialog(uInfo.getPhone(), uInfo.getNick(), true);
			}
			break;
			
			case R.id.btn_channel_user_profile_kick : {
				UserInfo uInfo = (UserInfo)v.getTag();				
				showKickDialog(uInfo);
			}
			break;
			
			case R.id.btn_channel_user_list_invitation:				
				searchPhoneDialog();
			break;
			
			case R.id.iv_photo_list_detail_img :
				rlPhotoDetail.setVisibility(View.GONE);
				break;
				
			// Writes the full photo bytes kept in the button's tag to a new file named by the
			// current time. A failure is logged, and the saved message still shows.
			case R.id.btn_photo_list_detail_save : {
				FileOutputStream fos = null;
				try {
					File f = new File(PROP_FILE_PATH);
					if( !f.exists() ) {
						f.mkdir();
					}
					File photoFile = new File(PROP_FILE_PATH+System.currentTimeMillis());
					fos = new FileOutputStream(photoFile);
					byte[] buf = (byte[])v.getTag();
					fos.write(buf, 0, buf.length);
					fos.flush();				
				} catch( Exception e ) {
					Log.e(TAG, e.toString(), e );
				} finally {
					if( fos != null ) {
						try {
							fos.close();	
						} catch( Exception ex ) {
						}						
					}					
				}
				showDefaultDialog(R.string.popup_msg_save_photo, false);
				rlPhotoDetail.setVisibility(View.GONE);
			}
			break;
			
			// Fills the gallery from the external image store; ImageCursorAdapter decodes each
			// entry.
			case R.id.btn_channel_photo_menu_load :
			{
				gallery.setVisibility(View.VISIBLE);
				Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		    	ImageCursorAdapter adapter = new ImageCursorAdapter(this, c);
		    	gallery.setAdapter(adapter);
			}
			break;
			
			// Uploads the previewed bitmap only when one is selected, then resets the menu; the
			// PKT_PHOTO_SHARE reply closes the progress dialog.
			case R.id.btn_channel_photo_menu_photographing :
			{
				if( isSelPhoto ) {
					BitmapDrawable bDr = (BitmapDrawable) ivSelPhoto.getBackground();
					showProgressDialog(R.string.progress_photo_upload);
					sendCmPhotoShare(bDr.getBitmap());
					isSelPhoto = false;
					ivSelPhoto.setBackgroundResource(R.drawable.empty);
					gallery.setVisibility(View.GONE);
					rlPhotoMenu.setVisibility(View.GONE);
				}			
			}
			break;
			
			case R.id.btn_channel_photo_menu_cancel : {
				isSelPhoto = false;
				ivSelPhoto.setBackgroundResource(R.drawable.empty);
				gallery.setVisibility(View.GONE);
				rlPhotoMenu.setVisibility(View.GONE);
			}
			break;
			
			// Selects a member row: moves the highlight, resets the profile panel and asks for the
			// profile, which PKT_PROFILE_QUERY fills in.
			case TEXT_ID_USERNICK : {
				if( selRlView != null ) {
					selRlView.setBackgroundColor(Color.TRANSPARENT);	
				}				
				v.setBackgroundResource(R.drawable.area3);
				selRlView = (RelativeLayout)v;
				ivProfilePhoto.setImageResource(R.drawable.no_image);
				tvProfileSex.setText("Sex :");
				tvProfileAge.setText("Age :");
				UserInfo userInfo = (UserInfo)v.getTag();
				addFriend.setVisibility(View.INVISIBLE);
				messageFriend.setVisibility(View.GONE);
				kickFriend.setVisibility(View.GONE);
				sendCmProfileQuery(userInfo.getPhone());
			}
			break;
		}	
	}

	/**
	 * Touch dispatch. Returning true consumes the event; returning false on a talk-button
	 * ACTION_DOWN means the rest of that gesture is not delivered here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.btn_talk:
				// A press sends a key query unless one is pending or the last turn ended less than
				// 1 s ago; both refusals vibrate. isKeyUp 0 lets the timer run once the floor is
				// granted.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(!isKeyQueryResult ) {
						btnRecord.setImageResource(R.drawable.talk_button);
						if( (keyQueryDelayTime + 1000)  < System.currentTimeMillis() ) {
							sendCmKeyQuery();
							isKeyUp = 0;
							isKeyQueryResult = true;
						} else {
							vibrator.vibrate(100);
						}						
					} else {
						vibrator.vibrate(100);
						return false;
					}
				} else if(event.getAction() == MotionEvent.ACTION_UP){
					btnRecord.setImageResource(R.drawable.talk_button_2);
					if( isKeyUp == 0 ) {
						isKeyUp = 1;
					}
				}				
				break;
			// Each tab highlights on DOWN and switches panels on UP; touches on the tab already
			// open do nothing.
			case R.id.btn_mapview  : {
				if( selTabIndex != TAB_MAP ) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						btnMap.setBackgroundResource(R.drawable.tab_press);						
					} else if(event.getAction() == MotionEvent.ACTION_UP){
						btnMap.setBackgroundResource(R.drawable.tab_selected);
						btnUser.setBackgroundResource(R.drawable.tab_non);
						btnPhoto.setBackgroundResource(R.drawable.tab_non);
						ivMap.setImageResource(R.drawable.text_map);
						ivUser.setImageResource(R.drawable.text_user_2);
						ivPhoto.setImageResource(R.drawable.text_photo_2);
						tvMap.setTextColor(Color.BLACK);
						tvUser.setTextColor(Color.WHITE);
						tvPhoto.setTextColor(Color.WHITE);			
						rlMapview.setVisibility(View.VISIBLE);
						rlPhotoList.setVisibility(View.INVISIBLE);
						rlUserList.setVisibility(View.INVISIBLE);
						selTabIndex = TAB_MAP;
					}
				}				
			}
			break;
			
			case R.id.btn_user_list  : {
				if( selTabIndex != TAB_USER ) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						btnUser.setBackgroundResource(R.drawable.tab_press);						
					} else if(event.getAction() == MotionEvent.ACTION_UP){
						btnMap.setBackgroundResource(R.drawable.tab_non);
						btnUser.setBackgroundResource(R.drawable.tab_selected);
						btnPhoto.setBackgroundResource(R.drawable.tab_non);
						ivMap.setImageResource(R.drawable.text_map_2);
						ivUser.setImageResource(R.drawable.text_user);
						ivPhoto.setImageResource(R.drawable.text_photo_2);
						tvMap.setTextColor(Color.WHITE);
						tvUser.setTextColor(Color.BLACK);
						tvPhoto.setTextColor(Color.WHITE);						
						rlUserList.setVisibility(View.VISIBLE);
						rlPhotoList.setVisibility(View.INVISIBLE);
						rlMapview.setVisibility(View.INVISIBLE);
						selTabIndex  = TAB_USER;
						
						// Reopening the user tab queries the selected member again, so the photo,
						// fetched only on this tab, loads.
						if( selRlView != null ) {
							UserInfo uInfo = (UserInfo) selRlView.getTag();
							sendCmProfileQuery(uInfo.getPhone());								
						} 
					}
				}
			}
			break;
			
			case R.id.btn_photo_list  : {				
				if( selTabIndex != TAB_PHOTO ) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						btnPhoto.setBackgroundResource(R.drawable.tab_press);						
					} else if(event.getAction() == MotionEvent.ACTION_UP){
						btnMap.setBackgroundResource(R.drawable.tab_non);
						btnUser.setBackgroundResource(R.drawable.tab_non);
						btnPhoto.setBackgroundResource(R.drawable.tab_selected);
						ivMap.setImageResource(R.drawable.text_map_2);
						ivUser.setImageResource(R.drawable.text_user_2);
						ivPhoto.setImageResource(R.drawable.text_photo);
						tvMap.setTextColor(Color.WHITE);
						tvUser.setTextColor(Color.WHITE);
						tvPhoto.setTextColor(Color.BLACK);					
						rlPhotoList.setVisibility(View.VISIBLE);
						rlUserList.setVisibility(View.INVISIBLE);
						rlMapview.setVisibility(View.INVISIBLE);
						selTabIndex  = TAB_PHOTO;
						// Wakes photoShareThread, which skips its queue while another tab is open.
						synchronized (photoShareThread) {
							photoShareThread.notify();
						}						
					}
				}				
			}
			break;
			
			// A scroll cancels the pending tap on a map-user row, so its UP does not move the map.
			case R.id.sv_map_user_list : {
				if( event.getAction() == MotionEvent.ACTION_MOVE && isSelMapUserUp )  {
					selMapUser.setBackgroundResource(R.drawable.map_user);
					isSelMapUserUp = false;
				}
				return this.onTouchEvent(event);
			}
			
			// Map-user rows: DOWN highlights the row and arms the tap. UP centres the map on the
			// member's 'lat,lon' geocode and hides the list.
			case TEXT_ID_MAPUSER : {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					selMapUser = (RelativeLayout)v;
					isSelMapUserUp = true;
					v.setBackgroundResource(R.drawable.map_user_2);					
				} else if (event.getAction() == MotionEvent.ACTION_UP && isSelMapUserUp) {
					UserInfo uInfo = (UserInfo)v.getTag();				
					String[] temp = uInfo.getGeoCode().split(",");
					GeoPoint point = new GeoPoint((int)(Double.parseDouble(temp[0]) * 1E6),(int)(Double.parseDouble(temp[1]) * 1E6));
					mapView.getController().setCenter(point);
					v.setBackgroundResource(R.drawable.map_user);
					isSelMapUserUp = false;
					svMapUserList.setVisibility(View.INVISIBLE);
				} 
			}			
		}
		return true;
	}
	
	/**
	 * MapActivity requires this; the screen shows no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Holds a dim-screen wake lock while visible, calls StartService on the ad view and opens the
	 * friend database. It then closes ChannelList's progress dialog, enables error dialogs and
	 * posts NETWORK_CONNECT behind a loading dialog.
	 */
	@Override
	public void onResume() {
		super.onResume();		
		PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);  
		wakeLock= pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MReport");  
		wakeLock.acquire();		
		AdView adView = (AdView)findViewById(R.id.ad);  
		adView.StartService();
		
		fExecSql.init(this);
		
		if( ChannelList.progressDialog != null && ChannelList.progressDialog.isShowing() ) {
			ChannelList.progressDialog.cancel();
		}			

		StaticData.isLogin = true;
		
		isNetError = true;
		showProgressDialog(R.string.progress_loding);
		mhandle.sendEmptyMessage(DefineActivity.NETWORK_CONNECT);
	}	
	
	@Override
	protected void onDestroy() {
		myLocation.removeUpdates();	
		fExecSql.close();
		super.onDestroy();
	}

	/**
	 * Runs the same teardown as onPause inside one try, so a failure is only logged. Each worker
	 * flag is cleared before its own monitor is notified, so a waiting thread wakes, sees the flag
	 * and leaves its loop.
	 */
	@Override
	public void onStop()  {
		try {
			super.onStop();
			Log.i("TEST", " -----onStop---- ");
			fExecSql.close();
			if( wakeLock != null && wakeLock.isHeld() ) {
				wakeLock.release();
			}
			isAlive = false; 	
			synchronized (readThread) {
				readThread.notify();	
			}
			isPhotoShareAlive = false;
			photoShareList.clear();
			synchronized (photoShareThread) {
				photoShareThread.notifyAll();	
			}
			try {
				if( aTrack != null ) {
					aTrack.stop();
					aTrack = null;	
				}				
			} catch( Exception e ) {
				Log.e(TAG, e.toString(), e);
			}
			isDecodeAlive = false;
			synchronized (decodeThread) {
				decodeThread.notifyAll();				
			}
			
			myLocation.removeUpdates();
			
		    isNetError = false;		    
		    if (tcpSocket != null) {
		            tcpSocket.close();
		    }
		    if( tcpPrivateSocket != null ) {
		    	tcpPrivateSocket.close();
		    }
		    if( uSocket != null ) {
		        uSocket.socketClose();	    	
		    }		    
		    destroyAudioRecord();	    
		    
		    if( effectSnd != null ) {
		    	effectSnd.destroy();
		    	effectSnd = null;
		    }
		    if( mToneGenerator != null ) {
		    	mToneGenerator.release();
		    	mToneGenerator = null;
		    }		    
		} catch (Exception e) {
			Log.e("TEST", e.toString(), e);	
		}	
	}
	
	/**
	 * Releases what onResume and the session reply set up: wake lock, ad service, database, the
	 * three workers, the track, location updates, all sockets, the recorder, effect sounds and the
	 * tone generator. isNetError is cleared before the sockets close, so errors from closing show
	 * no dialog.
	 */
	@Override 
	protected void onPause() { 
		super.onPause();
		fExecSql.close();
		if( wakeLock != null && wakeLock.isHeld() ) {
			wakeLock.release();
		}
		AdView adView = (AdView)findViewById(R.id.ad);  
		adView.StopService();
		
		isAlive = false; 	
		synchronized (readThread) {
			readThread.notify();	
		}
		isPhotoShareAlive = false;
		photoShareList.clear();
		synchronized (photoShareThread) {
			photoShareThread.notifyAll();	
		}
		try {
			if( aTrack != null ) {
				aTrack.stop();
				aTrack = null;	
			}				
		} catch( Exception e ) {
			Log.e(TAG, e.toString(), e);
		}
		isDecodeAlive = false;
		synchronized (decodeThread) {
			decodeThread.notifyAll();				
		}		
		myLocation.removeUpdates();
	    isNetError = false;
	    if (tcpSocket != null) {
	            tcpSocket.close();
	    }
	    if( tcpPrivateSocket != null ) {
	    	tcpPrivateSocket.close();
	    }
	    if( uSocket != null ) {
	        uSocket.socketClose();	    	
	    }	    
	    if( defaultDialog != null ) {
	    	defaultDialog.dismiss();
	    }
	    destroyAudioRecord();	    
	    
	    if( effectSnd != null ) {
	    	effectSnd.destroy();
	    	effectSnd = null;
	    }
	    if( mToneGenerator != null ) {
	    	mToneGenerator.release();
	    	mToneGenerator = null;
	    }
	} 
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
	}
	
	/**
	 * Volume keys change the music stream and copy its level to the ring and system streams. Back
	 * asks for confirmation instead of leaving, and exit then goes through the dialog's
	 * channel-out.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( keyCode ==  KeyEvent.KEYCODE_VOLUME_UP ) {
			AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);		
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
			mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
		} else if( keyCode ==  KeyEvent.KEYCODE_VOLUME_DOWN ) {
			AudioManager mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);		
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);
			mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
			mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
		} else if( keyCode == KeyEvent.KEYCODE_BACK ){
			showDefaultDialog(R.string.popup_msg_channel_exit, true);
			return false;
		}
		super.onKeyDown(keyCode, event);
		return true;
	}
	
	/**
	 * Rebuilds the map markers, the map member list and the user list from userList, keeping the
	 * selected row matched by phone. Members with an empty geocode appear only in the user list,
	 * and mapCount counts the rest. A member that throws, such as one whose geocode has no comma,
	 * is logged and skipped. An empty list clears everything but leaves the counters unchanged.
	 */
	private void updateChannelInfo(ArrayList<UserInfo> userList) {
		boolean isSelUser = false;
		UserInfo uIn = null;
		
		if( selRlView != null ) {
			selRlView.setBackgroundColor(Color.TRANSPARENT);
			uIn = (UserInfo)selRlView.getTag();
		}
		
		mapOverlays.clear();		
		llUserList.removeAllViews();	
		llMapUserList.removeAllViews();
		if( userList.size() > 0 ) {
			int mapCount = 0;
			for ( int i = 0; i < userList.size(); i++ )
			{
				try {	
					UserInfo uinfo = userList.get(i);					
					if( !uinfo.getGeoCode().equalsIgnoreCase("")  ) {
						String[] temp = uinfo.getGeoCode().split(",");
						GeoPoint point = new GeoPoint((int)(Double.parseDouble(temp[0]) * 1E6),(int)(Double.parseDouble(temp[1]) * 1E6));
						if (!uinfo.getPhone().equalsIgnoreCase(StaticData.phone)) {
							minimap.addULoction(Double.parseDouble(temp[0]), Double.parseDouble(temp[1]));
							mapOverlays.add(new MyItemizedOverlay(userDrawable, this, point,uinfo.getNick(),uinfo.getPhone()));
						}
						else {							
							mapOverlays.add(new MyItemizedOverlay(myDrawable, this, point, "MY LOCATION",uinfo.getPhone()));
						}
						mapCount++;	
						
						addMapUserList(llMapUserList, uinfo);						
					}				
					
					boolean isMaster = false;
					if( masterId.equals(uinfo.getPhone()) ) {
						isMaster = true;
					}		
					if( uIn != null && uIn.getPhone().equals(uinfo.getPhone()) ) {
						isSelUser = true;
						addUserList(llUserList, uinfo , 0, isMaster);
					} else {
						addUserList(llUserList, uinfo , -1, isMaster);
					}
				} catch( Exception e )  {
					Log.e(TAG, e.toString(), e);
				}				
			}			
			
			// The selected member is no longer in the list, so the profile panel and its buttons
			// reset.
			if( !isSelUser ) {
				selRlView = null;
				addFriend.setVisibility(View.INVISIBLE);
				messageFriend.setVisibility(View.GONE);
				kickFriend.setVisibility(View.GONE);
				tvProfileSex.setText("Sex :");
				tvProfileAge.setText("Age :");
				ivProfilePhoto.setImageResource(R.drawable.no_image);
			}
			
			mapView.invalidate();
			tvMap.setText(String.format("(%d)",mapCount));
			tvUser.setText(String.format("(%d)",userList.size()));
		}		
	}
	
	/**
	 * Requests a photo over the main TCP socket. packetNum picks which reply case handles it; size
	 * '0' is used for full and profile images and '135' for thumbnails.
	 */
	private void sendCmPhotoQuery(short packetNum, String photoId, String width, String height ) {
		CmPhotoQuery cmPhotoQuery = new CmPhotoQuery();
		cmPhotoQuery.setSession_id(StaticData.session_id);
		cmPhotoQuery.setPhotoId(photoId);
		cmPhotoQuery.setWidth(width);
		cmPhotoQuery.setHeight(height);
		cmPhotoQuery.setPacketNum(packetNum);
		tcpSocket.send(cmPhotoQuery);		
	}
	
	private void sendCmFriendInvite(String phone, String msg ) {
		CmFriendInvite cmFriendInvite = new CmFriendInvite();
		cmFriendInvite.setSession_id(StaticData.session_id);
		cmFriendInvite.setChnum(chNum);
		cmFriendInvite.setPhone(phone);
		cmFriendInvite.setMsg(msg);
		tcpSocket.send(cmFriendInvite);
	}
	
	/**
	 * Compresses at JPEG quality 100, and again at 50 if the result is over 200 KB (204800 bytes);
	 * if it is still too large, a toast shows. Otherwise it builds the raw packet and uploads it
	 * on a new PhotoUploadSocket thread. Example: 150000 bytes of JPEG give packetLen 150011, with
	 * the photo at offset 11. A non-numeric session id throws in parseInt and is logged.
	 */
	private void sendCmPhotoShare(Bitmap bitmap){
		try {
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream();		
			bitmap.compress(Bitmap.CompressFormat.JPEG , 100, byteArray);			
			byte[] photo = byteArray.toByteArray();	
			if( photo.length > 200*1024 ) {
				byteArray.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG , 50, byteArray);		
				photo = byteArray.toByteArray();
			}
			if( photo.length > 200*1024 ) {
				Toast.makeText(this, "Photo over size", Toast.LENGTH_SHORT).show();
			} else {				
				// header: length(4) + packet number(2) + flag(1) + session(4)
				int packetLen = photo.length + 11;
				byte[] len = DataUtil.intToByte(packetLen );
				byte[] packetNum = DataUtil.shortToByteArray(DefinePacket.PKT_PHOTO_SHARE);
				byte[] session = DataUtil.intToByte(Integer.parseInt(StaticData.session_id) );
				byte[] sendBuffer = new byte[packetLen];
				System.arraycopy(len, 0, sendBuffer, 0, 4);
				System.arraycopy(packetNum, 0, sendBuffer, 4, 2);
				sendBuffer[6] = 0;
				System.arraycopy(session, 0, sendBuffer, 7, 4);
				System.arraycopy(photo, 0, sendBuffer, 11, photo.length);
				PhotoUploadSocket pSocket = new PhotoUploadSocket(sendBuffer);
				new Thread(pSocket).start();	
			}
		} catch( Exception e ) {
			Log.e(TAG, e.toString(), e);
		}
	}
	
	private void sendCmForcedExit(String phone ) {
		CmForcedExit cmforcedExit = new CmForcedExit();
		cmforcedExit.setPhone(phone);
		cmforcedExit.setSession_id(StaticData.session_id);
		tcpSocket.send(cmforcedExit);
	}
	
	private void sendCmProfileQuery(String phone ) {
		CmProFileQuery cmProfileQuery = new CmProFileQuery();
		cmProfileQuery.setPhone(phone);
		cmProfileQuery.setSession_id(StaticData.session_id);
		tcpSocket.send(cmProfileQuery);		
	}
		
	private void sendCmChannelOut(String phone ) {
		CmChannelOut cmChannelOut = new CmChannelOut();
		cmChannelOut.setSession_id(StaticData.session_id);
		cmChannelOut.setPhone(phone);
		tcpSocket.send(cmChannelOut);				
	}
	
	/**
	 * With LOCATION-ACCESS 1, it sends the current fix, replacing a coordinate of exactly 0 with
	 * the stored value. Otherwise it sends no geocode and places the minimap at 0,0.
	 */
	private void sendCmUserInfoUpdate(String chNum, String nick ) {
		SharedPreferences pref = getSharedPreferences("PLAYTALK", MODE_PRIVATE);					
		int isLocation = pref.getInt("LOCATION-ACCESS",1);
		double latitude = 0;
		double longitude = 0;
		
		if( isLocation == 1 ) {
			if( myLocation.getLocation() != null ) {
				if( myLocation.getLocation().getLatitude() == 0 ) {
					latitude = StaticData.latitude;
				} else {
					latitude = myLocation.getLocation().getLatitude();
				}
				if( myLocation.getLocation().getLongitude() == 0 ) {
					longitude = StaticData.longitude;
				} else {
					longitude = myLocation.getLocation().getLongitude();
				}
			} else {
				latitude = StaticData.latitude;
				longitude = StaticData.longitude;
			}
		} 		
		minimap.setMyLocation(latitude, longitude);
		
		CmUserInfoUpdate cmUserInfoUpdate = new CmUserInfoUpdate();
		cmUserInfoUpdate.setSessionId(StaticData.session_id);
		cmUserInfoUpdate.setNick(nick);
		cmUserInfoUpdate.setChNum(chNum);		
		if( isLocation == 1  ) {
			cmUserInfoUpdate.setGeoCode(Double.toString(latitude), Double.toString(longitude));
		}
		cmUserInfoUpdate.setPhone(StaticData.phone);
		tcpSocket.send(cmUserInfoUpdate);	
	}
	
	/**
	 * Floor request on the private socket; the answer arrives as PKT_KEY_QUERY.
	 */
	private void sendCmKeyQuery() {
		CmKeyQuery cmKeyQuery = new CmKeyQuery();
		cmKeyQuery.setSession_id(StaticData.session_id);
		cmKeyQuery.setChNum(chNum);
		tcpPrivateSocket.send(cmKeyQuery);
	}
	
	private void sendCmFriendQuery(String phone) {
		CmFriendQuery cmFriendQuery = new CmFriendQuery();
		cmFriendQuery.setSession_id(StaticData.session_id);
		cmFriendQuery.setPhone(phone);
		tcpSocket.send(cmFriendQuery);
	}
	
	/**
	 * Tells the server the turn has ended, on the private socket like the key query.
	 */
	private void sendCmRecordEnd() {
		CmRecordEnd cmRecordEnd = new CmRecordEnd();
		cmRecordEnd.setPhone(StaticData.phone);
		cmRecordEnd.setSession_id(StaticData.session_id);
		tcpPrivateSocket.send(cmRecordEnd);
	}
	
	/**
	 * Synchronized because readThread and the UI handler (keep-alive, resend) both fill
	 * rtpSendBuffer. The session id, parsed as a long, is the single CSRC entry, and the timestamp
	 * is wall-clock ms. A payload is also copied with its ssrc into beforeSendVoice at index seq
	 * for resending. A null buffer with length 0 sends a packet without payload.
	 */
	private synchronized void sendRtpPacket(byte[] recordBuffer, int length, int seq, long ssrc, boolean isAdd) {
		RtpPacket packet = new RtpPacket(rtpSendBuffer,16);
		packet.setTimestamp(System.currentTimeMillis());
		packet.setPayloadType(97);
		packet.setSequenceNumber(seq);
		packet.setSscr(ssrc);
		packet.setCscrCount(1);
		packet.setCscrList(new long[] {Long.parseLong(StaticData.session_id)});
		if( length > 0 ) {
			packet.setPayload(recordBuffer, length);
			// keep a copy so the packet can be resent on request
			VoiceCompressData d = beforeSendVoice.get(seq); 
			d.ssrc = ssrc;
			d.copy(recordBuffer, length);
		}
		uSocket.send(packet.getPacket(), packet.getLength(), isAdd);
	}
	
	/**
	 * Rounds the platform minimum buffer up to the next multiple of 3200 bytes when it is under
	 * 28800, then halves it into a sample count. Example: 4096 bytes becomes 6400, which is 3200
	 * samples or 400 ms, and the recorder and track each get 6400 bytes. The track reports every
	 * 800 frames (100 ms), which drives audioPlayCount.
	 */
	private void initAudioRecord() {
		bufferSizeBytes = AudioRecord.getMinBufferSize(SAMPLEPERSEC, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if(bufferSizeBytes % 3200 != 0){
			for(int i=1;i<10;i++){
				if(bufferSizeBytes < 3200 *i){
					bufferSizeBytes = 3200 *i;
					break;
				}
			}
		}
		bufferSizeBytes >>= 1;
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLEPERSEC, 
				AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, (bufferSizeBytes<<1));
		aTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLEPERSEC, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, (bufferSizeBytes<<1), AudioTrack.MODE_STREAM);
		
		pcmBuffer = new short[bufferSizeBytes];
		// Adds 100 resend slots on each call; readThread also calls this when the recorder is
		// missing or uninitialised.
		for(int j=0; j<100;j++) {
			beforeSendVoice.add(new VoiceCompressData(DefineSocket.ENCORD_AUDIO_SEND_MIN_BUFFER_LEN));
		}
		aTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());	
		aTrack.setPositionNotificationPeriod((SAMPLEPERSEC/1000)*100);
		aTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
			public void onMarkerReached(AudioTrack track) {
			}
			public void onPeriodicNotification(AudioTrack track) {
				audioPlayCount++;
				// Once playback has caught up with all writes, the time is noted, and decodeThread
				// pauses the track 150 ms later.
				if( audioWriteCount <= audioPlayCount )  {
					endCheckTime = System.currentTimeMillis();
				}
			}			
		});
	}
	
	/**
	 * Stops the recorder or track only if it is running, then releases it and sets it to null, so
	 * readThread's null check and the next initAudioRecord create new ones.
	 */
	private void destroyAudioRecord() {
		if (audioRecord != null) {
			if( audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING){
				audioRecord.stop();
			}	
			audioRecord.release();
			audioRecord = null;
		}
		
		if (aTrack != null) {
			if( aTrack != null &&  aTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
				aTrack.stop();
			}	
			aTrack.release();
			aTrack = null;
		}
	}
	
	private Dialog inviteMsgDialog = null;
	
	/**
	 * Builds a new dialog for each message, showing the nick and text; the join button is hidden,
	 * so OK only closes it.
	 */
	private void showInviteMsgDialog(InviteMessage inviteMessage) {
		inviteMsgDialog = new Dialog(Channel.this, R.style.Theme_CustomDialog );
		inviteMsgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inviteMsgDialog.setContentView(R.layout.custom_popup_invite_msg);
		TextView tvName = (TextView)inviteMsgDialog.findViewById(R.id.tv_invite_title);				
		TextView tvBody = (TextView)inviteMsgDialog.findViewById(R.id.tv_invite_body);
		tvName.setText("NICK : "+inviteMessage.getNick());
		tvBody.setText(inviteMessage.getMsg());			
		
		ImageOnlyButton btnOk = (ImageOnlyButton)inviteMsgDialog.findViewById(R.id.btn_ok);
		ImageOnlyButton btnJoin = (ImageOnlyButton)inviteMsgDialog.findViewById(R.id.btn_join);	
		
		btnJoin.setVisibility(View.GONE);
		
		btnOk.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {			
				inviteMsgDialog.cancel();
			}
		});
		
		inviteMsgDialog.show();
	}
	
	/**
	 * Fixed id shared by every user-list row, which onClick uses to recognise rows; isSelMapUserUp
	 * and selMapUser track a pending tap on a map-user row.
	 */
	private final int TEXT_ID_USERNICK = 100001;
	private boolean isSelMapUserUp = false;
	private RelativeLayout selMapUser = null;
	
	/**
	 * Adds one 46-pixel row for a member, tagged with its UserInfo. index 0 makes it the selected
	 * row and restores its highlight after a rebuild, while -1 leaves it plain. The moderator's
	 * nick is blue.
	 */
	private void addUserList(LinearLayout userLayout, UserInfo userInfo, int index, boolean isMaster) {
		
		RelativeLayout rlUserNick = new RelativeLayout(this);
		rlUserNick.setId(TEXT_ID_USERNICK);
		rlUserNick.setOnClickListener(this);
		rlUserNick.setTag(userInfo);
		LinearLayout.LayoutParams rlUserNick_param = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 46);
	    rlUserNick_param.setMargins(0, 0, 0, 0);
	    rlUserNick.setLayoutParams(rlUserNick_param);
	    if( index == 0 ) {
	    	selRlView = rlUserNick;   
	    	rlUserNick.setBackgroundResource(R.drawable.area3);	    	
		}
	    
	    TextView tvUserNick = new TextView(this);
	    tvUserNick.setTextSize(20); 
	    if( isMaster ) {
	    	tvUserNick.setTextColor(Color.BLUE);
	    } else {
	    	tvUserNick.setTextColor(Color.BLACK);
	    }	    
	    tvUserNick.setText(userInfo.getNick());
	    tvUserNick.setSingleLine(true);
	    RelativeLayout.LayoutParams tvUserNick_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
	    tvUserNick_param.setMargins(10, 0, 0, 0);
	    tvUserNick.setLayoutParams(tvUserNick_param);
	    rlUserNick.addView(tvUserNick);	
	    
	    userLayout.addView(rlUserNick);
	}
	
	private final int TEXT_ID_MAPUSER = 100002;
	private final int IMG_ID_MAPUSER = 100003;	
	
	/**
	 * Adds a 50-pixel row to the map member list, with the location icon for this phone or the
	 * user icon for others. The nick sits right of the icon, which is why the icon gets
	 * IMG_ID_MAPUSER.
	 */
	private void addMapUserList(LinearLayout mapUserLayout,  UserInfo userInfo) {
		RelativeLayout rlUserNick = new RelativeLayout(this);
		rlUserNick.setId(TEXT_ID_MAPUSER);
		rlUserNick.setOnTouchListener(this);	
		rlUserNick.setTag(userInfo);		
		LinearLayout.LayoutParams rlUserNick_param = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 50);
	    rlUserNick_param.setMargins(0, 0, 0, 0);
	    rlUserNick.setBackgroundResource(R.drawable.map_user);	    
	    rlUserNick.setLayoutParams(rlUserNick_param);
	    
	    ImageView ivIcon = new ImageView(this);
	    ivIcon.setId(IMG_ID_MAPUSER);
	    if( userInfo.getPhone().equalsIgnoreCase(StaticData.phone) ) {
	    	ivIcon.setImageResource(R.drawable.mylocation);
	    } else {
	    	ivIcon.setImageResource(R.drawable.user);
	    }
	    RelativeLayout.LayoutParams ivIcon_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	    ivIcon_param.addRule(RelativeLayout.CENTER_VERTICAL);
	    ivIcon_param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    ivIcon_param.setMargins(10, 0, 0, 0);
	    ivIcon.setLayoutParams(ivIcon_param);
	   	    
	    TextView tvUserNick = new TextView(this);
	    tvUserNick.setTextSize(20); 
	    tvUserNick.setTextColor(Color.BLACK);
	    tvUserNick.setText(userInfo.getNick());
	    tvUserNick.setSingleLine(true);
	    RelativeLayout.LayoutParams tvUserNick_param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    tvUserNick_param.addRule(RelativeLayout.RIGHT_OF, ivIcon.getId());
	    tvUserNick_param.addRule(RelativeLayout.CENTER_VERTICAL);
	    tvUserNick_param.setMargins(5, 0, 10, 0);
	    tvUserNick.setLayoutParams(tvUserNick_param);
	    rlUserNick.addView(ivIcon);
	    rlUserNick.addView(tvUserNick);	
	    
	    mapUserLayout.addView(rlUserNick);
	}
	
	/**
	 * One marker per overlay, anchored by its bottom centre at the given point. populate runs
	 * after the item is added so the map can draw it. Tapping shows the name passed in as the
	 * snippet, and id holds the member's phone.
	 */
	class MyItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		private Context mContext = null;
		private String id = null;
		
		public MyItemizedOverlay(Drawable defaultMarker, Context context, GeoPoint geoPoint, String name, String id) {
			super(boundCenterBottom(defaultMarker));
			mContext = context;
			this.id = id;
			mOverlays.add(new OverlayItem(geoPoint, "", name));
			populate();
		}
		
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}
		
		public int size() {
			return mOverlays.size();
		}

		protected boolean onTap(int index) {
			Toast.makeText(mContext, mOverlays.get(index).getSnippet(), Toast.LENGTH_SHORT).show();
			return true;
		}
	}
	
	private Dialog searchPhoneDialog = null;
	private SearchFriendAdapter searchFriendAdapter = null;	
	private ArrayList<FriendInfo> searchFriendList = new ArrayList<FriendInfo>();
	private ListView lvSearhResult = null;
	
	/**
	 * Opens a new friend picker listing stored friends whose app and link are '1'. OK searches the
	 * table with the text wrapped in % for LIKE ('ab' becomes '%ab%') and replaces the list.
	 * Picking a row starts the invite message flow.
	 */
	private void searchPhoneDialog() {
		if( lvSearhResult != null ) {
			searchFriendList.clear();
		}
		searchPhoneDialog = new Dialog(Channel.this, R.style.Theme_CustomDialog );
		searchPhoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		searchPhoneDialog.setContentView(R.layout.custom_popup_search_phone);			
		
		ImageOnlyButton btnOk = (ImageOnlyButton)searchPhoneDialog.findViewById(R.id.btn_search_ok);					
		EditText etText = (EditText)searchPhoneDialog.findViewById(R.id.et_search_text);		
		
		ArrayList<FriendInfo> list = fExecSql.searchFriend(
    			"app like ? and link like ?",
    			new String[] {
    				"1","1"
    			});		
		searchFriendList.addAll(list);
		
		lvSearhResult = (ListView)searchPhoneDialog.findViewById(R.id.lv_search_result);
		lvSearhResult.setOnItemClickListener(searchListOnItemClick);
		searchFriendAdapter = new SearchFriendAdapter(Channel.this, R.id.lv_search_result, searchFriendList);		
		lvSearhResult.setAdapter(searchFriendAdapter); 		
		
		btnOk.setTag(etText);
		btnOk.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				EditText etText = (EditText)v.getTag();
				String searchText = etText.getText().toString();
				if( searchText.length() > 0 ) {
					searchText = String.format("%%%s%%", searchText);						
					searchFriendList.clear();
					searchFriendAdapter.notifyDataSetChanged();
					ArrayList<FriendInfo> list = fExecSql.searchFriend(
			    			"id like ? or name like ? and link like ?",
			    			new String[] {
			    				searchText, searchText, "1"
			    			});	
					
					searchFriendList.addAll(list);
					searchFriendAdapter.notifyDataSetChanged();					
				}
			}
		});		
		searchPhoneDialog.show();
	}
	
	String sendProfileQueryPhone = "";
	String sendProfileQueryName = "";
	
	/**
	 * Opens the message dialog for the picked friend in invite mode and closes the picker.
	 */
	AdapterView.OnItemClickListener searchListOnItemClick = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			FriendInfo fInfo = (FriendInfo)v.getTag();
			showSendMessageDialog(fInfo.getPhone(), fInfo.getName(), false);			
			searchPhoneDialog.cancel();			
		}
	};
	
	private EditText etSmsMessageText;
	
	private Dialog sendMessageInputDialog = null;
	
	/**
	 * Asks for a message to the given phone. From the friend picker (isMessage false), it keeps
	 * the text and sends a friend query, and the reply decides between a server invite and an SMS.
	 * From a member profile, it sends the invite directly.
	 */
	private void showSendMessageDialog(String phone, String name, boolean isMessage ) {
		tempSmsMessagePhone = phone;
		sendMessageInputDialog = new Dialog(Channel.this, R.style.Theme_CustomDialog );
		sendMessageInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sendMessageInputDialog.setContentView(R.layout.custom_popup_sms_message);		
		TextView tvNick = (TextView)sendMessageInputDialog.findViewById(R.id.tv_message_nick);	
		tvNick.setText(String.format("NAME : %s", name));
		ImageOnlyButton btnOk = (ImageOnlyButton)sendMessageInputDialog.findViewById(R.id.btn_invite);
		etSmsMessageText = (EditText)sendMessageInputDialog.findViewById(R.id.et_sms_message);
		btnOk.setTag(phone);
		if( !isMessage ) {
			btnOk.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					tempSmsMessageString =  etSmsMessageText.getText().toString();
					sendCmFriendQuery((String)v.getTag());				
					sendMessageInputDialog.cancel();		
				}
			});	
		} else {
			btnOk.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {	
					sendMessageInputDialog.cancel();	
					sendCmFriendInvite((String)v.getTag(), etSmsMessageText.getText().toString() );
					showDefaultDialog(R.string.poup_msg_message_ok, false);
				}
			});	
		}
		
		sendMessageInputDialog.show();
	}
	
	/**
	 * Sends one SMS through the default SmsManager without sent or delivery intents; failures are
	 * only logged.
	 */
	private void sendSMS(String phoneNumber, String message){        	    	  
        try{
            SmsManager sms = SmsManager.getDefault();    	            
            sms.sendTextMessage(phoneNumber, null, message, null, null);            
        } catch (Exception e) {  
            Log.e(TAG, e.toString() );
        }
	}
	
	private Dialog kickDialog = null;
	/**
	 * Reuses one dialog and rebinds its text, tag and listeners on every call. OK sends the forced
	 * exit, whose result comes back as PKT_FORCED_EXIT.
	 */
	public void showKickDialog(final UserInfo uInfo ) {
		try {
			if( kickDialog == null ) {
				kickDialog = new Dialog(Channel.this, R.style.Theme_CustomDialog 	);
				kickDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				kickDialog.setContentView(R.layout.custom_popup_default);
			}			
			TextView tvText = (TextView)kickDialog.findViewById(R.id.tv_default_popup_text);				
			ImageOnlyButton ibtnOk = (ImageOnlyButton)kickDialog.findViewById(R.id.ibtn_ok);
			ImageOnlyButton ibtnCancel = (ImageOnlyButton)kickDialog.findViewById(R.id.ibtn_cancel);
			ibtnOk.setTag(uInfo);
			tvText.setTextSize(18);
			String str = "[ "+uInfo.getNick()+" ]\n"+getString(R.string.popup_msg_channel_kick);
			tvText.setText(str);
			ibtnOk.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {				
					kickDialog.cancel();
					UserInfo uInfo = (UserInfo)v.getTag();
					sendCmForcedExit(uInfo.getPhone());	
				}
			});
			ibtnCancel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {			
					kickDialog.cancel();
				}
			});			
			kickDialog.show();
		} catch( Exception e ) {
			Log.e(TAG, e.toString(), e );
		}
	}
	
	private Dialog defaultDialog = null;
	/**
	 * Reuses one message dialog. Without cancel it shows only OK, except that the network error
	 * closes the screen at once with FINISH_FLAG 2. With cancel it handles two prompts. The exit
	 * prompt sends channel-out and finishes with FINISH_FLAG 1, and the SMS offer sends the invite
	 * by SMS and then shows the invitation message.
	 */
	public void showDefaultDialog(final int flag, boolean isCancel ) {
		try {
			if( defaultDialog == null ) {
				defaultDialog = new Dialog(Channel.this, R.style.Theme_CustomDialog 	);
				defaultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				defaultDialog.setContentView(R.layout.custom_popup_default);
			}			
			TextView tvText = (TextView)defaultDialog.findViewById(R.id.tv_default_popup_text);				
			ImageOnlyButton ibtnOk = (ImageOnlyButton)defaultDialog.findViewById(R.id.ibtn_ok);
			ImageOnlyButton ibtnCancel = (ImageOnlyButton)defaultDialog.findViewById(R.id.ibtn_cancel);
			if (!isCancel) {
				ibtnCancel.setVisibility(View.GONE);				
					tvText.setTextSize(20);
					tvText.setText(flag);	
					if( flag == R.string.popup_error_network ) {
						defaultDialog.cancel();
				        isDecodeAlive = false;
						Intent intent = getIntent();
						intent.putExtra("FINISH_FLAG", 2 );
				        setResult(RESULT_OK, intent);		
						finish();
					} else {
						ibtnOk.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {						
									defaultDialog.cancel();										
							}
						});	
					}
				} else {
					if( flag == R.string.popup_msg_channel_exit ) {
						ibtnCancel.setVisibility(View.VISIBLE);				
						tvText.setTextSize(18);
						tvText.setText(R.string.popup_msg_channel_exit);		
						ibtnOk.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {						
								defaultDialog.cancel();	
						        isDecodeAlive = false;
								sendCmChannelOut(StaticData.phone);
								Intent intent = getIntent();
								intent.putExtra("FINISH_FLAG", 1 );
						        setResult(RESULT_OK, intent);		
								finish();								
							}
						});
						ibtnCancel.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {								
								defaultDialog.cancel();											
							}
						});					
					} else if( flag == R.string.popup_msg_sms_ok ) {
						ibtnCancel.setVisibility(View.VISIBLE);				
						tvText.setTextSize(17);
						tvText.setText(R.string.popup_msg_sms_ok);		
						ibtnOk.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								defaultDialog.cancel();
								
								// One device model gets a fixed invite text; every other model
								// gets the prefix plus the typed message.
								if( Build.MODEL.equalsIgnoreCase("XT720") ) {
									sendSMS(tempSmsMessagePhone, "[PLAYTALK] INVITE MESSAGE");
								} else {
									sendSMS(tempSmsMessagePhone, "[PLAYTALK] "+tempSmsMessageString);
								}	
								showDefaultDialog(R.string.popup_msg_invitation, false);
							}
						});
						ibtnCancel.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {								
									defaultDialog.cancel();									
							}
						});					
					}				
				}					
			defaultDialog.show();
		} catch( Exception e ) {
			Log.e(TAG, e.toString(), e );
		}
	}
	
	private Dialog progressDialog = null;
	/**
	 * Reuses one progress dialog. During loading the back key is swallowed so the dialog cannot be
	 * dismissed, while other progress texts let keys through.
	 */
	public void showProgressDialog(int flag ) {
		try {
			if( progressDialog == null ) {
				progressDialog = new Dialog(Channel.this, R.style.Theme_CustomDialog 	);
				progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				progressDialog.setContentView(R.layout.custom_popup_progress);
			}			
			TextView tvContent = (TextView)progressDialog.findViewById(R.id.tv_content);
			tvContent.setText(flag);

			if( flag == R.string.progress_loding ) {
				progressDialog.setOnKeyListener(new Dialog.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if( keyCode == KeyEvent.KEYCODE_BACK ) {							
							return true;
						}
						return false;
					}
				});
			} else {
				progressDialog.setOnKeyListener(new Dialog.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						return false;
					}
				});
			}
			progressDialog.show();
		} catch( Exception e ) {
			Log.e(TAG, e.toString(), e );
		}
	}
	
	/**
	 * Grid adapter over photoList. Each tile is tagged with its PhotoInfo for gridOnItemClick, and
	 * its thumbnail is decoded from bytes on every bind, showing no_image until the bytes arrive.
	 */
	class PhotoListAdapter extends ArrayAdapter<PhotoInfo> {
		private ArrayList<PhotoInfo> items;	
		public PhotoListAdapter(Context context, int textViewResourceId, ArrayList<PhotoInfo> items) {
				super(context, textViewResourceId, items);
				this.items = items;		
		}
		public View getView(int position, View v, ViewGroup parent) {
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_channel_photo_list_row, null);
			}	
			PhotoInfo photoInfo = items.get(position);
			v.setTag(photoInfo);
			ImageView ivPhoto = (ImageView)v.findViewById(R.id.iv_photo_list_img);
			byte[] bm = photoInfo.getbThmnbNail();
			if( bm != null && bm.length > 0 ) {
				ivPhoto.setImageBitmap(BitmapFactory.decodeByteArray(bm, 0, bm.length));
			} else {
				ivPhoto.setImageResource(R.drawable.no_image);
			}
			
			TextView tvTitle = (TextView)v.findViewById(R.id.tv_photo_list_nick);
			tvTitle.setText(photoInfo.getNick());
			return v;
		}	
	}
	
	/**
	 * Rows show the friend's name and carry the FriendInfo that searchListOnItemClick reads.
	 */
	private class SearchFriendAdapter extends ArrayAdapter<FriendInfo> {
		private ArrayList<FriendInfo> items;
	
		public SearchFriendAdapter(Context context, int textViewResourceId, ArrayList<FriendInfo> items) {
				super(context, textViewResourceId, items);
				this.items = items;			
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_channel_user_list_row, null);
			}	
			
			FriendInfo fInfo = items.get(position);
			v.setTag(fInfo);	
			TextView tvName = (TextView)v.findViewById(R.id.tv_channel_user_list_row_nick);				
			tvName.setText(fInfo.getName());
			return v;
		}	
	}	
	
	/**
	 * Gallery adapter over the media store cursor. Tiles are 150x150 and stretched to fit.
	 * bindView tags each tile with its file path for galleryOnItemClick and decodes a small
	 * preview, leaving the tile empty if anything fails.
	 */
	class ImageCursorAdapter extends CursorAdapter {    	
    	int mGalleryItemBackground;
    	public ImageCursorAdapter(Context c, Cursor cursor) {
    		super(c, cursor);
    		TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
    		mGalleryItemBackground = a.getResourceId(0, 0);
    		a.recycle();
    	}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ImageView img = (ImageView)view;
			try {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				ImageHeaderParser parser = ImageHeaderParser.createInstance(path);
				if( parser != null ) {
					view.setTag(path);		
					File f = new File(path);
					long size = f.length();
					// larger files are decoded with a higher sample size
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Example: a 300 KB file decodes with sampleSize 4, and a 2 MB file with 16.
					if( size < 50*1024 ) {
						options.inSampleSize = 1;	
					}  else if( size < 200*1024 ) {
						options.inSampleSize = 2;
					} else if( size < 600*1024 ) {
						options.inSampleSize = 4;
					} else if( size < 1200*1024 ) {
						options.inSampleSize = 8;
					} else {
						options.inSampleSize = 16;
					}
					options.inTempStorage = decodeBuffer;
					
					if (path != null) {  
						Bitmap src = BitmapFactory.decodeFile(path, options);
						img.setImageBitmap(src);
						img.setBackgroundResource(mGalleryItemBackground);
					}	
				}
			} catch( Exception e ) {
			} 			
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			ImageView v = new ImageView(context);
			v.setLayoutParams(new Gallery.LayoutParams(150,150));
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			return v;
		}    	
    }
}
