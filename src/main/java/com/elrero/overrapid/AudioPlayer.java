/*
 * Wraps MediaPlayer so start() can be called before preparation finishes. start() only sets a flag
 * until onPrepared runs and then plays. prepare() is routed to asynchronous preparation. reset()
 * clears both flags, so playback needs another completed prepareAsync().
 */
package com.elrero.overrapid;

import android.media.MediaPlayer;

public class AudioPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener {

    public boolean isPlayQueued = false;
    public boolean isPrepared = false;
    

    @Override
    public void start() {
        if (isPrepared) {
            super.start();
        } else {
            // Deferred: onPrepared starts playback once it sees this flag.
            isPlayQueued = true;
        }
    }
    

    @Override
    public void stop() {
        // Pause and rewind keep the player prepared, so start() can replay without preparing
        // again. A stop during preparation drops the queued start.
        isPlayQueued = false;
        if (isPrepared) {
            super.pause();
            super.seekTo(0);
        }
    }
    

    @Override
    public void reset() {
        isPrepared = false;
        isPlayQueued = false;
        super.reset();
    }
    

    @Override
    public void prepareAsync() {
        setOnPreparedListener(this);
        super.prepareAsync();
    }
    

    /**
     * Never blocks; the prepared state arrives later through onPrepared.
     */
    @Override
    public void prepare() {
        prepareAsync();
    }
    

    @Override
    public void onPrepared(MediaPlayer mp) {
        isPrepared = true;

        if (isPlayQueued) {
            super.start();
        }
    }
}
