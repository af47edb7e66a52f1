/*
 * Uploads one byte buffer to the server's photo port over a new TCP connection each time it runs
 * as a Runnable. It writes the whole buffer once and reads no reply. The stream and socket are
 * closed in every case, and failures are only logged, so the caller is not told about them.
 */
package com.mirevio.android.ptt.net;

import android.util.Log;

import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.define.DefineSocket;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PhotoUploadSocket implements Runnable {

	byte[] sendBuffer;
	
	public PhotoUploadSocket(byte[] sendBuffer) {
		this.sendBuffer = sendBuffer;
	}

	@Override
	public void run() {
		Socket socket =null;
		OutputStream out = null;
		
		try {
			InetAddress serverAddr = InetAddress.getByName("ptt-server.example");
			socket = new Socket();
			InetSocketAddress isa = new InetSocketAddress(serverAddr,DefineSocket.SERVER_PHOTO_PORT);
			// The connection attempt gives up after 5000 ms.
			socket.connect(isa,5000);
			out = socket.getOutputStream();
			out.write(sendBuffer);
            out.flush();          

            if(StaticData.isDebug)
    			Log.i("SEND_PACKET"," PHOTO UPLOAD Len :: "+ sendBuffer.length);
		} catch (Exception e) {
			Log.i("TEST",e.toString(),e);
		} finally{
			
            try {
                if(out != null)
                    out.close();
                
                if(socket != null)
                    socket.close();
            } catch (Exception e) {
            	Log.i("TEST",e.toString(),e);
			}
		}
	}

}
