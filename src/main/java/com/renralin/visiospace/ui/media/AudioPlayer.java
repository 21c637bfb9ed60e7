/*
 * Plays one audio clip at a time per instance through its own MediaPlayer, and keeps a static list
 * of every live instance so that playback started from a Uri, or resumed, pauses all the others
 * and tells their listeners. A caller constructs a player, sets any MediaPlayer listeners before
 * calling a start method, then uses pause and continuePlay, and must call release to free the
 * MediaPlayer and drop the instance from the shared list. The constructor also switches the device
 * audio route between earpiece and speaker from the app configuration.
 */
package com.renralin.visiospace.ui.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.renralin.visiospace.ui.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class AudioPlayer {

	/**
	 * Shared by every instance: the constructor appends to it and release removes from it, so an
	 * instance that is never released stays in it and keeps being paused and notified.
	 */
	private static List<AudioPlayer> all_players = new LinkedList<AudioPlayer>();
	
	private AudioPlayerListener audioPlayerListener;
	  
	public interface AudioPlayerListener{
		public void onBeenPaused();
	}
	private MediaPlayer mAudioPlayer;
	FileInputStream fis = null;
	private MediaPlayer.OnPreparedListener prepareListener;
	private MediaPlayer.OnCompletionListener completeListener;
	private MediaPlayer.OnErrorListener errorListener;
	private AudioManager audioManager;
	
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener){
		prepareListener = listener;
	}
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener){
		completeListener = listener;
	}
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener){
		errorListener = listener;
	}
	
	/**
	 * In earphone mode the call mode is set before the speakerphone is turned off, so sound goes
	 * to the earpiece; otherwise the speakerphone is enabled and the mode returns to normal.
	 */
	public AudioPlayer(Context context, AudioPlayerListener listener){
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		AppConfig appConfig = AppConfig.getInstance();
		if (appConfig.getEnableEarphoneMode()) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(false);
		} else {
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		audioPlayerListener = listener;
		mAudioPlayer = new MediaPlayer();
		all_players.add(this);
	}

	/**
	 * Prepares synchronously from a file descriptor and starts at once, returning false if any
	 * step throws; unlike the Uri overload it leaves other players running.
	 */
	public boolean start(File audio_file){
		boolean result = true;
		try{
			mAudioPlayer.reset();
			// The stream of an earlier start is closed before a new one is opened.
			if(fis != null){
				fis.close();
				fis = null;
			}
			fis = new FileInputStream(audio_file);
			// The stream is kept in a field because the descriptor must stay open while the
			// MediaPlayer reads it; release closes it.
			mAudioPlayer.setDataSource(fis.getFD());
			
			mAudioPlayer.prepare();
			mAudioPlayer.start();
			// Listeners are attached only when set, so a null one leaves any earlier registration
			// on this MediaPlayer in place.
			if(errorListener != null){
				mAudioPlayer.setOnErrorListener(errorListener);
			}
			if(prepareListener != null){
				mAudioPlayer.setOnPreparedListener(prepareListener);
			}
			if(completeListener != null){
				mAudioPlayer.setOnCompletionListener(completeListener);
		    }
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			result = false;
		} catch (SecurityException e) {
			e.printStackTrace();
			result = false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Same sequence as the file overload but reads through the content resolver, and on success
	 * pauses every other registered player.
	 */
	public boolean start(Context context, Uri uri){
		try{
			mAudioPlayer.reset();
			mAudioPlayer.setDataSource(context, uri);
			mAudioPlayer.prepare();
			mAudioPlayer.start();
			if(errorListener != null){
				mAudioPlayer.setOnErrorListener(errorListener);
			}
			if(prepareListener != null){
				mAudioPlayer.setOnPreparedListener(prepareListener);
			}
			if(completeListener != null){
				mAudioPlayer.setOnCompletionListener(completeListener);
		    }
			pauseAllOtherPlayer();
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Reads the shared list by index; each other player is paused only if it is playing, but its
	 * listener is notified either way.
	 */
	private void pauseAllOtherPlayer(){
		int count = all_players.size();
		for(int i = 0; i < count; ++i){
			AudioPlayer player = all_players.get(i);
			if(player != this){
				player.pause();
				if(player.audioPlayerListener != null){
					player.audioPlayerListener.onBeenPaused();
				}
			}
		}
	}
	
	public void pause(){
		if(mAudioPlayer != null && mAudioPlayer.isPlaying()){
			mAudioPlayer.pause();
		}
	}
	/**
	 * Resumes the paused MediaPlayer and then silences the others, so at most this one keeps
	 * playing among the registered players.
	 */
	public void continuePlay(){
		mAudioPlayer.start();
		pauseAllOtherPlayer();
	}
	public void release(){
		if(mAudioPlayer != null){
			mAudioPlayer.release();
		}
		all_players.remove(this);
		// Turning the speakerphone off here affects the device-wide route, not just this player.
		if(audioManager != null){
			audioManager.setSpeakerphoneOn(false);
		}
		if(fis != null){
			try {
				fis.close();
				fis = null;
			} catch (IOException e) {
				// close failure is ignored
			}
		}
	}
}
