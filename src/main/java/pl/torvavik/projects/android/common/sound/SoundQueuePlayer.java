/*
 * Plays a set of raw resources one after another on top of SoundPool, cycling through them. load
 * registers each resource, reads its length with MediaPlayer and installs the queue listener. The
 * first successful sample load marks the player ready and, with auto start, queues every sound.
 * SoundPool gives no end-of-playback event, so playIt posts a Handler task timed to the remaining
 * duration. That task hands the finished sound back to the listener, which re-queues it and starts
 * the next; pause keeps the stream id and elapsed time so the next playIt resumes instead of
 * restarting.
 */
package pl.torvavik.projects.android.common.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

public class SoundQueuePlayer extends SoundPool {
    public boolean isPlayerReady() {
        return playerReady;
    }

    /**
     * Set by the first successful sample load after each load call; startPlayer does nothing until
     * then.
     */
    private boolean playerReady;
    private boolean playing = false;
    private final List<Sound> sounds = new ArrayList<>();
    /**
     * Sounds waiting their turn; the head is tried first, and finished or rejected sounds go to
     * the tail.
     */
    private Queue<Sound> pendingQueue = new LinkedBlockingDeque<>();
    private CompletionListener completionListener;

    // Runs once the current sound's remaining duration has elapsed
    private Runnable endPlaybackTask = new Runnable() {
        @Override
        public void run() {
            // Ignores a run after pause or stop has already cleared playing.
            if (playing) {
                Log.d("debug", "ending..");
                playing = false;
                Sound cs = getSoundByStreamId(currentStreamId);
                // Resetting the stream id and elapsed time makes the next playIt start a fresh
                // stream rather than resume.
                currentStreamId = -1;
                playedMillis = 0;
                if (cs != null) {
                    cs.setIsPlaying(false);
                    if (completionListener != null) {
                        // Hands control back to the queue listener so the next sound starts.
                        completionListener.onCompletion(cs);
                    }
                }
            }
        }
    };
    /**
     * Stream of the sound in progress or paused; -1 once it ends or is stopped.
     */
    private int currentStreamId;
    private long playStartTime;
    /**
     * Milliseconds already played of a paused sound; a nonzero value makes playIt resume instead
     * of starting a new stream.
     */
    private long playedMillis = 0;
    private boolean autoStart;
    private long pausedAt;

    public void pause() {
        if (currentStreamId > 0 && playing) {
            pausedAt = System.currentTimeMillis();
            // Accumulates across pauses: playing 1200 ms, pausing, resuming and playing 500 ms
            // more gives 1700.
            this.playedMillis += pausedAt - playStartTime;
            super.pause(currentStreamId);
            if (handler != null) {
                // Cancels the pending end task; playIt posts a new one for the remaining time on
                // resume.
                handler.removeCallbacks(endPlaybackTask);
            }
            playing = false;
            Sound cs = getSoundByStreamId(currentStreamId);
            if (cs != null) {
                cs.setIsPlaying(false);
            }
        }
    }


    /**
     * Stops the current stream without calling the completion listener, so no next sound starts by
     * itself.
     */
    public void stop() {
        if (currentStreamId > 0) {
            playedMillis = 0;
            super.stop(currentStreamId);
            if (handler != null) {
                handler.removeCallbacks(endPlaybackTask);
            }
            playing = false;
            Sound cs = getSoundByStreamId(currentStreamId);
            if (cs != null) {
                cs.setIsPlaying(false);
            }
            currentStreamId = -1;
        }
    }

    /**
     * Installs the queue logic as the completion listener: onReady fills the queue with every
     * sound once per auto start, and onCompletion recycles the finished sound and starts the next.
     */
    protected void startPlayerOnReady(boolean autoStart, SoundListener soundListener) {
        setAutoStart(autoStart);
        setOnSoundListener(soundListener);
        setOnCompletionListener(new CompletionListener() {
            @Override
            public void onReady(Sound sound) {
                if (SoundQueuePlayer.this.autoStart) {
                    // Cleared first so a later ready event does not enqueue the sounds a second
                    // time.
                    SoundQueuePlayer.this.autoStart = false;
                    pendingQueue.addAll(sounds);
                    // A null last sound skips the finish report and just starts the first playable
                    // queued sound.
                    onCompletion(null);
                }
            }

            @Override
            public void onCompletion(Sound lastSound) {
                boolean play = false;
                // Example: with queue B, C and A finishing, the queue becomes B, C, A; then B is
                // polled and played, leaving C, A.
                if (lastSound != null) {
                    if (SoundQueuePlayer.this.soundListener != null) {
                        SoundQueuePlayer.this.soundListener.onSoundFinished(lastSound);
                    }
                    if (!lastSound.isSetSkip()) {
                        pendingQueue.add(lastSound);
                    }
                }
                // Tries each queued sound at most once until playIt accepts one; a rejected
                // sound goes back to the tail unless it is marked skipped.
                for (int i = pendingQueue.size(); !play && i > 0; i--) {
                    Sound next = pendingQueue.poll();
                    play = playIt(next);
                    if (!play && next != null && !next.isSetSkip()) {
                        pendingQueue.add(next);
                    }
                }
            }
        });
    }

    /**
     * Before the first sample has loaded this returns false; afterwards it turns auto start on and
     * runs onReady, which appends every sound to the queue and tries to play one.
     */
    boolean startPlayerInternal() {
        boolean ready = isPlayerReady();
        if (ready) {
            setAutoStart(true);
            completionListener.onReady(null);
        }
        return ready;
    }

    public boolean startPlayer() {
        return startPlayerInternal();
    }

    public SoundQueuePlayer(int maxStreams, int streamType, int srcQuality) {
        super(maxStreams, streamType, srcQuality);
        final SoundQueuePlayer queue = this;
        // Status 0 means the sample loaded; failed loads are never marked loaded, so playIt keeps
        // rejecting them.
        this.setOnLoadCompleteListener(new OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool poo, int sampleId, int status) {
                if (status == 0) {
                    queue.setLoaded(sampleId);
                    tryOnReady(sampleId);
                }
            }
        });
    }

    private Sound getSoundByStreamId(int streamId) {
        if (sounds != null) {
            for (Sound s : sounds) {
                if (s.getStreamId() == streamId) {
                    return s;
                }
            }
        }
        return null;
    }

    private Sound getSoundBySoundId(int soundId) {
        if (sounds != null) {
            for (Sound s : sounds) {
                if (s.getSoundId() == soundId) {
                    return s;
                }
            }
        }
        return null;
    }

    private Sound getSoundByResId(int resId) {
        if (sounds != null) {
            for (Sound s : sounds) {
                if (s.getResId() == resId) {
                    return s;
                }
            }
        }
        return null;
    }

    public void load(Context context, int[] resIds) {
        load(context, resIds, false, null);
    }

    public void setOnSoundListener(SoundListener onSoundListener) {
        soundListener = onSoundListener;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /**
     * Resets the queue and readiness before loading, so the first new sample's ready event
     * restarts auto play; startPlayerInternal returns false here because playerReady was just
     * cleared.
     */
    public void load(Context context, int[] resIds, boolean autoStart, SoundListener soundListener) {
        if (pendingQueue != null) {
            pendingQueue.clear();
        }
        playerReady = false;
        startPlayerOnReady(autoStart, soundListener);
        startPlayerInternal();
        if (sounds != null) {
            sounds.clear();
            if (resIds != null) {
                for (int resId : resIds) {
                    // The returned sample id is what the load-complete callback later reports.
                    int soundId = this.load(context, resId, 1);
                    // Length in milliseconds, later used to time the end task.
                    long duration = getSoundDuration(context, resId);
                    Sound sound = new Sound(resId, soundId, duration);
                    sounds.add(sound);
                }
            }
        }
    }

    private void tryOnReady(int soundId) {
        // Ready fires only for the first sound that loads after each call to load.
        if (!playerReady) {
            playerReady = true;
            // Reports the sound whose load finished first, which need not be the first in the
            // list.
            Sound sound = getSoundBySoundId(soundId);
            if (soundListener != null) {
                soundListener.onFirstSoundReady(sound);
            }
            if (completionListener != null) {
                completionListener.onReady(sound);
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Plays the first sound with this resource id directly, bypassing the queue; returns false if
     * another sound is playing or it has not loaded. When it ends, the completion listener appends
     * it to the queue.
     */
    public boolean play(int resId) {
        boolean isPlaying = false;
        if (sounds != null) {
            for (Sound s : sounds) {
                if (s.getResId() == resId) {
                    isPlaying = playIt(s);
                    break;
                }
            }
        }
        return isPlaying;
    }

    public boolean setLoaded(int sampleId) {
        if (sounds != null) {
            for (Sound s : sounds) {
                if (s.getSoundId() == sampleId) {
                    s.setIsLoaded(true);
                }
            }
        }
        return false;
    }

    private SoundListener soundListener;
    private Handler handler;

    {
        // The no-argument Handler binds to the constructing thread's Looper, so end tasks run on
        // that thread, and construction needs a thread with a Looper.
        handler = new Handler();
    }

    /**
     * Accepts a sound only when nothing is playing and it is loaded and not already playing;
     * returns whether it started.
     */
    private boolean playIt(Sound s) {
        boolean playing = false;

        if (!this.playing && s != null && s.isLoaded() && !s.isPlaying()) {

            if (soundListener != null) {
                soundListener.onNextSoundToPlay(s);
            }

            Log.d("debug", "start playing..");
            // With nothing played yet a new stream starts; otherwise the paused current stream is
            // resumed.
            if (playedMillis == 0) {
                currentStreamId = super.play(s.getSoundId(), 1.0f, // Left channel volume
                        1.0f, // Right channel volume
                        1, // Priority
                        0, // loop -> No loop
                        1.0f); // Playback rate
                s.setStreamId(currentStreamId);
            } else {
                super.resume(currentStreamId);
            }
            s.setIsPlaying(true);
            playStartTime = System.currentTimeMillis();

            long delay = s.getDuration();
            delay -= playedMillis;
            // Schedules the end for the remaining time: a 3000 ms sound with 1200 ms already
            // played fires after 1800 ms.
            handler.postDelayed(
                    endPlaybackTask,
                    s.getDuration() - playedMillis
            );

            playing = true;
        }
        return playing;
    }


    /**
     * Opens the resource with MediaPlayer only to read its length in milliseconds, then releases
     * it.
     */
    private long getSoundDuration(Context context, int resId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
        int duration = mediaPlayer.getDuration();
        mediaPlayer.release();
        return duration;
    }

    private interface CompletionListener {
        void onReady(Sound sound);

        void onCompletion(Sound sound);
    }

    public interface SoundListener {
        void onFirstSoundReady(Sound sound);

        void onNextSoundToPlay(Sound sound);

        void onSoundFinished(Sound sound);

    }

    /**
     * Per-resource state read by the queue and the lookup helpers: ids fixed at load, flags
     * updated as loading, playing and pausing happen.
     */
    public class Sound {
        private final int resId;
        private final int soundId;
        private final long duration;
        private int streamId;

        private boolean loaded = false;
        private boolean playing = false;
        private boolean skipped = false;

        public Sound(int resId, int soundId, long duration) {
            this.duration = duration;
            this.resId = resId;
            this.soundId = soundId;
        }

        public int getResId() {
            return resId;
        }

        public int getSoundId() {
            return soundId;
        }

        public long getDuration() {
            return duration;
        }

        public boolean hasDuration() {
            // MediaPlayer reports -1 when the length is unknown.
            return getDuration() != -1;
        }

        public void setIsLoaded(boolean isLoaded) {
            this.loaded = isLoaded;
        }

        public boolean isLoaded() {
            return loaded;
        }


        public void setIsPlaying(boolean isPlaying) {
            this.playing = isPlaying;
        }

        public boolean isPlaying() {
            return playing;
        }

        public void setStreamId(int streamId) {
            this.streamId = streamId;
        }

        public int getStreamId() {
            return streamId;
        }

        /**
         * When true the sound is dropped from the queue instead of being re-added after finishing
         * or being rejected.
         */
        public boolean isSetSkip() {
            return skipped;
        }
    }
}
