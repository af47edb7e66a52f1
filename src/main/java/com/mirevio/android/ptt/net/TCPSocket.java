/*
 * Keeps one TCP connection to the server, reads length-prefixed frames from it on a background
 * thread and posts each frame to a Handler. init starts connectThread, which connects, starts the
 * read loop in run and sends the first packet or a session query. run and checkOverBuffer rebuild
 * frames in readBuffer from readCount, totalReadSize and overBuffer, and sendMessage passes each
 * full frame on. send and run share lastNetLiveTime to choose between a session-out and a plain
 * network error.
 */
package com.mirevio.android.ptt.net;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.define.DefineActivity;
import com.mirevio.android.ptt.define.DefinePacket;
import com.mirevio.android.ptt.define.DefineSocket;
import com.mirevio.android.ptt.net.send.CmSessionQuery;
import com.mirevio.android.ptt.net.send.Packet;
import com.mirevio.android.ptt.util.DataUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TCPSocket implements Runnable {
	private final String TAG = "SEND_PACKET";
	/**
	 * Largest frame accepted, 210 × 1024 bytes; initReadBuffer rejects longer lengths, so a whole
	 * frame fits readBuffer.
	 */
	private final int MAX_READ_BUFFER = 215040;        // 0.21 M
	
	public boolean isAlive;	
	public String connecIp = "";
	
	Socket socket = null;
	InetAddress serverAddr;

	OutputStream out = null;
	InputStream in = null;	
	
	private byte[] readBuffer = new byte[MAX_READ_BUFFER];
	private byte[] outBuffer;
	
	private byte[] overBuffer = new byte[8192];
	private byte[] buffer = new byte[8192];

	/**
	 * readCount is how many bytes of the current frame are in readBuffer; totalReadSize is that
	 * frame's length from its 4-byte prefix, header included.
	 */
	private int readCount;
	private int overBufferSize = 0;
	private int totalReadSize = 0;
	/**
	 * Time of the last successful send or full frame received. It is 0 until then, so a failure
	 * before any traffic counts as older than SESSION_OUT_TIME and is reported as session out.
	 */
	private long lastNetLiveTime = 0;
	private final long SESSION_OUT_TIME = 110*1000;
	
	boolean isIp = false;
	private boolean isSessionQuery = false;

	Handler handler;
	Activity activity;
	private Packet packet = null;
	
	private int port = 0;
	private int reConnectTime = 1000;

	/**
	 * Counts connect attempts in connectThread: an odd count picks the first host and an even
	 * count picks SERVER_IP_1, and the connect timeout is reTryCount × 3000 ms.
	 */
	private int reTryCount = 1;

	// second address tried; the system property playtalk.server.ip1 points it elsewhere (tests and tries: 127.0.0.1)
	private static final String SERVER_IP_1 = System.getProperty("playtalk.server.ip1", DefineSocket.SERVER_IP_1);
	
	/**
	 * If the read loop is already running, it only stores the arguments and returns true.
	 * Otherwise it connects on a new thread and returns false at once, before the connection
	 * exists.
	 */
	public boolean init(Activity activity,Handler handler,int port,Packet packet,boolean isSessionQuery){
		this.activity = activity;
		this.handler = handler;
		this.port = port;
		this.packet = packet;
		this.isSessionQuery = isSessionQuery;
		boolean wasAlive=false;
		
		if(isAlive){			
			wasAlive = true;
		}else{
			new Thread(connectThread).start();
			wasAlive = false;
		}

		return wasAlive;
	}
	
    public TCPSocket()
	{
		
	}

    /**
     * Clearing isAlive first, under the lock, lets the read loop's catch tell a close apart from a
     * failure, since closing the stream makes the pending read throw.
     */
    public void close() {
		try {
			synchronized (this) {
				isAlive = false;
				this.notifyAll();
			}
			if (in != null)
				in.close();
			
			if (out != null)
				out.close();
			
			if (this.socket != null) {
				this.socket.close();		
				socket = null;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
    
	public void readThreadStart(){
		this.isAlive = true;
    	new Thread(this).start();
    }

	public boolean socketConnect(int port){
		boolean bRet = true;

		try {
			if(!this.isIp) {
				this.connecIp = "ptt-server.example";
				this.isIp = true;
			} else {
				this.connecIp = SERVER_IP_1;
				this.isIp = false;
			}
			
			serverAddr = InetAddress.getByName(this.connecIp);
			this.socket = new Socket();

			InetSocketAddress isa = new InetSocketAddress(serverAddr,port);
			this.socket.connect(isa,reTryCount*(reConnectTime*3));

			this.in = this.socket.getInputStream();
			this.out = this.socket.getOutputStream();
			// The 1 s read timeout lets run wake each second to re-check isAlive; run ignores the
			// SocketTimeoutException this causes.
			this.socket.setSoTimeout(1000);
			reTryCount = 1;
			this.setNotify();
		} catch (Exception e) {
			this.reTryCount++;
			Log.e(TAG,e.toString(),e);
			bRet = false;
		}
		
		return bRet;
	}

	public void setNotify(){
		synchronized (this) {
			notify();
		}
	}
	
    public void send(Packet packetData){
		try {
			outBuffer = packetData.getSendByte();
			out.write(outBuffer);
            out.flush();
            lastNetLiveTime = System.currentTimeMillis();
            Log.e(TAG,"WTRITE END");
        } catch (Exception e) {
        	if(handler != null) {
				// With last traffic 120 s ago, past the 110 s limit, this reports
				// NETWORK_SESSION_OUT; with 30 s ago it reports NETWORK_ERROR.
				if((lastNetLiveTime + SESSION_OUT_TIME) < System.currentTimeMillis()) {
					handler.sendEmptyMessage(DefineActivity.NETWORK_SESSION_OUT);
				} else {
					handler.sendEmptyMessage(DefineActivity.NETWORK_ERROR);
				}
        	}
			Log.e(TAG,e.toString(),e);
		}
	}
    
    public long start = 0;
    
    public void run() {
    	while(this.isAlive){
			try {
				int size = 0;
				
				if(in != null){
					
					size = in.read(buffer);

                    long start = System.currentTimeMillis();
					
					initReadBuffer(buffer, size);
					if(size > 0) {
						// The read runs past the end of the frame. For example, totalReadSize 100,
						// readCount 90 and size 30 give overBufferSize 20 and size 10: 10 bytes
						// finish this frame and the last 20 go to overBuffer.
						if(this.totalReadSize < this.readCount + size) {
							this.overBufferSize = size - (this.totalReadSize-this.readCount);
							size = totalReadSize-this.readCount;
							System.arraycopy(buffer, size, overBuffer, 0, overBufferSize);
                         
						}
						System.arraycopy(buffer, 0, readBuffer, this.readCount, size);
						this.readCount += size;

					}else if(size < 0){
						if(handler != null) {
							if((lastNetLiveTime + SESSION_OUT_TIME) < System.currentTimeMillis()) {
								handler.sendEmptyMessage(DefineActivity.NETWORK_SESSION_OUT);
								return;
							}
							handler.sendEmptyMessage(DefineActivity.NETWORK_ERROR);
						}
						break;
					}					

					// The frame is complete; sendMessage resets readCount to 0 so the next bytes
					// start a new frame.
					if(this.totalReadSize == readCount){
						long end = System.currentTimeMillis();
						long readTime = end-start;
						Log.i("RECV_PACKET", "Recv Read Time :: " + readTime);
						sendMessage();
					}

					checkOverBuffer(overBuffer, this.overBufferSize);
				}
				
			} catch (SocketTimeoutException e) {
				
			} catch (Exception e) {
				// isAlive is false after close(), so the exception raised by closing the stream is
				// not reported.
				if(handler != null && isAlive) {
					if((lastNetLiveTime + SESSION_OUT_TIME) < System.currentTimeMillis()) {
						handler.sendEmptyMessage(DefineActivity.NETWORK_SESSION_OUT);
					} else {
						handler.sendEmptyMessage(DefineActivity.NETWORK_ERROR);
					}
				}
				
				Log.i(TAG,e.toString(),e);
			}
		}
	}
    
    Runnable connectThread = new Runnable() {
	    public void run() {
	    	while(true) {
	    		
				try {
					synchronized (connectThread) {
						connectThread.wait(100);
					}
					
					// Attempt 1 uses the first host with a 3000 ms timeout. After one failure
					// reTryCount is 2, and attempt 2 uses SERVER_IP_1 with 6000 ms. A second
					// failure makes it 3, which reports NETWORK_ERROR.
					if((reTryCount%2)==1) {
						connecIp = "ptt-server.example";
					} else {
						connecIp = SERVER_IP_1;
					}
					
					serverAddr = InetAddress.getByName(connecIp);
					socket = new Socket();
										
					InetSocketAddress isa = new InetSocketAddress(serverAddr,port);					
					socket.connect(isa,reTryCount*(reConnectTime*3));
					
					in = socket.getInputStream();
					out = socket.getOutputStream();
					socket.setSoTimeout(1000);
					reTryCount = 1;
					setNotify();
				} catch (Exception e) {
					reTryCount++;
					
					Log.e(TAG,e.toString(),e);
					
					if(reTryCount <= 2) {
						continue;
					}
				}
				
				
				// This is reached after a success too, with reTryCount already reset to 1, so the
				// read loop starts before the first packet is sent.
				if(reTryCount < 3) {
					readThreadStart();
					
					if(packet != null) {
						send(packet);
					} else if(isSessionQuery) {
						sendCmSessionQuery();
					}
				} else {
		        	if(handler != null)
		        		handler.sendEmptyMessage(DefineActivity.NETWORK_ERROR);
				}
				
				reTryCount = 1;
				break;
	    	}
		}
	};
	
	/**
	 * Reads the 4-byte frame length once this chunk brings readCount to 4 or more. A length below
	 * the header size or above MAX_READ_BUFFER drops the partial frame and throws, and run reports
	 * that as a network error.
	 */
	private void initReadBuffer(byte[] buffer, int size) {
		// the length may come split over two reads: its first bytes are then already in readBuffer
		if(readCount < 4 && readCount + size >= 4){
			byte[] buf = new byte[4];
			System.arraycopy(readBuffer, 0, buf, 0, readCount);
			System.arraycopy(buffer, 0, buf, readCount, 4 - readCount);
			int length = DataUtil.byteToInt(buf);
			if(length < DefinePacket.PACKET_HEADER_SIZE || length > MAX_READ_BUFFER) {
				this.readCount = 0;
				this.overBufferSize = 0;
				throw new IllegalStateException("Invalid packet length :: " + length);
			}
			this.totalReadSize = length;
		}		
	}

	/**
	 * Moves leftover bytes into readBuffer from offset 0, as the start of a frame. For example, 20
	 * leftover bytes with a length of 8 deliver an 8-byte frame and recurse on the other 12, until
	 * no bytes are left or a frame is partial.
	 */
	private void checkOverBuffer(byte[] overBuffer, int overBufferSize) {		
		if(overBufferSize > 0) {
			int size = overBufferSize;
			initReadBuffer(overBuffer, size);
			if(this.totalReadSize < overBufferSize) {
				size = totalReadSize;
				this.overBufferSize = overBufferSize - totalReadSize;
				// A fresh array takes the remainder because the parameter still points at the old
				// array, which is the copy's source.
				this.overBuffer = new byte[8192];
				System.arraycopy(overBuffer, size, this.overBuffer, 0, this.overBufferSize);
			} else {
				this.overBufferSize = 0;
				this.overBuffer = new byte[8192];
			}
			System.arraycopy(overBuffer, 0, readBuffer, 0, size);
			this.readCount += size;
			
			if(this.totalReadSize == readCount){				
				sendMessage();
			}
			
			if(this.overBufferSize > 0) {
				checkOverBuffer(this.overBuffer, this.overBufferSize);
			}
		}
	}

	byte[] packetNumBuffer = new byte[2];
	private void sendMessage(){
        String xml="";
		// The packet number is the 2 bytes after the length, and the body after PACKET_HEADER_SIZE
		// is decoded as UTF-8; xml stays empty if decoding fails.
		System.arraycopy(readBuffer, 4, packetNumBuffer, 0, 2);		
		short packetNum = DataUtil.readShort(packetNumBuffer, 0);

		int bodyLen = this.totalReadSize - DefinePacket.PACKET_HEADER_SIZE;
		
		
		try {
			xml = new String(readBuffer,DefinePacket.PACKET_HEADER_SIZE,bodyLen,"UTF-8");
		} catch (Exception e) {
			Log.e(TAG,e.toString(),e);
		}

        if(StaticData.isDebug)
        {
            Log.i("RECV_PACKET", "packetNum :: " + packetNum);
            Log.i("RECV_PACKET", "Recv Data :: " + xml);
        }
		lastNetLiveTime = System.currentTimeMillis();
		// The message carries what = packet number, plus a Bundle with the trimmed XML under "XML"
		// and the number under "PACKET-NUM"; handler is not null-checked here.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("XML", xml.trim());
		data.putShort("PACKET-NUM", packetNum);
		msg.obj = data;
		msg.what = packetNum;
		this.handler.sendMessage(msg);
		this.readCount = 0;
	}
	
	public void sendCmSessionQuery() {
		CmSessionQuery cmSessionQuery = new CmSessionQuery();
		SharedPreferences prefs = activity.getSharedPreferences("PLAYTALK", Activity.MODE_PRIVATE);
		String session = prefs.getString("SESSION", "");
		cmSessionQuery.setSession_id(session);
		send(cmSessionQuery);
	}
}
