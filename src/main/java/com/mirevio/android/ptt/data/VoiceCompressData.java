/*
 * Reusable buffer for one frame of voice data. Its capacity is fixed at construction, and
 * rawBufSize marks how much of it holds valid data.
 */
package com.mirevio.android.ptt.data;

public class VoiceCompressData {
    public byte[] rawBuf;
    public int rawBufSize;
    public long ssrc;
    
    public VoiceCompressData(int bufSize) {
        rawBuf = new byte[bufSize];
        rawBufSize = 0;
        ssrc = 0;
    }

    public boolean copy(byte[] inBuf, int inBufSize) {
        // Data must be strictly smaller than the buffer: with bufSize 320, 320 bytes is rejected
        // and 319 fits. Size 0 only resets rawBufSize. A negative size, or an inBuf shorter than
        // inBufSize, makes arraycopy throw.
        if (inBufSize >= rawBuf.length) {
            return false;
        } else if (inBufSize == 0) {
            rawBufSize = 0;
            return true;
        }
        System.arraycopy(inBuf, 0, rawBuf, 0, inBufSize);
        rawBufSize = inBufSize;
        return true;
    }
}
