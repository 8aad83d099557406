/*
 * Checks how AudioPlayer handles calls made while its media is still preparing, using
 * Robolectric's simulated MediaPlayer driven by the main looper. The first test requires that a
 * start made before preparation ends takes effect once the media is prepared, and that stop
 * rewinds to 0 and still allows a fresh start. The second requires that stop cancels a pending
 * start, and that after reset, start may even come before prepare.
 */
package com.elrero.overrapid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void startBeforePreparationPlaysOncePreparedAndStopRewinds() throws Exception {
        // MediaInfo gives the file a length of 60000 ms and a preparation delay of 100 ms, so
        // playback can begin only after the looper has run for 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song.ogg"), new ShadowMediaPlayer.MediaInfo(60000, 100));
        AudioPlayer player = new AudioPlayer();
        player.setDataSource("/sdcard/song.ogg");
        player.prepare();
        player.start();
        assertFalse(player.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(player.isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        player.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
        player.start();
        assertTrue(player.isPlaying());
    }

    @Test
    public void stopAndResetDuringPreparationDropWhatWasPrepared() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/song.ogg"), new ShadowMediaPlayer.MediaInfo(60000, 100));
        AudioPlayer player = new AudioPlayer();
        // As on a device, a call made in the wrong state throws.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        player.setDataSource("/sdcard/song.ogg");
        player.prepare();
        player.start();
        // Stopping before the 100 ms have passed must drop the queued start, so nothing plays when
        // preparation ends.
        player.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(player.isPlaying());

        player.reset();
        player.setDataSource("/sdcard/song.ogg");
        // Here start comes before prepare, and the player must hold the start until preparation
        // completes at the 100 ms mark.
        player.start();
        player.prepare();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(player.isPlaying());
    }
}
