package com.mirevio.android.ptt.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Collection;
import java.util.HashMap;

public class EffectSoundManager {
	public int CALL_BTN_DOWN = 101;
	public int CALL_BTN_UP = 102;
	public int CALL_BTN_READY = 103;	

	private SoundPool mSoundPool;	
    private HashMap<Integer, Integer> mSoundPoolMap;
    private HashMap<Integer, Integer> mStreamIdMap = new HashMap<Integer, Integer>();
    private AudioManager   mAudioManager;
    private Context mContext;
	
	public EffectSoundManager(Context context) {
		mContext = context;
	}

	public void create() {
		// SoundPool(최대 동시 재생 음, 스트림 타입, 음 질)
		mSoundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);		
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/**
	 * Calling this before create throws on mSoundPool.
	 */
	public void destroy() {
		if (mSoundPoolMap != null) {
			Collection<Integer> sounds = mSoundPoolMap.values();
			for (int i : sounds) {
				 mSoundPool.unload(i);
			}
			mSoundPoolMap = null;
		}
		
		mSoundPool.release();
	}
	
	public void load(int soundIndex, int resId) {
		// The value stored is the SoundPool sound id, not the resource id; play and playLoop look it
		// up by soundIndex. Its stream id stays 0, which SoundPool ignores, until it is played.
		mSoundPoolMap.put(soundIndex, mSoundPool.load(mContext, resId, 1));
		mStreamIdMap.put(soundIndex, 0);
	}
	
	public void play(int soundIndex) {
		// Getting the user sound settings
		float streamVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Volume is the raw stream index from getStreamVolume, not a 0 to 1 fraction; SoundPool
		// clamps it.
		mStreamIdMap.put(soundIndex, mSoundPool.play(mSoundPoolMap.get(soundIndex), streamVolume, streamVolume,
				1, 0, 1f));
	}
	
	public void playLoop(int soundIndex) {
		// Getting the user sound settings
		float streamVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Loop count -1 repeats until stopped.
		mStreamIdMap.put(soundIndex, mSoundPool.play(mSoundPoolMap.get(soundIndex), streamVolume, streamVolume,
				1, -1, 1f));
	}
	
	public void stop(int soundIndex) {
		// SoundPool stop, pause and resume take a stream id: the one the last play of this sound
		// returned.
		mSoundPool.stop(mStreamIdMap.get(soundIndex));
	}
    
	public void pause(int soundIndex) {
		mSoundPool.pause(mStreamIdMap.get(soundIndex));
	}
    
	public void resume(int soundIndex) {
		mSoundPool.resume(mStreamIdMap.get(soundIndex));
	}
}
