/*
 * Tests MediaPlayerWrapper under Robolectric, with a Host context that also serves as the player's
 * four listeners. A load of a path that does not exist yet must leave no player. After the file is
 * written, a second load of the same path must create one.
 */
package com.VelraNex.FullScene360.Util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;

import com.renralin.visiospace.Loop;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerWrapperTest {
	/** The context the wrapper reports to, as its player's four listeners. */
	static class Host extends ContextWrapper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
			MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
		Host(Context base) {
			super(base);
		}

		public void onCompletion(MediaPlayer mp) {
		}

		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}

		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return false;
		}

		public void onPrepared(MediaPlayer mp) {
		}
	}

	@Test
	public void aSourceThatCannotBeOpenedLeavesNoPlayerAndIsTriedAgainOnItsNextLoad() throws Exception {
		// Also installs the ShadowMediaPlayer media-info provider that accepts any source.
		Loop.start();
		MediaPlayerWrapper wrapper = new MediaPlayerWrapper(new Host(RuntimeEnvironment.getApplication()), null);
		File sound = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sound.dat");
		// The file has not been written yet, so this load cannot open it.
		wrapper.load(sound.getAbsolutePath());
		assertNull(wrapper.player);
		assertFalse(wrapper.isPlaying());

		// The content does not matter to the shadow player. The second load of the same path must
		// try again rather than keep the earlier failure.
		Files.write(sound.toPath(), new byte[] { 1, 2, 3, 4 });
		wrapper.load(sound.getAbsolutePath());
		assertNotNull(wrapper.player);
	}
}
