/*
 * Receives RTP audio over UDP from the host that the TCP connection chose, and stores each payload
 * in a 100-slot VoiceCompressData queue indexed by sequence number; getVQueue takes the slots in
 * order. socketConnect opens the socket and starts run on a new thread, and socketClose stops it.
 * Gaps get empty slots and resend requests through the shared TCPSocket. Once three slots are
 * queued past playIndex, the handler is told to start playback.
 */
package com.mirevio.android.ptt.net;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.data.VoiceCompressData;
import com.mirevio.android.ptt.define.DefineActivity;
import com.mirevio.android.ptt.define.DefineSocket;
import com.mirevio.android.ptt.net.send.CmRtpQuery;
import com.mirevio.android.ptt.util.RtpPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

public class UDPSocket implements Runnable {

	private final String TAG = "UDPSocket";

	public Handler mHandler;
	private DatagramSocket dSock;
	private DatagramPacket inPacket, outPacket;
	private InetAddress serverAddr;
	private boolean isThread;

	private byte[] buffer = new byte[8192];
	private byte[] readBuffer = new byte[1024];
	public int SequenceNumber = 0;
	private TCPSocket tcpSocket;
	private Activity activity;
	
	public boolean isDecordPlay = false;
	private long lastUdpSendTime = 0;
	private long ssrc = 0;
	
	public boolean isUdpAcccept = false;
	
	/**
	 * get followed by set puts the same object back, so the slots are reused rather than replaced.
	 */
	public ArrayList<VoiceCompressData> vQueue = new ArrayList<VoiceCompressData>();
	public int beforeSeq = 0;
	public int totalQue = 0;
	public int playIndex = 0;
	
	public UDPSocket() {
		for(int i=0;i<100;i++) {
			vQueue.add(new VoiceCompressData(DefineSocket.ENCORD_AUDIO_SEND_BUFFER_LEN));
		}
	}

	public long getLastUdpSendTime() {
		return lastUdpSendTime;
	}

	public void setLastUdpSendTime(long lastUdpSendTime) {
		this.lastUdpSendTime = lastUdpSendTime;
	}

	public boolean isThread() {
		return isThread;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setTcpSocket(TCPSocket tcpSocket) {
		this.tcpSocket = tcpSocket;
	}
	
	public int getPlayQueSize() {
		return vQueue.size();
	}
	
	/**
	 * A slot with rawBufSize 0 returns null and leaves playIndex unchanged, so the same slot is
	 * asked for again on the next call.
	 */
	public VoiceCompressData getVQueue() {
		if(totalQue > 0) {
			VoiceCompressData vcData = vQueue.get(playIndex);
			if(vcData.rawBufSize != 0) {
				playIndex++;
				return vcData;
			}
		}

		return null;
	}

	public boolean socketConnect() {
		boolean isConnect = true;
		try {
			// Uses the host the TCP connection last chose, so setTcpSocket must be called first.
			serverAddr = InetAddress.getByName(tcpSocket.connecIp);

			//UDP 접속
			InetSocketAddress isa = new InetSocketAddress(serverAddr,DefineSocket.SERVER_UDP_PORT);
			dSock = new DatagramSocket();
			dSock.connect(isa);

			inPacket = new DatagramPacket(buffer, buffer.length);
			SequenceNumber = 0;
			isThread = true;
			lastUdpSendTime = 0;
			isUdpAcccept = false;
			new Thread(this).start();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			isConnect = false;
		}
		return isConnect;
	}

	public void socketClose() {
		try {
			
			synchronized (this) {
				isThread = false;
				lastUdpSendTime = 0;
				isUdpAcccept = false;
				
				// Closing dSock makes a blocked receive in run throw; because isThread is already
				// false, the loop then ends.
				if (this.dSock != null) {
					this.dSock.close();
					dSock = null;
				}
			}			
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public void send(byte[] sendBuffer, int length,boolean isAdd) {
		try {
			lastUdpSendTime = System.currentTimeMillis();
			// The socket is connected, so the packet needs no address; SequenceNumber rises only
			// when isAdd is set and the send succeeded.
			this.outPacket = new DatagramPacket(sendBuffer, length);
			this.dSock.send(this.outPacket);
            
            if(StaticData.isDebug)
            	Log.i("SEND_UDP_PACKET","SequenceNumber :: "+SequenceNumber);
			if(isAdd) SequenceNumber++;

            if(StaticData.isDebug)
            	Log.i("SEND_UDP_PACKET","SEND UDP Len :: "+ length);
		} catch (IOException ie) {
			Log.e(TAG, ie.toString());
		}
	}

	public void run() {
		while (isThread) {
			try {
				if (dSock != null) {
					dSock.receive(inPacket);
					// Empty and 16-byte datagrams are skipped and add nothing to the queue.
					if (inPacket.getLength() > 0 && inPacket.getLength() != 16) {
						RtpPacket rtpPacket = new RtpPacket(inPacket.getData(),inPacket.getLength());
						int size = rtpPacket.getPayload(readBuffer,0);
						
						if(StaticData.isDebug)
		                	Log.i("RECV_UDP_PACKET"," SequenceNumber :: "+rtpPacket.getSequenceNumber());
						
						// A new stream begins at sequence 0 or when the SSRC differs from the last
						// one seen; the very first packet, with ssrc still 0, goes to the else
						// branch.
						if(rtpPacket.getSequenceNumber() == 0 || !(ssrc == 0 || ssrc==rtpPacket.getSscr())) {		
							ssrc = rtpPacket.getSscr();		

							totalQue = 0;
							beforeSeq = rtpPacket.getSequenceNumber();
							playIndex = 0;
							// A stream first seen part-way through gets empty slots for the
							// missing numbers, and only the last two (i > beforeSeq-3) are
							// requested. With beforeSeq 5, slots 0 to 4 are filled and 3 and 4 are
							// requested.
							if(beforeSeq!=0) {
								for(int i=0;i<beforeSeq;i++) {
									VoiceCompressData vcData = vQueue.get(totalQue);
								
									vcData.copy(readBuffer,0);
									vQueue.set(totalQue, vcData);
									if(StaticData.isDebug)
										Log.i("RECV_UDP_PACKET","SEND LOSE RTP :: "+totalQue);
									if(i > beforeSeq-3) {
										sendCmRtpQuery(Integer.toString(totalQue));
									}
									totalQue++;
								}
							}
							// From here on, totalQue stays beforeSeq+1 in every branch, so slot n
							// holds sequence n.
							VoiceCompressData vcData = vQueue.get(totalQue);
							vcData.copy(readBuffer,size);
							vQueue.set(totalQue, vcData);
							totalQue++;
						} else {
							// A late packet goes straight to its own slot and leaves totalQue and
							// beforeSeq unchanged.
							if(rtpPacket.getSequenceNumber() < beforeSeq) {
								if(StaticData.isDebug)
									Log.i("RECV_UDP_PACKET","GET LOSE RTP SequenceNumber :: "+rtpPacket.getSequenceNumber()+" time :: " +System.currentTimeMillis());
								int lostSeq = rtpPacket.getSequenceNumber();
								VoiceCompressData vcData = vQueue.get(lostSeq);
							
								vcData.copy(readBuffer,size);
								vQueue.set(lostSeq, vcData);
							} else if(rtpPacket.getSequenceNumber() != (beforeSeq+1)) {
								// With beforeSeq 5 and sequence 9, slots 6 to 8 get empty entries,
								// 7 and 8 are requested because totalQue > 6, and 9 goes into the
								// next slot.
								for(int i=beforeSeq+1;i<rtpPacket.getSequenceNumber();i++) {
									VoiceCompressData vcData = vQueue.get(totalQue);
									
									vcData.copy(readBuffer,0);
									vQueue.set(totalQue, vcData);
									if(StaticData.isDebug)
										Log.i("RECV_UDP_PACKET","SEND LOSE RTP :: "+totalQue);
									if(totalQue > rtpPacket.getSequenceNumber()-3) {
										sendCmRtpQuery(Integer.toString(totalQue));
									}
									totalQue++;
								}
								
								VoiceCompressData vcData = vQueue.get(totalQue);
								vcData.copy(readBuffer,size);
								vQueue.set(totalQue, vcData);
								totalQue++;
								beforeSeq = rtpPacket.getSequenceNumber();
							} else {
								beforeSeq = rtpPacket.getSequenceNumber();
								VoiceCompressData vcData = vQueue.get(totalQue);
								vcData.copy(readBuffer,size);
								vQueue.set(totalQue, vcData);	
								totalQue++;
							}
						}						
						
						// Playback is signalled once three slots are queued past playIndex; while
						// isDecordPlay stays true, the signal is not sent again.
						if(!isDecordPlay && playIndex+3 <= totalQue){
							isDecordPlay = true;
							mHandler.sendEmptyMessage(DefineActivity.PLAY_DECORD_AUDIO);
						}
					} 
				}
			} catch (SocketTimeoutException e) {              
				Log.e(TAG, e.toString(),e);
			}  catch (Exception e) {
				Log.e(TAG, e.toString(),e);
			}
		}
	}

	/**
	 * Asks for a resend over the TCP connection, giving the global session id and the slot index
	 * as text.
	 */
	private void sendCmRtpQuery(String rtpSeq) {		
		CmRtpQuery cmRtpQuery = new CmRtpQuery();
		cmRtpQuery.setSession_id(StaticData.session_id);
		cmRtpQuery.setRtpSeq(rtpSeq);
		tcpSocket.send(cmRtpQuery);
	}
}
