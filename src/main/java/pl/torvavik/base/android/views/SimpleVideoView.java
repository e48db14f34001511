/*
 * A TextureView that plays one video source through a MediaPlayer it owns. The player is created
 * only when the surface texture becomes available. At that point the listeners, looping flag and
 * source stored by the setters are applied. Setters called later also go straight to the live
 * player. play prepares synchronously the first time and then starts. The player is released when
 * the view is detached.
 */
package pl.torvavik.base.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import java.io.IOException;

public class SimpleVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private MediaPlayer _mediaPlayer;
    /**
     * Set to true after a successful prepare or once prepareAsync is issued, and back to false by
     * reset. play reads it so that it prepares only once.
     */
    private boolean _prepared;
    private MediaPlayer.OnCompletionListener _completionListener;
    private MediaPlayer.OnBufferingUpdateListener _bufferingListener;
    private MediaController _mediaController;
    private MediaPlayer.OnErrorListener _onErrorListener;
    private Uri _source;
    private boolean _autoplay = true;
    private boolean _looping = false;

    protected MediaPlayer getMediaPlayer() {
        return _mediaPlayer;
    }

    public SimpleVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registering itself here is what makes onSurfaceTextureAvailable create the player.
        setSurfaceTextureListener(this);
    }

    /**
     * The four-argument TextureView constructor exists only from API 21.
     */
    @TargetApi(21)
    public SimpleVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setSurfaceTextureListener(this);
    }


    public void setAutoPlay(boolean autoplay) {
        this._autoplay = autoplay;
    }

    private boolean isPrepared() {
        return _prepared;
    }


    public SimpleVideoView(Context context) {
        this(context, null);
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Returns true only when a live player accepted the source. Before the surface exists, it
     * returns false, but the Uri is still stored and used when the player is created. Once a
     * source has been set on the player, MediaPlayer rejects another setDataSource until reset,
     * which also gives false here.
     */
    public boolean setSource(Uri source) {
        this._source = source;
        MediaPlayer ms = getMediaPlayer();
        if (ms != null) {
            try {
                ms.setDataSource(getContext(), source);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this._completionListener = completionListener;
        MediaPlayer ms = getMediaPlayer();
        if (ms != null) {
            ms.setOnCompletionListener(completionListener);
        }
    }

    public void setOnBufferingListener(MediaPlayer.OnBufferingUpdateListener bufferingListener) {
        this._bufferingListener = bufferingListener;
        MediaPlayer ms = getMediaPlayer();
        if (ms != null) {
            ms.setOnBufferingUpdateListener(bufferingListener);
        }
    }

    public void setMediaController(MediaController _mediaController) {
        this._mediaController = _mediaController;
    }

    /**
     * Only stored. It reaches a player created after this call, not one that already exists.
     */
    public void setOnErrorListener(MediaPlayer.OnErrorListener _onErrorListener) {
        this._onErrorListener = _onErrorListener;
    }

    public void setLooping(boolean loop) {
        _looping = loop;
        MediaPlayer ms = getMediaPlayer();
        if (ms != null) {
            ms.setLooping(loop);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the native player before the view leaves the window.
        releaseMediaPlayer();
        super.onDetachedFromWindow();
    }

    private void releaseMediaPlayer() {
        MediaPlayer ms = getMediaPlayer();
        if (ms != null) {
            ms.release();
        }
    }

    /**
     * Builds a new player from the stored configuration. If setDataSource fails, the player is
     * released before the exception is rethrown, so no unused native player is left behind.
     */
    private MediaPlayer initiateMediaPlayer(Context context) throws IOException {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(_completionListener);
        mediaPlayer.setOnBufferingUpdateListener(_bufferingListener);
        mediaPlayer.setOnErrorListener(_onErrorListener);
        mediaPlayer.setLooping(_looping);
        try {
            mediaPlayer.setDataSource(context, _source);
        } catch (IOException e) {
            mediaPlayer.release();
            throw e;
        } catch (RuntimeException e) {
            mediaPlayer.release();
            throw e;
        }
        return mediaPlayer;
    }

    /**
     * When prepare fails synchronously, _prepared stays false and the next play tries again. With
     * async, the flag is set as soon as prepareAsync is issued, without waiting for the player's
     * prepared callback.
     */
    protected void prepare(boolean async) {
        MediaPlayer ms = getMediaPlayer();
        if (ms != null) {
            if (!async) {
                try {
                    ms.prepare();
                    _prepared = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    _prepared = false;
                }
            } else {
                ms.prepareAsync();
                _prepared = true;
            }
        }
    }

    public void play() {
        MediaPlayer ms = getMediaPlayer();
        if (ms != null) {
            if (!isPrepared()) {
                prepare(false);
            }
            ms.start();
        }
    }

    public void stopPlay() {
        MediaPlayer ms = getMediaPlayer();
        if (ms != null) {
            ms.stop();
        }
    }

    /**
     * Returns the player to its idle state so a new data source can be set. Clearing the flag
     * makes the next play prepare again.
     */
    protected void reset() {
        MediaPlayer ms = getMediaPlayer();
        if (ms != null) {
            ms.reset();
        }
        _prepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        initPlayer(surface);
    }

    private void initPlayer(SurfaceTexture surface) {
        Surface s = new Surface(surface);
        // Exceptions are printed, not rethrown. If creation fails on the first availability,
        // _mediaPlayer stays null, and play and the setters skip the player.
        try {
            _mediaPlayer = initiateMediaPlayer(getContext());
            _mediaPlayer.setSurface(s);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            _mediaPlayer.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets TextureView treat the texture as finished. The player itself is
        // released only on detach.
        surface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
