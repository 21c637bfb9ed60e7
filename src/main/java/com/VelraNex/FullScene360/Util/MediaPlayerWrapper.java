/*
 * Drives one MediaPlayer for a sound path and tracks its own play state beside the player, so
 * pause and resume can be told apart. The context must implement MediaPlayer's completion,
 * buffering, info and prepared listener interfaces; the constructor casts it to each, and load
 * attaches them to every new player. load replaces the player only when the path changes.
 * createPlayer chooses the source from the path's prefix and starts asynchronous preparation, so
 * the prepared listener signals when playing can start. release frees the player and restores the
 * default volume and state.
 */
package com.VelraNex.FullScene360.Util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.VelraNex.FullScene360.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class MediaPlayerWrapper {

	private static final String logTag = MediaPlayerWrapper.class.getSimpleName();

	/**
	 * 现在媒体状态
	 */
	private static enum PlayState { MS_NONE, MS_PLAY, MS_PAUSE, MS_STOP };
	
	private final Context context;
	private final MediaPlayer.OnCompletionListener completionListener;
	private final MediaPlayer.OnBufferingUpdateListener bufferingListener;
	private final MediaPlayer.OnInfoListener infoListener;
	private final MediaPlayer.OnPreparedListener preparedListener;
	public MediaPlayer player = null;
	private float leftVolume;							// 左声道音量
	private float rightVolume;						// 右声道音量
	private PlayState playState = PlayState.MS_NONE;		// 播放状态
	public String dataPath = null;					// 媒体文件的路径
	private boolean useNativeDecode = false;		// 使用native解码方式
	private String tempFilePrefix = "FSTemp123";	// 临时文件名前缀

	public MediaPlayerWrapper(Context context, String tempSoundPrefix) {
		this.context = context;
		this.completionListener = (MediaPlayer.OnCompletionListener)context;
		this.bufferingListener = (MediaPlayer.OnBufferingUpdateListener)context;
		this.infoListener = (MediaPlayer.OnInfoListener)context;
		this.preparedListener = (MediaPlayer.OnPreparedListener)context;
		if (tempSoundPrefix != null)
			this.tempFilePrefix = tempSoundPrefix;
		// Native decoding starts switched on for every wrapper; setUseNativeDecode changes it for
		// the next load.
		this.useNativeDecode = true;
		reset();
	}

	public void load(String dataPath) {
		// Loading the current path again keeps the existing player and its position; a new path
		// resets and releases the old player first.
		if ((this.dataPath == null) || !this.dataPath.equals(dataPath)) {
			if (player != null) {
				player.reset();
				player.release();
				player = null;
			}
			player = createPlayer(dataPath);
			// A source that cannot be opened leaves no player and no path, so a later load tries
			// it again.
			if (player == null) {
				this.dataPath = "";
				return;
			}
			player.setLooping(false);
			player.setOnCompletionListener(completionListener);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnBufferingUpdateListener(bufferingListener);
			player.setOnInfoListener(infoListener);
			player.setOnPreparedListener(preparedListener);
			this.dataPath = dataPath;
		}
	}

	public void stop() {
		if (player != null) {
			player.stop();
			playState = PlayState.MS_STOP;
		}
	}

	public void pause() {
		// Pausing happens only while the player reports playing; resume checks the recorded
		// MS_PAUSE state instead.
		if (isPlaying()) {
			player.pause();
			playState = PlayState.MS_PAUSE;
		}
	}

	public void resume() {
		if (isPaused()) {
			player.start();
			playState = PlayState.MS_PLAY;
		}
	}

	public void play(boolean assure) {
		// assure starts playback whatever the state, for example the first play after a load; it
		// needs a loaded player.
		if (isPaused() || assure) {
			player.start();
			playState = PlayState.MS_PLAY;
		}
	}

	public void rewind() {
		if (player != null) {
			try {
				// If seekTo or start throws because the player rejects the call in its current
				// state, the error is caught and the state becomes MS_NONE.
				player.seekTo(0);
				player.start();
				playState = PlayState.MS_PLAY;
			} catch (Exception e) {
				playState = PlayState.MS_NONE;
				Log.e(logTag, "rewindMedia: error state");
			}
		}
	}

	public boolean isPlaying() {
		return ((player != null) && player.isPlaying());
	}

	public boolean isPaused() {
		return ((player != null) && (playState == PlayState.MS_PAUSE));
	}

	public void release() {
		if (player != null) {
			// The completion listener is cleared before release, so the context gets no further
			// completion calls from this player.
			player.setOnCompletionListener(null);
			player.release();
		}
		reset();
	}

	public void setVolume(float value) {
		if (player != null) {
			// Clamped to 0..1, so 1.5 sets 1 and -0.2 sets 0; both channels get the value, and
			// createPlayer applies the same fields to later players.
			if (value < 0)
				value = 0;
			if (value > 1)
				value = 1;
			rightVolume = leftVolume = value;
			player.setVolume(leftVolume, rightVolume);
		}
	}

	public void setUseNativeDecode(boolean freeDecode)
	{
		useNativeDecode = freeDecode;
	}

	private void reset() {
		leftVolume = 1;
		rightVolume = 1;
		player = null;
		playState = PlayState.MS_NONE;
		// An empty path makes the next load of any non-empty path create a player.
		dataPath = "";
	}

	//传入的dataPath文件根据路径来判断文件的类型，网络文件、assets里的文件、sd卡的文件
	private MediaPlayer createPlayer(String dataPath) {
		// Assigns the field directly, so after a failure the field is already null when load
		// checks the result.
		player = new MediaPlayer();

		int dataSourceType = 0; //默认为assets文件
		// A leading "/" means a local file, a leading "http" a network URI, and anything else an
		// asset name.
		if (dataPath.startsWith("/")) {
			dataSourceType = 1; // sd卡文件
		} else if (dataPath.startsWith("http")) {
			dataSourceType = 2; // 网络文件
		}

		boolean enableFreeDecode = useNativeDecode;
		try {
			if (1 == dataSourceType) { // sd card 
				if (!enableFreeDecode) {
					FileInputStream fis = new FileInputStream(dataPath);
					player.setDataSource(fis.getFD());
					fis.close();
				} else {
					// 经native解码后写入临时文件再播放
					FileInputStream fis = new FileInputStream(dataPath); 
					// The whole file is passed through MainActivity.nativeGetCodeByte, and the
					// player opens a temp file holding the result instead of the original.
					byte[] buffData = MainActivity.nativeGetCodeByte(FileCache2.readFileBytes(new File(dataPath)));
					fis.close();
					
					File buffFile = File.createTempFile(tempFilePrefix, ".dat");
					// The temp file is removed only when the VM exits, so each load of a local
					// file adds one until then.
					buffFile.deleteOnExit();
					try {
						FileOutputStream fos = new FileOutputStream(buffFile);
						fos.write(buffData);
						fos.flush();
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					java.io.FileInputStream fifis = new java.io.FileInputStream(buffFile);
					player.setDataSource(fifis.getFD());
					fifis.close();
				}
			} else if (2 == dataSourceType) {  //网络文件
				Uri uri = Uri.parse(dataPath);
				player.setDataSource(context, uri);
			} else {  //assets文件
				AssetFileDescriptor fileDesc = context.getAssets().openFd(dataPath);
				player.setDataSource(
					fileDesc.getFileDescriptor(),
					fileDesc.getStartOffset(),
					fileDesc.getLength()
					);
			}
			
			try {
				// Preparation completes in the background and reports to the prepared listener; a
				// failure to start it is printed, and the player is still returned.
				player.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player.setVolume(leftVolume, rightVolume);
		} catch (Exception e) {
			// Any setup failure releases the partly built player and returns null.
			player.release();
			player = null;
			Log.e(logTag, "error: " + e.getMessage(), e);
		}
		return player;
	}
}
