package pl.torvavik.projects.android.common.sound;

import android.content.Context;
import android.media.AudioManager;
import android.support.annotation.Keep;

import java.util.Arrays;

/**
 * Process-wide sound pool of the activities: one {@link SoundQueuePlayer} that plays the loaded
 * raw sounds one after another and repeats the list. Starting the list that plays changes
 * nothing; otherwise (another list, a paused or stopped one, or a reload) the list is loaded in a
 * fresh pool and starts from its first sound once that is ready.
 */
@Keep
public final class Sounds {

    private static Sounds _sSounds;

    private SoundQueuePlayer _player;

    private int[] _rawIds;

    private Sounds() {
    }

    /**
     * @return the sound pool, created on first use
     */
    @Keep
    public static synchronized Sounds getSounds() {
        if (_sSounds == null) {
            _sSounds = new Sounds();
        }
        return _sSounds;
    }

    /**
     * Plays the list, unless it is the one playing (and reload is not set).
     *
     * @param context the context
     * @param rawIds  the raw sound ids; an empty list releases the pool
     * @param reload  true to load the list again even when it plays
     */
    @Keep
    public static void loadAndStart(Context context, int[] rawIds, boolean reload) {
        getSounds().loadAndStartInter(context, rawIds, reload);
    }

    private synchronized void loadAndStartInter(Context context, int[] rawIds, boolean reload) {
        if (rawIds == null || rawIds.length == 0 || context == null) {
            release();
            _rawIds = null;
            return;
        }
        if (reload || _player == null || !_player.isPlaying() || !Arrays.equals(rawIds, _rawIds)) {
            // a fresh pool for the list: it starts once the first sound of the list has loaded
            release();
            _rawIds = rawIds.clone();
            _player = new SoundQueuePlayer(1, AudioManager.STREAM_MUSIC, 0);
            _player.load(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                    _rawIds, true, null);
        }
    }

    private void release() {
        if (_player != null) {
            _player.stop();
            _player.release();
            _player = null;
        }
    }

    /**
     * Pauses the playing sound.
     */
    @Keep
    public synchronized void pause() {
        if (_player != null) {
            _player.pause();
        }
    }

    /**
     * Stops the playing sound.
     */
    @Keep
    public synchronized void stop() {
        if (_player != null) {
            _player.stop();
        }
    }
}
