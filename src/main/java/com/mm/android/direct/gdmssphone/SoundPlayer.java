/*
 * Plays short sounds through one SoundPool on the music stream, with up to 10 at once. load maps a
 * caller's index to a sample id, and play starts that sample and remembers its stream id. stop
 * halts the stream and releases the pool. getInstance lazily builds a shared instance on the
 * application context.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundPlayer {
	private static SoundPlayer instance;
	private SoundPool soundPool;
	private Context context;
	private int loadedSoundId = -1;
	public boolean playing = false;

	public SoundPlayer(Context context) {
		this.context = context;
		init(this.context);
	}
	
	public static synchronized SoundPlayer getInstance() {
		if(instance == null) {
			instance = new SoundPlayer(MyApplication.getInstance());
		}
			
		return instance;
	}

	private void init(Context context) {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
		soundMap = new HashMap<Integer, Integer>();
	}

	/**
	 * Does nothing unless play ran since the last stop. Afterwards soundPool and soundMap are
	 * null, so this instance cannot load or play again.
	 */
	public void stop(int resId) {
		if(!playing)
			return;
		soundPool.stop(streamId);
		release();
		playing = false;
	}
	
	HashMap<Integer, Integer> soundMap;
	int streamId;
	/**
	 * loadedSoundId keeps only the latest sample, so release unloads just that one before
	 * releasing the pool.
	 */
	public void load(int index, int resId) {
		loadedSoundId = soundPool.load(context, resId, 1);
		soundMap.put(index, loadedSoundId);
	}
	
	public void release() {
		if(loadedSoundId != -1){
			soundPool.unload(loadedSoundId);
		}
		soundPool.release();
		soundPool = null;
		soundMap.clear();
		soundMap = null;		
	}
	
	
	public void play(int index, int loop) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolumn = am
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Current volume is set to the maximum, so the ratio is 1.0 whenever the maximum is
		// nonzero, e.g. 15 / 15. An index never loaded maps to null, and unboxing it throws.
		float volumnCurrent = audioMaxVolumn;
		float volumnRatio = volumnCurrent / audioMaxVolumn;
		
		streamId = soundPool.play(soundMap.get(index), volumnRatio, volumnRatio, 1, loop, 1);
		playing = true;

	}



}
