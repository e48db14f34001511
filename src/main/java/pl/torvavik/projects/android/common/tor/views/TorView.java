/*
 * Runs a tap-to-fire color-matching game drawn on a custom View. A ring of colored shapes (the
 * rotator) spins around a center set inside the top-left square of the view, and a ball (the
 * impactor) fired upward from near the bottom has to meet the shape at the bottom of the ring that
 * has the same color. onSizeChanged builds the rotator first and the impactor second. Creating the
 * impactor installs a listener whose onCreated starts the endless rotation animator and a touch
 * handler that launches a second animator moving the ball toward the rotator center. Collision and
 * barrier checks run inside onDraw and set flags on the impactor. The ball animator reads those
 * flags on its next frame to stop and call onFinished, which updates lives, level, points and
 * speed, while a pending extra-life dialog state survives instance-state save and restore.
 */
package pl.torvavik.projects.android.common.tor.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.mopub.mobileads.MoPubInterstitial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import pl.torvavik.base.android.annotations.ColorInt;
import pl.torvavik.base.android.annotations.res.ColorRes;
import pl.torvavik.base.android.dialogs.ExtendedDialog;
import pl.torvavik.base.android.utils.graphics.UtilsDrawable;
import pl.torvavik.base.common.utils.UtilsObjects;
import pl.torvavik.os.android.activities.UtilsActivities;
import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.common.R;
import pl.torvavik.projects.android.common.tor.activities.IItraEventer;
import pl.torvavik.projects.android.common.tor.activities.MoPubBaseActivity;
import pl.torvavik.projects.android.common.tor.activities.TorBaseActivity;
import pl.torvavik.projects.android.common.tor.consts.ConstBase;
import pl.torvavik.projects.android.datezone.uncleaned.settings.ExtDrawable;

public abstract class TorView extends View implements IRotatorView {

    /**
     * Doubles as the marker written into the rotator's collided array and as the lowest random
     * palette index picked for a shape color.
     */
    protected static final int BASE_VALUE = 1;
    /**
     * Multiplier that turns a shape radius into the edge length of its scaled bitmap.
     */
    private static final int TWO_VALUE = 2;
    /**
     * Seeds both the starting life count and putCounter with 3.
     */
    private static final int DEFAULT_MAX_COUNT = 3;
    /**
     * Passed as the minimum shape count by the three-argument TorRotator constructor.
     */
    private static final int DEFAULT_MIN_COUNT = 3;
    private ISettings settings;
    private IRotatorView.IRotator rotator;
    private IRotatorView.IImpactor impactor;
    private IRotatorView.OnImpactor onImpactor;
    private IRotatorView.OnRotatory onRotatory;
    /**
     * Shared by every ring shape and the center shape; created lazily by getPaint and recolored
     * before each draw, so its color only holds for the current shape.
     */
    Paint paint;
    private int lifeTextResId;
    /**
     * missionObjectivesResId stays 0 until setMissionObjectives is called, and in that case no
     * objectives text is resolved.
     */
    private int missionObjectivesResId, levelTextResId = R.string.level_text;
    private int pointsTextResId = R.string.points_text;

    /**
     * 0 means no extra-life dialog is pending; 1 is set while the dialog is up and is what
     * restoreState reacts to.
     */
    @IRotatorView.IAwaitState
    private int awaitState = 0;
    /**
     * Used as the repeat mode of the rotation animator; with RESTART each turn jumps back to angle
     * 0 instead of reversing.
     */
    private int rotateMode = ValueAnimator.RESTART;
    private int angleStep = 2;

    /**
     * Starts at 3 and can drop to -1 when the extra-life offer is declined at zero, which
     * onFinished then treats as no game-over dialog.
     */
    private int lifeCount = DEFAULT_MAX_COUNT;
    private boolean showCount = true;
    private boolean paused = false;
    private String missionObjectivesText;
    /**
     * Each granted extra life lowers this, and the dialog is offered only while it is above zero,
     * so from the start value of 2 the dialog route grants two lives at most.
     */
    private int maxAdditionalLives = 2;
    /**
     * Placeholder only; the constructor replaces it with the value parsed by toFactor from
     * preferences.
     */
    float rotatorSizeFactor = 0.72f;
    /**
     * Set after a rotation step requests a redraw and cleared at the end of onDraw, so animator
     * updates that arrive before the frame is drawn are dropped and the ring advances at most once
     * per frame.
     */
    private boolean drawing;
    private int level = 1;
    private int points = 0;
    /**
     * Content size with padding removed, stored by onSizeChanged and used by getMaxDiameter.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Last state produced by onSaveInstanceState or received in onRestoreInstanceState, replayed
     * by restoreState().
     */
    private SavedState savedState;
    /**
     * While this map is null, getColorFromIndex asks getColorIndex on every call and stores
     * nothing.
     */
    private Map<Integer, Integer> colorIndexCache;

    public IImpactor getImpactor() {
        return impactor;
    }

    public IRotatorView.OnImpactor getOnImpactor() {
        return onImpactor;
    }

    public void setOnImpactor(IRotatorView.OnImpactor onImpactor) {
        this.onImpactor = onImpactor;
    }

    /**
     * Keyed by shape index, with -1 for the center shape; a bitmap is scaled once on first decode,
     * so later radius changes for the same index keep the first size.
     */
    private Map<Integer, Bitmap> shapeBitmaps = new HashMap<>();

    private final Paint centerPaint;

    protected IRotator getRotator() {
        return rotator;
    }

    protected void setRotator(IRotator rotator) {
        this.rotator = rotator;
    }

    /**
     * Starts at 3 and only changes through incGetMaxCountPut.
     */
    private int putCounter = DEFAULT_MAX_COUNT;

    protected void setImpactor(IImpactor impactor) {
        this.impactor = impactor;
    }

    private Paint infoPaint;

    private final Paint textPaint;
    private final Paint colorPaint;
    /**
     * Fallback color for the ball when the impactor holds the Integer.MAX_VALUE sentinel, which
     * means no color has been applied.
     */
    private int impactorColor;
    private final Paint impactorPaint;
    /**
     * Holds two streams at most; released in onDetachedFromWindow when the activity finishes or is
     * recreated.
     */
    private final SoundPool soundPool;
    private final int collisionSoundId;
    private final int releaseSoundId;
    private final int alarmSoundId;

    @ColorInt
    protected int getDefaultRotatorColor() {
        return getColor(R.color.blue_light, ExtDrawable.DEF_COLOR_CAUTION);
    }

    @ColorInt
    protected int getDefaultRotatorTextColor() {
        return getColor(R.color.black, Color.WHITE);
    }

    /**
     * Delegates to UtilsDrawable, passing defColor as the fallback argument; the two default
     * getters above supply that fallback for the rotator and text colors chosen in the
     * constructor.
     */
    protected int getColor(@ColorRes int colorResId, @ColorInt int defColor) {
        return UtilsDrawable.getColorFromColorResId(getContext(), colorResId, defColor);
    }

    /**
     * Maps a stored preference value, possibly null, to a color resource id. It is called from
     * this class's constructor, so implementations run before any subclass field initializers.
     */
    protected abstract int getColorId(String configId);

    protected abstract int getTextColorId(String configId);

    /**
     * Must return -1 when no sound matches; the constructor then loads the bundled default sound
     * instead.
     */
    protected abstract int getSoundId(String configId);

    /**
     * Maps a palette index to a color int; called with 1 to 9 for random ring shapes, 0 for the
     * out-of-range fallback, and fixed indices in the demo ring.
     */
    protected abstract int getColorIndex(int index);

    /**
     * Evaluated once at the end of the constructor; the result is cached in drawLinesEnabled.
     */
    protected abstract boolean drawLines(Context context);

    @Override
    public ISettings getSettings() {
        return settings;
    }

    @Override
    public void setSettings(ISettings settings) {
        this.settings = settings;
    }

    /**
     * Lazy creation means the first call allocates the paint that all later shape draws reuse.
     */
    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
        }
        return paint;
    }

    public int getAwaitState() {
        return this.awaitState;
    }

    /**
     * Any nonzero state counts as waiting, which pauses onFinished handling through repeated
     * re-posting in startImpactorInternal.
     */
    public boolean isAwait() {
        return getAwaitState() != 0;
    }

    public void setAwait(@IAwaitState int await) {
        this.awaitState = await;
    }

    protected Paint getColPaint() {
        return colorPaint;
    }

    protected Paint getImpactorPaint() {
        return impactorPaint;
    }

    protected Paint getCenterPaint() {
        return centerPaint;
    }

    protected Paint getTextPaint() {
        return textPaint;
    }

    /**
     * Passes null settings; getSettings then returns null until setSettings is called, and the
     * extra-life dialog is built with that value.
     */
    public TorView(Context context) {
        this(context, null);
    }

    /**
     * Read by drawShape through drawLines(); fixed after construction.
     */
    private boolean drawLinesEnabled;

    /**
     * Reads every visual and sound choice from the default SharedPreferences once, so preference
     * changes only take effect for a newly constructed view.
     */
    public TorView(Context context, ISettings settings) {
        super(context);
        // The framework saves and restores a view's state only when it has an id, so the await
        // state needs an id on this view to survive recreation.
        setSaveEnabled(true);
        setSettings(settings);
        Resources r = getResources();
        SharedPreferences animPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // colKey may be null when the preference was never set, and the same key also selects the
        // rotator text color below.
        String colKey = animPrefs.getString(getString(R.string.lp_rotator_color_key), null);
        int colId = getColorId(colKey);
        centerPaint = new Paint();
        centerPaint.setStyle(Paint.Style.FILL);
        int color = getColor(colId, getDefaultRotatorColor());
        centerPaint.setColor(color);
        centerPaint.setTypeface(Typeface.DEFAULT);
        centerPaint.setTextSize(30);
        // The text size is stored as a string; a value that cannot be parsed as an int keeps the
        // default of 30.
        String cols = animPrefs.getString(getString(R.string.lp_rotator_view_text_size_key), "30");
        int s = 30;
        try {
            s = Integer.parseInt(cols);
        } catch (NumberFormatException e) {
        }
        infoPaint = new Paint();
        infoPaint.setStyle(Paint.Style.FILL);
        infoPaint.setColor(Color.BLACK);
        infoPaint.setTypeface(Typeface.DEFAULT);
        infoPaint.setTextSize(s);
        int textId = getTextColorId(colKey);
        int tcolor = getColor(textId, getDefaultRotatorTextColor());
        textPaint = new Paint();
        textPaint.setColor(tcolor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(50);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // The impactor color preference sets three paints' worth of color: colorPaint for collided
        // shapes, impactorPaint, and the impactorColor fallback.
        String colKeyI = animPrefs.getString(getString(R.string.lp_impactor_color_key), null);
        int idI = getColorId(colKeyI);
        int colorI = getColor(idI, Color.BLACK);
        colorPaint = new Paint();
        colorPaint.setStyle(Paint.Style.FILL);
        colorPaint.setColor(colorI);
        colorPaint.setTextAlign(Paint.Align.CENTER);
        colorPaint.setTextSize(100);
        impactorColor = colorI;
        impactorPaint = new Paint();
        impactorPaint.setStyle(Paint.Style.FILL);
        impactorPaint.setColor(impactorColor);
        String rotatorSizeFactorE = animPrefs.getString(getString(R.string.lp_rotator_size_key), null);
        // For example a stored "80%" becomes 0.8, while a missing value gives 0.72.
        rotatorSizeFactor = toFactor(rotatorSizeFactorE);
        // SoundPool.Builder exists only from Lollipop on; older devices use the legacy constructor
        // on the system stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(2)
                    .build();
        } else {
            soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
        }
        String releaseSoundName = animPrefs.getString(getString(R.string.lp_rotator_release_sound_key), null);
        int releasedSoundId = getSoundId(releaseSoundName);
        String collisionSound = animPrefs.getString(getString(R.string.lp_rotator_collision_sound_key), null);
        int coldId = getSoundId(collisionSound);
        // load returns a sound id right away while decoding continues in the background, so a play
        // call made very soon after construction may not sound.
        releaseSoundId = soundPool.load(context, releasedSoundId != -1 ? releasedSoundId : R.raw.power_up, 1);
        collisionSoundId = soundPool.load(context, coldId != -1 ? coldId : R.raw.collision1, 1);
        alarmSoundId = soundPool.load(context, R.raw.alarm, 1);
        drawLinesEnabled = drawLines(context);
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    /**
     * Resolves a string resource; callers such as getLifeCountText depend on their resource ids
     * having been set first.
     */
    protected String getString(int idRes) {
        return getResources().getString(idRes);
    }

    /**
     * Strips a percent sign and divides by 100: "72%" gives 0.72, null parses "72" to 0.72, and
     * any unparsable text leaves the 0.72 default.
     */
    protected float toFactor(String rotatorSizeFactorE) {
        float factor = 0.72f;
        try {
            factor = Float.parseFloat(rotatorSizeFactorE != null ? rotatorSizeFactorE.replace("%", "") : "72");
            factor /= 100;
        } catch (NumberFormatException e) {
        }
        return factor;
    }

    /**
     * Toggled by the rotation animator and by onDraw to gate rotation steps to drawn frames.
     */
    private void setIsDrawing(boolean b) {
        this.drawing = b;
    }


    /**
     * Recomputes content size, then sizes the rotator before the impactor. That order matters: the
     * impactor's creation starts the rotation animator and picks the ball color from the rotator,
     * and both need the rotator to exist.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int xpad = (getPaddingLeft() + getPaddingRight());
        int ypad = (getPaddingTop() + getPaddingBottom());
        this.viewWidth = w - xpad;
        this.viewHeight = h - ypad;
        onRotatorSizeChanged(this.viewWidth, this.viewHeight);
        onImpactorSizeChanged(this.viewWidth, this.viewHeight);
    }

    /**
     * These notifiers forward to a listener only when both the listener and the target object
     * exist, so calls made before sizing or before a listener is set do nothing.
     */
    protected void onRotatorCreatedInternal() {
        if (onRotatory != null && rotator != null) {
            onRotatory.onCreated(rotator);
        }
    }

    protected void onRotatorFinishedInternal() {
        if (onRotatory != null && rotator != null) {
            onRotatory.onFinished(rotator);
        }
    }

    protected void onRotatorDataChangedInternal() {
        if (onRotatory != null && rotator != null) {
            onRotatory.onDataChanged(rotator);
        }
    }

    /**
     * With notify true, the rotator marks a matching shape and flags the impactor; with false it
     * only tests for overlap.
     */
    protected boolean detectCollision(boolean notify) {
        return rotator != null && rotator.detectCollision(getImpactor(), notify);
    }

    protected void onImpactorCreatedInternal() {
        if (onImpactor != null && impactor != null) {
            onImpactor.onCreated(impactor);
        }
    }

    protected void onImpactorEndInternal() {
        if (onImpactor != null && impactor != null) {
            onImpactor.onEnd(impactor);
        }
    }

    protected void onImpactorDataChangedInternal() {
        if (onImpactor != null && impactor != null) {
            onImpactor.onDataChanged(impactor);
        }
    }

    private int pxToDP(int px) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return (int) (px / displayMetrics.density);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Draws one ring shape, or the center when index is -1, as a cached bitmap or, without a shape
     * resource, as a circle through drawObjectAt. The line to the center is drawn first, so the
     * shape covers its end.
     */
    private void drawShape(Context context, Canvas canvas, int xc, int yc, int index, int color, int x, int y, int radiusOrMax, boolean notCollided, boolean canDrawLine) {
        int shapeResId = getShapeResId(index);
        Bitmap shapeBitmap = shapeBitmaps.get(index);
        if (shapeBitmap == null && shapeResId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), shapeResId);
            // The bitmap edge is twice radiusOrMax, so a shape of radius 31 gets a 62 by 62
            // bitmap.
            shapeBitmap = Bitmap.createScaledBitmap(bitmap, radiusOrMax * TWO_VALUE, radiusOrMax * TWO_VALUE, true);
            shapeBitmaps.put(index, shapeBitmap);
        }
        Paint paint = getPaint();
        applyFilters(paint, color);
        // Offsets give the bitmap's top-left corner so it sits centered on (x, y); without a
        // bitmap the offsets are 0 and (x, y) itself is passed on.
        int cx = x - (shapeBitmap != null ? (shapeBitmap.getWidth() >> 1) : 0);
        int cy = y - (shapeBitmap != null ? (shapeBitmap.getHeight() >> 1) : 0);
        // canDrawLine is false for the center shape, so only ring shapes get a spoke to the
        // center.
        if (drawLines() && canDrawLine) {
            canvas.drawLine(x, y, xc, yc, paint);
        }
        if (shapeBitmap != null) {
            canvas.drawBitmap(shapeBitmap, cx, cy, paint);
        } else drawObjectAt(canvas, cx, cy, radiusOrMax, paint);
    }

    /**
     * Tints through a SRC_IN color filter when applyColorFilter is true, which recolors bitmap
     * pixels; otherwise it sets the paint color, which colors circles and lines.
     */
    private void applyFilters(Paint paint, int color) {
        if (paint != null) {
            if (applyColorFilter()) {
                ColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
                paint.setColorFilter(filter);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
            }
        }
    }

    /**
     * Hook for subclasses; with false, the color reaches shapes only through the paint color.
     */
    protected boolean applyColorFilter() {
        return false;
    }

    /**
     * Receives the shape center, because drawShape passes zero offsets when there is no bitmap.
     */
    protected void drawObjectAt(Canvas canvas, int cx, int cy, int radiusOrMax, Paint paint) {
        if (canvas != null) {
            canvas.drawCircle(cx, cy, radiusOrMax, paint);
        }
    }

    private boolean drawLines() {
        return drawLinesEnabled;
    }

    /**
     * Reports the first frame on which the ball is within radius minus half radius of its target
     * Y. For a ring radius of 252 the threshold is 126, so a ball at y 520 aiming at 400 (distance
     * 120) crosses. The impactor flag keeps it from firing again until the impactor is reset.
     */
    protected boolean detectReachedBarrier() {
        boolean crossed = false;
        IRotatorView.IImpactor impactor = getImpactor();
        IRotatorView.IRotator rotator = getRotator();
        if (rotator != null && impactor != null) {
            if (!impactor.crossedBarrier()) {
                int distanceLeft = impactor.getY() - impactor.getTargetY();
                int radius = rotator.getRadius();
                int halfradius = rotator.getHalfRadius();
                if (distanceLeft < radius - halfradius) {
                    crossed = true;
                }
                if (crossed) impactor.setCrossedBarrier(true);
            }
        }
        return crossed;
    }

    /**
     * Returns false and changes nothing when either argument is null.
     */
    protected boolean setTarget(IImpactor impactor, Point point) {
        if (point != null && impactor != null) {
            impactor.setTarget(point.x, point.y);
            return true;
        }
        return false;
    }

    protected boolean setTargetRadius(IImpactor impactor, int radius) {
        if (impactor != null) {
            impactor.setTargetRadius(radius);
            return true;
        }
        return false;
    }

    /**
     * Aims at the given point, resets the ball to its origin marked as started, and then runs the
     * flight animator. With setColor false the ball keeps the color chosen at the last reset.
     */
    public void startImpactor(Point target, IRotatorView.IRotator rotator, boolean setColor) {
        IImpactor impactor = getImpactor();
        setTarget(impactor, target);
        resetImpactor(impactor, true, setColor, rotator);
        startImpactorInternal();
    }

    /**
     * Integer.MAX_VALUE is the "no color" sentinel; a real color is taken from the rotator's first
     * uncollided shape only when setColor is true and a rotator exists.
     */
    protected void resetImpactor(IImpactor impactor, boolean started, boolean setColor, IRotatorView.IRotator rotator) {
        int color = Integer.MAX_VALUE;
        if (setColor && rotator != null) {
            color = rotator.getUnCollidedColor();
        }
        if (impactor != null) {
            impactor.reset(color, setColor);
            impactor.setStarted(started);
        }
    }

    /**
     * Animates the ball's Y from its current position to its target Y over the impactor velocity
     * in milliseconds. Each frame either requests a redraw or, once the ball arrives, collides or
     * misses by color, stops the animation and hands the result to onFinished.
     */
    public void startImpactorInternal() {
        final IImpactor impactor = getImpactor();
        ValueAnimator animation = new ValueAnimator();
        int orgY = impactor != null ? impactor.getY() : 0;
        int targetY = impactor != null ? impactor.getTargetY() : 0;
        // Only Y animates; X stays at the origin's X, which is why arrival is tested on Y alone.
        animation.setIntValues(orgY, targetY);
        animation.setInterpolator(new LinearInterpolator());
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                IImpactor impactor = getImpactor();
                if (impactor != null) {
                    int newValueY = (int) animation.getAnimatedValue();
                    impactor.setY(newValueY);
                    boolean finished = impactor.isFinishedY();
                    boolean collided = impactor.isCollided();
                    boolean colorMissed = impactor.isColorMissed();
                    // Collision and color-miss flags are set by detectCollision during onDraw, so
                    // the animator sees them one frame after the draw that found them.
                    finished = finished || collided || colorMissed;
                    // The end flag is stored before moveToTarget, so it reflects where the ball
                    // was on this frame rather than the target it is about to jump to.
                    impactor.storeCurrentFlag(true);
                    if (!finished) {
                        invalidate();
                    } else {
                        animation.cancel();
                        // Color 0 is fully transparent, so after this the ball draws invisibly at
                        // the target until it is reset.
                        impactor.moveToTarget(0);
                        // Runs immediately on this frame; onFinished decides whether the shot
                        // continues the game.
                        new Runnable() {
                            @Override
                            public void run() {
                                boolean reset = onImpactor != null && onImpactor.onFinished(impactor);
                                if (isAwait()) {
                                    // While the extra-life dialog is pending, the same runnable
                                    // re-posts itself every 1500 ms, calling onFinished again each
                                    // time until the wait is cleared.
                                    postDelayed(this, 1500);
                                } else if (reset) {
                                    // The ball goes back to its origin as not started with a fresh
                                    // color, ready for the next tap.
                                    resetImpactor(getImpactor(), false, true, getRotator());
                                } else {
                                    // No reset means the game ended; after 3000 ms the rotator
                                    // finished notification is sent through onEnd, and the ball
                                    // stays marked as started, so taps are ignored.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            onImpactorEndInternal();
                                        }
                                    }, 3000);
                                }
                            }
                        }.run();
                    }
                }
            }
        });
        // Without an impactor the animator is configured but never started.
        if (impactor != null) {
            long velocity = impactor.getImpactorVelocity();
            animation.setDuration(velocity);
            animation.start();
        }
    }

    /**
     * Returns an empty rect for a null paint or text, so callers get zero size instead of an
     * exception.
     */
    private Rect getTextBounds(Paint paint, String text) {
        Rect bounds = new Rect();
        if (paint != null && text != null) {
            paint.getTextBounds(text, 0, text.length(), bounds);
        }
        return bounds;
    }

    /**
     * Lays out four info lines with getTextPosition: objectives centered at the top, lives at
     * bottom right, level at bottom left and points one line above level.
     */
    protected void drawTexts(Canvas canvas) {
        String missionObjectives = getMissionObjectivesText();
        Point textObjectivesPosition = getTextPosition(infoPaint, missionObjectives, 0, 0, 0, -20, false, true);
        // getTextPosition returned x as minus the text width, so this centers the text: width 800
        // and text width 300 give x 250.
        int cc = (getWidth() + textObjectivesPosition.x) / 2;
        canvas.drawText(missionObjectives, cc, textObjectivesPosition.y, infoPaint);
        String lifeCountText = getLifeCountText();
        // Anchored at the bottom-right corner: x is width minus text width minus 20 and the
        // baseline is 20 above the bottom.
        Point lifeCountTextPosition = getTextPosition(infoPaint, lifeCountText, getWidth(), getHeight(), -20, TEXT_LINE_HEIGHT_GAP, false, false);
        canvas.drawText(lifeCountText, lifeCountTextPosition.x, lifeCountTextPosition.y, infoPaint);
        String levelCountText = getLevelCountText();
        // reverseHorizontal keeps x at the left edge plus 20, and the baseline sits 30 above the
        // bottom.
        Point levelCountTextPosition = getTextPosition(infoPaint, levelCountText, 0, getHeight(), TEXT_LINE_HEIGHT_GAP, 30, true, false);
        canvas.drawText(levelCountText, levelCountTextPosition.x, levelCountTextPosition.y, infoPaint);
        String pointsCountText = getPointsCountText();
        // The gap works out to 50 whatever the height: with a level baseline at h minus 30, the
        // points baseline lands at h minus 80.
        Point pointsCountTextPosition = getTextPosition(infoPaint, pointsCountText, 0, levelCountTextPosition.y, TEXT_LINE_HEIGHT_GAP, getHeight() - levelCountTextPosition.y + TEXT_LINE_HEIGHT_GAP, true, false);
        canvas.drawText(pointsCountText, pointsCountTextPosition.x, pointsCountTextPosition.y, infoPaint);
    }

    /**
     * Used as a horizontal inset and vertical offset for the info lines.
     */
    private static final int TEXT_LINE_HEIGHT_GAP = 20;

    public Point getTextPosition(Paint paint, String toCalculate, int paddingLeft, int paddingBottom, boolean reverseHorizontal, boolean reverseVertical) {
        return getTextPosition(paint, toCalculate, paddingLeft, paddingBottom, 0, 0, reverseHorizontal, reverseVertical);
    }

    /**
     * Without reverseHorizontal, x is paddingLeft minus the measured width, so the text ends at
     * paddingLeft. With reverseVertical the text height is added to y so the text hangs below
     * paddingBottom. gapX is then added and gapY subtracted; y is a text baseline.
     */
    public Point getTextPosition(Paint paint, String toCalculate, int paddingLeft, int paddingBottom, int gapX, int gapY, boolean reverseHorizontal, boolean reverseVertical) {
        Rect bound = new Rect();
        paint.getTextBounds(toCalculate, 0, toCalculate != null ? toCalculate.length() : 0, bound);
        Point pos = new Point();
        pos.x = reverseHorizontal ? paddingLeft : (int) (paddingLeft - paint.measureText(toCalculate));
        pos.y = reverseVertical ? paddingBottom + bound.height() : paddingBottom;
        pos.x += gapX;
        pos.y -= gapY;
        return pos;
    }

    /**
     * The ball is drawn at half its stored radius while intersects tests the full radius, so hits
     * register before the drawn edges touch.
     */
    protected void drawImpactor(Canvas canvas) {
        IRotatorView.IImpactor impactor = getImpactor();
        if (impactor != null) {
            int centerX = impactor.getX();
            int centerY = impactor.getY();
            int radius = impactor.getRadius() / 2;
            int impactorColor = impactor.getCurrentColor();
            // A ball that has never been given a color is drawn with the impactor color from
            // preferences.
            impactorPaint.setColor(impactorColor == Integer.MAX_VALUE ? this.impactorColor : impactorColor);
            canvas.drawCircle(centerX, centerY, radius, impactorPaint);
        }
    }

    /**
     * Sizes the ring from the smaller view side. For 800 by 1200: diameter 800, half 400, minus an
     * eighth (50) leaves 350, and the 0.72 factor gives radius 252, centered at (400, 400). An
     * existing rotator only moves its center, because its radius is final.
     */
    protected void onRotatorSizeChanged(int ww, int hh) {
        int diam = getMaxDiameter();
        int maxRadius = diam / 2;
        int xoff = maxRadius / 8;
        int vMaxRadius = maxRadius - xoff;
        int desiredRadius = (int) (vMaxRadius * rotatorSizeFactor);
        int hCp = hh / 2;
        int wCp = ww / 2;
        // Both coordinates use the smaller half-side, so the center lies on the diagonal of the
        // top-left square rather than at the view center.
        int cValue = hCp >= wCp ? wCp : hCp;
        IRotator rotator = getRotator();
        if (rotator == null) {
            setRotator(new TorRotator(cValue, cValue, desiredRadius));
            onRotatorCreatedInternal();
        } else {
            rotator.setCenter(cValue, cValue);
            onRotatorDataChangedInternal();
        }
    }

    /**
     * Places the ball at half the width and a tenth of the height above the bottom, with a radius
     * of an eighth of the half-diameter. For 800 by 1200 that is (400, 1080) with radius 50.
     */
    protected void onImpactorSizeChanged(int ww, int hh) {
        int diam = getMaxDiameter();
        int maxRadius = diam / 2;
        int xoff = hh / 10;
        int wCp = ww / 2;
        IImpactor impactor = getImpactor();
        if (impactor == null) {
            // The listener must be installed before the created notification, since onCreated is
            // what starts the game.
            setImpactor(new TorImpactor(wCp, hh - xoff, maxRadius / 8));
            onNewImpactorInternal();
            onImpactorCreatedInternal();
        } else {
            impactor.setOrg(wCp, hh - xoff);
            // A ball in flight keeps its position; only an idle ball snaps to the new origin and
            // gets a fresh color.
            if (!impactor.isStarted()) {
                resetImpactor(impactor, false, true, getRotator());
            }
            onImpactorDataChangedInternal();
        }
    }

    /**
     * The ring is drawn after the ball so shapes cover it; clearing the drawing flag last lets the
     * next rotation step through.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawImpactor(canvas);
        drawRotator(canvas);
        drawTexts(canvas);
        setIsDrawing(false);
    }

    /**
     * Draws nothing while no uncollided shapes remain. Collision and barrier checks run here, so
     * they run once per drawn frame and only while not paused.
     */
    protected void drawRotator(Canvas canvas) {
        IRotatorView.IRotator rotator = getRotator();
        if (rotator != null) {
            int left = rotator.getLeft();
            if (left > 0) {
                int centerX = rotator.getX();
                int centerY = rotator.getY();
                int radius = rotator.getHalfRadius();
                if (!isPaused()) {
                    if (detectCollision(true)) {
                        playCollision();
                    } else if (detectReachedBarrier()) {
                        //impactor has just crossed the barrier, alert
                        playAlert();
                    }
                }
                // Angles and positions come from the latest rotate call, which happened before
                // this frame's invalidate.
                for (int i : rotator.get()) {
                    int x = rotator.getX(i);
                    int y = rotator.getY(i);
                    int rm = rotator.getRadius(i);
                    boolean not_collided = !rotator.collided(i);
                    // Collided shapes take the impactor preference color, so they are drawn in the
                    // ball's default color.
                    int col = not_collided ? rotator.getColorInt(i) : colorPaint.getColor();
                    drawShape(getContext(), canvas, centerX, centerY, i, col, x, y, rm, not_collided, true);
                }
                // Index -1 selects the center shape's resource and cache slot; it uses half the
                // ring radius and no spoke.
                drawShape(getContext(), canvas, centerX, centerY, -1, centerPaint.getColor(), centerX, centerY, radius, true, false);
                if (drawCount()) {
                    String text = String.valueOf(left);
                    Rect bound = new Rect();
                    textPaint.getTextBounds(text, 0, text.length(), bound);
                    // textPaint is center-aligned, so only the baseline needs shifting by half the
                    // text height to center the remaining count vertically.
                    canvas.drawText(text, centerX, centerY + (bound.height() / 2), textPaint);
                }
            }
        }
    }

    private void clearRotatorCanvas(Canvas canvas) {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (canvas != null) {
            canvas.drawRect(0, 0, viewWidth / 2, viewHeight / 2, paint);
        }
    }

    /**
     * Subclasses can override this to hide the remaining count drawn in the center.
     */
    protected boolean drawCount() {
        return showCount;
    }

    private void testInRange(int cw) {
        boolean isInRange = rotator.isInRange(cw);
        Log.d("IR", isInRange + "/" + cw);
    }

    protected abstract int getShapeResId(int i);

    /**
     * Based on content size, so it is 0 until onSizeChanged has run.
     */
    public int getMaxDiameter() {
        return Math.min(viewWidth, viewHeight);
    }

    /**
     * Notifies the new listener right away when a rotator already exists, so a listener set after
     * sizing still receives onCreated.
     */
    @Override
    public void setOnRotatory(IRotatorView.OnRotatory onRotatory) {
        this.onRotatory = onRotatory;
        onRotatorCreatedInternal();
    }

    /**
     * Shows the life label and count while lives remain, otherwise the game-over text. The label
     * id is 0 until setLifeView is called, so it has to be set before a frame with lives left is
     * drawn.
     */
    private String getLifeCountText() {
        String outText;
        int count = getLifeCount();
        if (count > 0) {
            outText = getString(lifeTextResId) + " " +
                    String.valueOf(count);
        } else {
            outText = getString(R.string.game_over_text);
        }
        return outText;
    }

    protected String getLevelCountText() {
        int count = getLevelCount();
        return getString(levelTextResId) + " " + String.valueOf(count);
    }

    protected String getPointsCountText() {
        int count = getPointsCount();
        return getString(pointsTextResId) + " " + String.valueOf(count);
    }

    /**
     * Installs the game-rule listener. onFinished decides after each shot whether to reset the
     * ball, onEnd forwards the end of the game, and onCreated starts rotation and firing on touch.
     */
    protected void onNewImpactorInternal() {
        OnImpactor impactorListener = new TorBaseActivity.NoOpImpactor() {

            @Override
            public boolean onFinished(IImpactor impactor) {
                IRotator rotator = getRotator();
                // The return value tells the caller to reset the ball for another shot; true while
                // lives remain.
                boolean ret = getLifeCount() > 0;
                // Any end other than a matching collision, such as reaching the target, a color
                // miss or an axis match, costs a life unless an extra life was just granted.
                if (impactor.getEndFlag() != ImpactorFlags.COLLIDED) {
                    if (ret) {
                        // Reached on a re-posted call after an extra life raised the count; the
                        // wait is cleared without taking a life.
                        if (impactor != null && isAwait()) {
                            resume();
                            setAwait(0);
                        } else decreaseLife();
                    }
                    // Recomputed after the decrement: with one life left a miss drops the count to
                    // 0 and ret becomes false.
                    ret = getLifeCount() > 0;
                    // Exactly 0 lives opens the offer; -1, left by declining, skips it so the game
                    // ends.
                    boolean gameOver = getLifeCount() >= 0;
                    if (!ret && gameOver) {
                        if (impactor != null && !isAwait()) {
                            Context context = getContext();
                            // The context must be an Activity; the dialog is not shown for a
                            // finishing or destroyed activity or when no extra lives remain.
                            if (getMaxAdditionalLives() > 0 && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                                setAwait(1);
                                showAwaitLifeDialog(context);
                            }
                        }
                    }
                } else {
                    // Only clearing the whole ring advances the game: level up, one point per
                    // shape in the ring, a freshly built ring and a faster rotation.
                    if (rotator != null && !rotator.isAlive()) {
                        incLevel();
                        addPoints(rotator.getCount());
                        rotator.reset();
                        // On odd levels the ball shrinks by 5 percent: from level 2 to 3, a radius
                        // of 50 becomes 48.
                        if (getLevelCount() % 2 == 1)
                            impactor.decreaseRadius();
                        decreesDuration();
                    }
                }

                // For a collision that does not clear the ring, this is still true while lives
                // remain, so the ball is reset for another shot.
                return ret;
            }

            @Override
            public void onEnd(IImpactor impactor) {
                onRotatorFinishedInternal();
            }

            @Override
            public void onCreated(IImpactor impactor) {
                // Starts rotation before the first reset so the ring is already moving when the
                // ball gets its color.
                start();
                final IRotator rotator = getRotator();
                resetImpactor(impactor, false, true, TorView.this.rotator);
                // Every touch event reaches this handler, but a shot is fired only while the ball
                // is not started, so a flight in progress or an ended game ignores taps.
                setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (rotator != null) {
                            if (!impactor.isStarted()) {
                                Point tp = new Point(rotator.getX(), rotator.getY());
                                playRelease();
                                startImpactor(tp, TorView.this.rotator, false);
                            }
                        }
                        // Returning false leaves the event unconsumed.
                        return false;
                    }
                });
            }
        };
        setOnImpactor(impactorListener);
    }

    /**
     * Builds a non-cancelable dialog. Yes switches it to a preparing state and calls request,
     * which grants the life; No calls finish, which takes the last life.
     */
    private void showAwaitLifeDialog(final Context activity) {
        ExtendedDialog.createThemedDialog(activity, getSettings())
                .setMessage(R.string.if_want_new_life_text)
                .setCancelableAll(false).applyExDrawableColorToMessage()
                .setButton(22, R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // When the wrapper is found, the message changes to the preparing text and
                        // both buttons are hidden, so the answer cannot be given twice.
                        ExtendedDialog edialog = ExtendedDialog.get(dialog);
                        if (edialog != null) {
                            edialog.setProgressInd(true);
                            edialog.setMessage(R.string.preparing_add_for_new_life_text);
                            edialog.hideConfirmBtn(true);
                            edialog.hideCancelBtn(true);
                        }
                        request(activity, dialog);
                    }
                })
                .setCancelButton(R.string.no, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Declining moves the count from 0 to -1 and clears the wait, so the next
                        // re-posted onFinished ends the game.
                        finish();
                    }
                }).show();
    }

    /**
     * Pre-increments, so the first call returns 4 from the starting value of 3.
     */
    protected int incGetMaxCountPut() {
        return ++putCounter;
    }

    protected void incLevel() {
        this.level++;
    }

    /**
     * Plays once at full volume on both channels with no loop; exceptions are printed and
     * swallowed, so a missing or released pool does not stop the game.
     */
    protected void playRelease() {
        try {
            soundPool.play(this.releaseSoundId, 1f, 1f, 1, 0, 0.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void playCollision() {
        try {
            soundPool.play(this.collisionSoundId, 1f, 1f, 1, 0, 0.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void playAlert() {
        try {
            soundPool.play(this.alarmSoundId, 1f, 1f, 1, 0, 0.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grants the life once the interstitial loads or fails to load, closing the dialog in both
     * cases. Without a MoPubBaseActivity behind the context, the life is granted at once.
     */
    protected void request(Context context, final DialogInterface edialog) {
        MoPubBaseActivity activityOnContext = UtilsActivities.getActivityOnContext(context, MoPubBaseActivity.class);
        if (UtilsObjects.nonNull(activityOnContext)) {
            // The activity is passed as the event receiver only when its class implements
            // IItraEventer, otherwise null.
            activityOnContext.showInterAd(
                    context, ConstBase.MOPUB_UNIT_NR1,
                    IItraEventer.class.isAssignableFrom(
                            activityOnContext.getClass()) ? activityOnContext : null,
                    null,
                    new MoPubBaseActivity.IOnExit() {
                        @Override
                        public void onLoad(MoPubInterstitial mInterstitialAd) {
                            // The life is granted on load rather than after the ad is shown or
                            // closed.
                            tryDismissDialog(edialog);
                            increaseLife();
                        }

                        @Override
                        public void onDone(MoPubInterstitial mInterstitialAd) {

                        }

                        @Override
                        public void onFailed(MoPubInterstitial mInterstitialAd) {
                            tryDismissDialog(edialog);
                            increaseLife();
                        }

                        @Override
                        public void onClicked(MoPubInterstitial mInterstitialAd) {

                        }

                        @Override
                        public void onShow(MoPubInterstitial mInterstitialAd) {

                        }
                    });
        } else {
            // With no ad-capable activity, the dialog closes and the life is added immediately.
            tryDismissDialog(edialog);
            increaseLife();
        }
    }

    private void tryDismissDialog(DialogInterface edialog) {
        ExtendedDialog.dismissDialog(edialog);
    }

    /**
     * Takes the life that was at stake and, when a ball exists, clears the wait and unpauses.
     */
    protected void finish() {
        decreaseLife();
        IImpactor impactor = getImpactor();
        if (UtilsObjects.nonNull(impactor)) {
            setAwait(0);
            resume();
        }
    }

    /**
     * Each extra life also uses up one of the remaining additional-life offers.
     */
    protected void increaseLife() {
        lifeCount++;
        decreesMaxAdditionalLives();
    }

    protected void decreaseLife() {
        lifeCount--;
    }

    /**
     * Creates and stores a new endless rotation animator whose values are angles; one pass takes
     * the rotator velocity in milliseconds. The previous animator is not stopped here, so callers
     * such as decreesDuration cancel it first.
     */
    public void start() {
        final ValueAnimator animation = new ValueAnimator();
        setAnimator(animation);
        // 361 lets the last step reach a full turn before RESTART jumps back to 0.
        animation.setIntValues(0, 360 + 1);
        animation.setInterpolator(new LinearInterpolator());
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                if (!isPaused()) {
                    IRotator rotator = getRotator();
                    if (rotator != null) {
                        int newValue = (int) animation.getAnimatedValue();
                        // Skips the step while the previous one has not been drawn yet.
                        if (!drawing) {
                            rotator.rotate(newValue, getAngleStep());
                            setIsDrawing(true);
                            invalidate();
                        }
                    }
                }
            }
        });
        IRotator rotator = getRotator();
        if (rotator != null) {
            animation.setRepeatCount(ValueAnimator.INFINITE);
            animation.setRepeatMode(getRotateMode());
            long velocity = rotator.getVelocity();
            // A velocity of 0 or below leaves the animator unstarted, so the ring stops turning.
            if (velocity > 0) {
                animation.setDuration(velocity);
                animation.start();
            }
        }

    }

    public int getRotateMode() {
        return rotateMode;
    }

    public int getAngleStep() {
        return angleStep;
    }

    /**
     * end jumps the rotation animator to its final value while cancel stops it where it is; both
     * affect only the stored rotation animator, not a ball flight.
     */
    protected void end() {
        Animator animator = getAnimator();
        if (animator != null) animator.end();
    }

    protected void cancel() {
        Animator animator = getAnimator();
        if (animator != null) animator.cancel();
    }

    /**
     * Pausing stops rotation steps and collision checks in drawRotator but does not stop either
     * animator.
     */
    protected void pause() {
        this.paused = true;
    }

    protected void resume() {
        this.paused = false;
    }

    protected boolean isPaused() {
        return this.paused;
    }

    /**
     * Shortens the rotation period and restarts the animator with it; the ring's angle restarts
     * from 0.
     */
    public void decreesDuration() {
        IRotator rotator = getRotator();
        if (rotator != null) {
            rotator.increaseVelocity();
        }
        cancel();
        start();
    }

    private ValueAnimator animator;

    /**
     * Only the most recently stored animator can be ended or canceled through end and cancel.
     */
    public void setAnimator(ValueAnimator animator) {
        this.animator = animator;
    }

    public Animator getAnimator() {
        return animator;
    }

    public int getLifeCount() {
        return lifeCount;
    }

    @Override
    public void setLifeView(int resIdPrepend) {
        this.lifeTextResId = resIdPrepend;
    }

    public int getMaxAdditionalLives() {
        return maxAdditionalLives;
    }

    public void decreesMaxAdditionalLives() {
        this.maxAdditionalLives--;
    }

    public int getLevelCount() {
        return level;
    }

    public void addPoints(int toAdd) {
        this.points += toAdd;
    }

    @Override
    public int getPointsCount() {
        return points;
    }

    @Override
    public void setMissionObjectives(int missionObjectives) {
        this.missionObjectivesResId = missionObjectives;
    }

    /**
     * Resolved once and cached, so a later setMissionObjectives does not change text already read;
     * null while the resource id is 0.
     */
    public String getMissionObjectivesText() {
        if (missionObjectivesResId != 0 && missionObjectivesText == null) {
            missionObjectivesText = getString(missionObjectivesResId);
        }
        return missionObjectivesText;
    }

    /**
     * Cache lookup first, then getColorIndex; results are stored only when the cache map exists.
     */
    private int getColorFromIndex(int colorIndex) {
        Integer color = colorIndexCache != null ? colorIndexCache.get(colorIndex) : null;
        if (color == null) {
            color = getColorIndex(colorIndex);
            if (colorIndexCache != null) {
                colorIndexCache.put(colorIndex, color);
            }
        }
        return color;
    }

    /**
     * Holds the ring as parallel int arrays indexed by shape slot: slot numbers, current angles,
     * angle offsets, radii, collided markers and colors. rotate rewrites the current angles from
     * one animator step plus each offset, and positions, collisions and counts are derived from
     * those arrays.
     */
    public class TorRotator implements IRotatorView.IRotator {

        private static final int ZERO_OFFSET = 0;
        private static final int NO_INDEX = -1;
        private static final int ONE_OFFSET = 1;
        private static final int START_INDEX = 0;
        private static final long DEFAULT_VELOCITY = 12000;
        private static final int DEFAULT_MIN_COUNT = 3;
        private static final int DEFAULT_MAX_COUNT = 5;
        /**
         * Number of parallel arrays; the six index constants below name their positions, and every
         * array has one entry per shape.
         */
        private static final int ARRAY_SIZE = 6;
        private static final int ARRAY_INDEX_INDICES = 0;
        private static final int ARRAY_INDEX_CURRENT = 1;
        private static final int ARRAY_INDEX_DIFF = 2;
        private static final int ARRAY_INDEX_RADIUS = 3;
        private static final int ARRAY_INDEX_COLLIDED = 4;
        private static final int ARRAY_INDEX_COLORS = 5;
        private final int radius;
        private final Point center = new Point();
        /**
         * currentStep is the base angle used by addRotator; lastIndex is the next slot addRotator
         * fills.
         */
        private int currentStep, lastIndex = 0;
        /**
         * Duration of one full turn in milliseconds; increaseVelocity shortens it.
         */
        private long velocity = DEFAULT_VELOCITY;
        int[][] arrays = new int[ARRAY_SIZE][];

        public TorRotator(int x, int y, int radius) {
            this(x, y, radius, TorView.DEFAULT_MIN_COUNT, DEFAULT_MAX_COUNT);
        }

        /**
         * Builds random shapes right away, so the ring is playable as soon as it exists.
         */
        public TorRotator(int x, int y, int radius, int minCount, int maxCount) {
            this.radius = radius;
            this.center.x = x;
            this.center.y = y;
            buildRotator(minCount, maxCount);
        }

        /**
         * Scatters angle offsets around the circle at least 30 degrees apart, then randomly
         * removes offsets until the count picked between minCount and maxCount remains. Each shape
         * gets a random radius and a random palette color, and collided markers and current angles
         * start at zero.
         */
        protected void buildRotator(int minCount, int maxCount) {
            int maxSteps = generateRandomInteger(minCount, maxCount);
            // Evaluates to 30 degrees, the smallest gap between neighboring offsets.
            int minStep = 90 / BASE_VALUE / DEFAULT_MIN_COUNT;
            int prev = 0;
            List<Integer> steps = new ArrayList<>();
            // Each pass advances by 30 to 40 degrees, for example 35, 68, 104 and so on, until
            // past 360.
            while (prev < 360 + ONE_OFFSET) {
                prev += minStep + (generateRandomInteger(ZERO_OFFSET, 10));
                // An offset that would sit within 30 degrees of 360 is kept only if, wrapped
                // around, it stays at least 30 degrees clear of the first offset; otherwise it is
                // dropped.
                boolean greater360 = prev + minStep > 360;
                if (!greater360) {
                    steps.add(prev);
                } else {
                    int s = steps.size();
                    if (s > ZERO_OFFSET) {
                        if (prev + minStep - 360 < steps.get(START_INDEX) - minStep) {
                            steps.add(prev);
                        }
                    }
                }
            }
            int size = steps.size();
            // Random removal keeps the remaining offsets in ascending order but can widen gaps.
            while (size > maxSteps) {
                int rand = (int) (Math.random() * size);
                steps.remove(rand);
                size = steps.size();
            }
            int[] indices = new int[size];
            int[] diff = new int[size];
            for (int i = 0; i < size; i++) {
                diff[i] = steps.get(i);
                indices[i] = i;
            }
            int[] countW = new int[size];
            int[] radiusW = new int[size];
            int smallRadius = radius / 14;
            int maxRadius = radius / 6;
            // Radii range from half to one and a quarter of a sixth of the ring radius: for a ring
            // radius of 252 the base is 42, and ri 37 gives factor 0.75 and radius 31.
            for (int i = 0; i < size; i++) {
                int ri = generateRandomInteger(20, 50);
                // Integer division gives 2 to 5, so the factor takes only the values 0.5, 0.75,
                // 1.0 or 1.25, and 1.25 only when ri is 50.
                float rpercent = ri / 10;
                double rfactor = 0.25d * rpercent;
                int radius = (int) (maxRadius * rfactor);
                radiusW[i] = radius;
            }
            int[] colors = new int[size];
            // Colors are drawn from palette indices 1 to 9, so two shapes can share a color.
            for (int i = 0; i < size; i++) {
                int rcolorIndex = generateRandomInteger(BASE_VALUE, 9);
                colors[i] = getColorFromIndex(rcolorIndex);
            }
            arrays[ARRAY_INDEX_INDICES] = indices;
            arrays[ARRAY_INDEX_CURRENT] = countW;
            arrays[ARRAY_INDEX_DIFF] = diff;
            arrays[ARRAY_INDEX_COLLIDED] = new int[size];
            arrays[ARRAY_INDEX_RADIUS] = radiusW;
            arrays[ARRAY_INDEX_COLORS] = colors;
        }

        /**
         * Fills five fixed shapes through addRotator, which writes at lastIndex, so it needs
         * lastIndex at 0. For radius 252 the quarter is 63 and the sizes are 75, 63, 48, 31 and
         * 63.
         */
        protected void buildDemoRotator(int radius) {
            int[] indices = new int[]{0, 1, 2, 3, 4};
            int size = indices.length;
            arrays[ARRAY_INDEX_INDICES] = indices;
            arrays[ARRAY_INDEX_CURRENT] = new int[size];
            arrays[ARRAY_INDEX_DIFF] = new int[size];
            arrays[ARRAY_INDEX_COLLIDED] = new int[size];
            arrays[ARRAY_INDEX_RADIUS] = new int[size];
            arrays[ARRAY_INDEX_COLORS] = new int[size];
            int quarterRadius = radius / 4;
            addRotator(0, (int) (quarterRadius * 1.2), getColorFromIndex(5));
            addRotator(105, quarterRadius, getColorFromIndex(7));
            addRotator(150, (int) (quarterRadius / 1.3f), getColorFromIndex(8));
            addRotator(195, quarterRadius / 2, getColorFromIndex(1));
            addRotator(245, quarterRadius, getColorFromIndex(6));
        }

        /**
         * Inclusive on both ends: (3, 5) calls nextInt(3) and adds 3, giving 3, 4 or 5.
         */
        public int generateRandomInteger(int min, int max) {
            Random rand = new Random();
            return rand.nextInt(max - min + 1) + min;
        }

        /**
         * The position lies on the ring at the shape's current angle, using the full ring radius
         * rather than the shape's own radius.
         */
        @Override
        public int getX(int index) {
            int[] cw = getCurrent();
            int w = cw[index];
            int x = getXW(getRadius(), w);
            return x + getX();
        }

        private int getXW(float radius, int w) {
            return (int) (Math.cos(Math.toRadians(w)) * radius);
        }

        @Override
        public int getY(int index) {
            int[] cw = getCurrent();
            int w = cw[index];
            int y = getYW(getRadius(), w);
            return y + getY();
        }

        /**
         * Screen Y grows downward, so angle 90 puts a shape directly below the center, on the side
         * facing the ball.
         */
        private int getYW(float radius, float w) {
            return (int) (Math.sin(Math.toRadians(w)) * radius);
        }

        @Override
        public int getRadius(int index) {
            int[] radiusW = getRadiusW();
            return radiusW[index];
        }

        /**
         * Returns the offset of the first shape currently at exactly this angle, or 0 when none
         * is.
         */
        public int cw2diff(int cw) {
            int i = indexOfCw(cw);
            int[] diff = getDiff();
            return i != NO_INDEX ? diff[i] : ZERO_OFFSET;
        }

        @Override
        public int getRadius() {
            return radius;
        }

        /**
         * Used both as the center shape's radius and in the barrier threshold.
         */
        @Override
        public int getHalfRadius() {
            return radius / 2;
        }

        @Override
        public int getX() {
            return center.x;
        }

        @Override
        public int getY() {
            return center.y;
        }

        @Override
        public void setCenter(int x, int y) {
            this.center.x = x;
            this.center.y = y;
        }

        /**
         * Walks shapes in slot order and tests only the first one whose angle is in the bottom
         * window. An overlap with a matching color marks the shape and the ball as collided; an
         * overlap with another color marks a color miss.
         */
        @Override
        public boolean detectCollision(IImpactor impactor, boolean markHasCollided) {
            boolean intersects = false;
            for (int index : get()) {
                int[] current = getCurrent();
                int cw = current[index];
                if (isInRange(cw)) {
                    intersects = intersects(index, impactor);
                    if (intersects) {
                        if (markHasCollided) {
                            boolean sameColor = isSameColor(index, impactor);
                            if (sameColor) { //same color: mark as collided
                                markCollision(index);
                                if (impactor != null) impactor.setCollided(true);
                            } else {
                                if (impactor != null) impactor.setMissedColor(true); //color missed
                            }
                        }
                    }
                    //only the first element in range is checked
                    break;
                }
            }
            return intersects;
        }

        /**
         * Compares against the ball's current color, which is the Integer.MAX_VALUE sentinel if no
         * color was applied, so no shape matches then.
         */
        private boolean isSameColor(int index, IImpactor impactor) {
            return impactor != null && getColorInt(index) == impactor.getCurrentColor();
        }

        protected void markCollision(int i) {
            int[] collided = getCollided();
            collided[i] = BASE_VALUE;
        }

        /**
         * Linear search by exact angle; returns -1 when no shape is at that angle.
         */
        protected int indexOfCw(int cw) {
            int[] cws = getCurrent();
            int count = getCount();
            for (int i = 0; i < count; i++) {
                if (cws[i] == cw) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Open window from 81 to 99 degrees around straight down, both ends excluded.
         */
        @Override
        public boolean isInRange(int cw) {
            return cw > 90 - 10 && cw < 90 + 10;
        }

        /**
         * Tests whether the shape's center point falls inside the ball's square of side twice its
         * radius; the shape's own radius is ignored. A ball at (400, 650) with radius 50 covers x
         * 350 to 450 and y 600 to 700, so a shape at (400, 652) counts.
         */
        public boolean intersects(int index, IImpactor imp) {
            boolean intersects = false;
            int dx = getX(index);
            int ixL = imp.getX() - imp.getRadius();
            int ixR = imp.getX() + imp.getRadius();
            boolean f1 = dx >= ixL && dx <= ixR;
            int dy = getY(index);
            int iyT = imp.getY() - imp.getRadius();
            int iyB = imp.getY() + imp.getRadius();
            boolean f2 = dy >= iyT && dy <= iyB;
            if (f1 && f2) {
                intersects = true;
            }
            return intersects;
        }

        /**
         * Sets each angle to the step plus its offset, subtracting 360 once: step 300 with offset
         * 104 gives 44. The second argument is not used.
         */
        @Override
        public void rotate(int newStep, int value) {
            int[] countW = getCurrent();
            int[] diff = getDiff();
            for (int i = 0; i < this.getCount(); i++) {
                int newW = newStep + diff[i];
                if (newW >= 360) {
                    newW -= 360;
                }
                countW[i] = newW;
            }
        }

        private boolean isChangedStep(int step) {
            return currentStep != step;
        }

        public void setCurrentStep(int currentStep) {
            this.currentStep = currentStep;
        }

        @Override
        public boolean collided(int index) {
            int[] collided = getCollided();
            return collided[index] == BASE_VALUE;
        }

        /**
         * Counts slots holding the collided marker.
         */
        public int getCollidedCount() {
            int collidedCount = ZERO_OFFSET;
            int[] collided = getCollided();
            for (int i : collided) if (i == BASE_VALUE) collidedCount++;
            return collidedCount;
        }

        public int[] getCollidedIndexes() {
            int[] collidedIndex = new int[getCollidedCount()];
            int cindex = ZERO_OFFSET;
            int[] collided = getCollided();
            int length = getCount();
            for (int i = 0; i < length; i++) {
                if (collided[i] == BASE_VALUE) {
                    collidedIndex[cindex++] = i;
                }
            }
            return collidedIndex;
        }

        /**
         * Sized by count minus collided count, so every slot without the marker fits exactly.
         */
        public int[] getUnCollidedIndexes() {
            int cindex = ZERO_OFFSET;
            int[] collidedIndex = new int[getCount() - getCollidedCount()];
            int[] collided = getCollided();
            int length = getCount();
            for (int i = 0; i < length; i++) {
                if (collided[i] != BASE_VALUE) {
                    collidedIndex[cindex++] = i;
                }
            }
            return collidedIndex;
        }

        @Override
        public int getCount() {
            return get().length;
        }

        @Override
        public int[] get() {
            return arrays[ARRAY_INDEX_INDICES];
        }

        public int[] getCurrent() {
            return arrays[ARRAY_INDEX_CURRENT];
        }

        public int[] getDiff() {
            return arrays[ARRAY_INDEX_DIFF];
        }

        public int[] getCollided() {
            return arrays[ARRAY_INDEX_COLLIDED];
        }

        public int[] getRadiusW() {
            return arrays[ARRAY_INDEX_RADIUS];
        }

        public int[] getColors() {
            return arrays[ARRAY_INDEX_COLORS];
        }

        /**
         * Number of shapes still to hit; drawRotator draws the ring only while this is positive
         * and onFinished rebuilds it at zero.
         */
        @Override
        public int getLeft() {
            return getCount() - getCollidedCount();
        }

        @Override
        public boolean isAlive() {
            return getLeft() > ZERO_OFFSET;
        }

        /**
         * Counts slots whose radius is still 0 or below, meaning not yet placed by addRotator.
         */
        @Override
        public int getLeftToPlace() {
            return getCount() - getExist();
        }

        private int getExist() {
            int exist = ZERO_OFFSET;
            int[] radiusW = getRadiusW();
            for (int radius : radiusW) {
                if (radius > ZERO_OFFSET) {
                    exist++;
                }
            }
            return exist;
        }

        @Override
        public boolean exist(int index) {
            return getRadius(index) > ZERO_OFFSET;
        }

        @Override
        public void reset() {
            reset(DEFAULT_MIN_COUNT, DEFAULT_MAX_COUNT);
        }

        @Override
        public void reset(int count) {

        }

        /**
         * Rebuilding replaces every array, which clears collisions and puts all current angles at
         * 0 until the next rotate call. Velocity and lastIndex carry over.
         */
        @Override
        public void reset(int minCount, int maxCount) {
            setCurrentStep(0);
            buildRotator(minCount, maxCount);
        }

        /**
         * Shortens the period by 1000 ms above 2000, by 100 above 1000, otherwise by 50: 12000
         * becomes 11000, 2000 becomes 1900, 1000 becomes 950. Repeated calls can reach 0 or below,
         * at which point start() no longer runs the animator.
         */
        @Override
        public void increaseVelocity() {
            long oldVelocity = getVelocity();
            int diff = oldVelocity > 2000 ? 1000 : (oldVelocity > 1000 ? 100 : 50);
            this.velocity = oldVelocity - diff;
        }

        @Override
        public long getVelocity() {
            return velocity;
        }

        public int getCurrentStep() {
            return currentStep;
        }

        public int getLastIndex() {
            return lastIndex;
        }

        /**
         * True while addRotator still has free slots to fill.
         */
        @Override
        public boolean hasMore() {
            return lastIndex < getCount();
        }

        @Override
        public void addRotator(int where) {
            addRotator(where, -1, Integer.MAX_VALUE);
        }

        /**
         * Writes the next free slot; since diff is where minus currentStep, the stored angle
         * always equals where wrapped once below 360. A radius of -1 draws a random radius, and
         * there must be a free slot left.
         */
        @Override
        public void addRotator(int where, int radius, int color) {
            int currentStep = getCurrentStep();
            int diff = where - currentStep;
            int index = lastIndex;
            lastIndex++;
            int current = currentStep + diff;
            arrays[ARRAY_INDEX_RADIUS][index] = radius == -1 ? generateRadius() : radius;
            arrays[ARRAY_INDEX_DIFF][index] = diff;
            arrays[ARRAY_INDEX_COLORS][index] = color;
            arrays[ARRAY_INDEX_CURRENT][index] = current >= 360 ? current - 360 : current;
        }

        protected int generateRadius() {
            int maxRadius = radius / 6;
            int ri = generateRandomInteger(20, 50);
            float rpercent = ri / 10;
            double rfactor = 0.25d * rpercent;
            return (int) (maxRadius * rfactor);
        }

        /**
         * Any index outside the colors array, including -1, falls back to palette index 0.
         */
        @Override
        public int getColorInt(int index) {
            int[] colors = getColors();
            return colors != null && index >= 0 && colors.length > index ? colors[index] : getColorFromIndex(0);
        }

        public int getUnCollidedIndexesCount() {
            int[] unCollidedIndexes = getUnCollidedIndexes();
            return unCollidedIndexes != null ? unCollidedIndexes.length : 0;
        }

        @Override
        public int getUnCollidedColor() {
            return getUnCollidedColor(0);
        }

        /**
         * Picks the color of the n-th shape that has not been hit; when fewer remain, the palette
         * index 0 fallback is used.
         */
        public int getUnCollidedColor(int ofFoundIndex) {
            int[] unCollidedIndexes = getUnCollidedIndexes();
            int index = getUnCollidedIndexesCount() > ofFoundIndex ? unCollidedIndexes[ofFoundIndex] : -1;
            return getColorInt(index);
        }
    }


    /**
     * Holds the ball's origin, target and current position, its color, flags set by collision
     * checks and the end flag stored each animation frame. reset returns it to the origin between
     * shots.
     */
    public class TorImpactor implements IImpactor {
        @Override
        public int getRadius() {
            return radius;
        }

        private final Point target = new Point();
        private final Point origin = new Point();
        private final Point position = new Point();
        private boolean collided = false;
        private boolean colorMissed;
        private boolean started = false;
        private int endFlag = ImpactorFlags.NONE;
        /**
         * Integer.MAX_VALUE means no color applied, which drawImpactor replaces with the
         * preference color.
         */
        private int currentColor = Integer.MAX_VALUE;
        /**
         * Flight duration in milliseconds used by the ball animator.
         */
        private long velocity = 3000;
        private int radius;
        private boolean changed;
        private boolean crossedBarrierFlag;
        /**
         * Stays 0 until setTargetRadius is called; horizonReached compares against it.
         */
        private int targetRadius;

        public void setChanged(boolean changed) {
            this.changed = changed;
        }

        public TorImpactor(int x, int y, int radius) {
            this(x, y, 0, 0, radius);
        }

        /**
         * Position starts at the origin; the two-point constructor used by the view aims at (0, 0)
         * until a shot sets the real target.
         */
        public TorImpactor(int xOrg, int yOrg, int targetX, int targetY, int radius) {
            setTarget(targetX, targetY);
            setOrg(xOrg, yOrg);
            set(xOrg, yOrg);
            this.radius = radius;
        }

        public int getTargetX() {
            return target.x;
        }

        @Override
        public int getTargetY() {
            return target.y;
        }

        @Override
        public void setTarget(int x, int y) {
            this.target.x = x;
            this.target.y = y;
        }

        @Override
        public void setOrg(int x, int y) {
            this.origin.x = x;
            this.origin.y = y;
        }

        @Override
        public int getX() {
            return position.x;
        }

        @Override
        public int getY() {
            return position.y;
        }

        @Override
        public void setY(int y) {
            this.position.y = y;
        }

        public void setX(int x) {
            this.position.x = x;
        }

        public void set(int x, int y) {
            this.position.x = x;
            this.position.y = y;
        }

        @Override
        public int getCurrentColor() {
            return currentColor;
        }

        public void setCurrentColor(int currentColor) {
            this.currentColor = currentColor;
        }

        @Override
        public int getEndFlag() {
            return endFlag;
        }

        /**
         * reset current state
         */
        @Override
        public void reset() {
            // Leaves started and the current color untouched; resetImpactor sets those separately.
            position.x = origin.x;
            position.y = origin.y;
            collided = false;
            colorMissed = false;
            crossedBarrierFlag = false;
            endFlag = ImpactorFlags.NONE;
        }

        public void resetApplyDefColor(boolean applyColor) {
            reset(Integer.MAX_VALUE, applyColor);
        }

        /**
         * reset current state and color
         *
         * @param applyColor true to apply resetWithColor as current color
         */
        @Override
        public void reset(int resetWithColor, boolean applyColor) {
            reset();
            if (applyColor) {
                setCurrentColor(resetWithColor);
            }
        }

        /**
         * Shrinks by 5 percent, truncated: 50 loses 2 to become 48, and below 20 the step is 0, so
         * the radius stops shrinking.
         */
        @Override
        public void decreaseRadius() {
            int r = getRadius();
            int mp = (int) (r * 0.05f);
            this.radius = r - mp;
        }

        @Override
        public void increaseRadius() {
            int r = getRadius();
            int mp = (int) (r * 0.05f);
            this.radius = r + mp;
        }

        @Override
        public void setStarted(boolean started) {
            this.started = started;
        }

        /**
         * Exact equality works because the integer animator ends exactly on the target Y.
         */
        @Override
        public boolean isFinishedY() {
            return target.y == position.y;
        }

        public boolean isFinishedX() {
            return target.x == position.x;
        }

        /**
         * A wColor of Integer.MAX_VALUE moves the ball without changing its color.
         */
        @Override
        public void moveToTarget(int wColor) {
            if (wColor != Integer.MAX_VALUE) {
                setCurrentColor(wColor);
            }
            moveToTarget();
        }

        public void moveToTarget() {
            position.x = target.x;
            position.y = target.y;
        }

        public boolean isFinished() {
            return isFinishedX() && isFinishedY();
        }

        /**
         * Priority: both axes at target, then X alone or Y alone when anyFinished is true, then
         * collided, then color missed, else NONE. A position match therefore outranks a collision.
         */
        public int getCurrentFlag(boolean anyFinished) {
            return isFinished() ? ImpactorFlags.FINISHED :
                    ((anyFinished && isFinishedX()) ? ImpactorFlags.FINISHED_X :
                            ((anyFinished && isFinishedY()) ? ImpactorFlags.FINISHED_Y : isCollided() ?
                                    ImpactorFlags.COLLIDED :
                                    isColorMissed() ? ImpactorFlags.COLOR_MISSED : ImpactorFlags.NONE));
        }

        @Override
        public void storeCurrentFlag(boolean acceptAny) {
            this.endFlag = getCurrentFlag(acceptAny);
        }

        @Override
        public boolean isCollided() {
            return collided;
        }

        @Override
        public boolean isColorMissed() {
            return colorMissed;
        }

        @Override
        public void setCollided(boolean collided) {
            this.collided = collided;
        }

        @Override
        public boolean isStarted() {
            return started;
        }

        @Override
        public long getImpactorVelocity() {
            return velocity;
        }

        public void setImpactorVelocity(long velocity) {
            this.velocity = velocity;
        }

        public boolean hasChanged() {
            return changed;
        }

        @Override
        public boolean crossedBarrier() {
            return crossedBarrierFlag;
        }

        @Override
        public void setCrossedBarrier(boolean crossed) {
            this.crossedBarrierFlag = crossed;
        }

        @Override
        public void setMissedColor(boolean colorMissed) {
            this.colorMissed = colorMissed;
        }

        /**
         * Positive while the ball is still below its target, since it travels toward smaller Y.
         */
        @Override
        public int distanceLeftY() {
            return getY() - getTargetY();
        }

        @Override
        public boolean horizonReached() {
            return distanceLeftY() < getTargetRadius();
        }

        public int getTargetRadius() {
            return targetRadius;
        }

        @Override
        public void setTargetRadius(int targetRadius) {
            this.targetRadius = targetRadius;
        }
    }

    /**
     * Values stored as the impactor's end flag; onFinished treats only COLLIDED as a hit.
     */
    public interface ImpactorFlags {
        int NONE = -1;
        int FINISHED = 1;
        int FINISHED_X = 2;
        int FINISHED_Y = 3;
        int COLLIDED = 4;
        int COLOR_MISSED = 5;
    }

    /**
     * Carries only the await state through instance-state saving, so a pending extra-life offer
     * can be shown again after recreation.
     */
    @Keep
    static class SavedState extends BaseSavedState {
        @Keep
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        int stateToSave;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the int after the superclass data, matching the order writeToParcel uses.
         */
        private SavedState(Parcel in) {
            super(in);
            this.stateToSave = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.stateToSave);
        }
    }

    @Override
    public boolean isSaveEnabled() {
        return super.isSaveEnabled();
    }

    @Override
    public boolean isSaveFromParentEnabled() {
        return super.isSaveFromParentEnabled();
    }

    @Override
    public void restoreHierarchyState(SparseArray<Parcelable> container) {
        super.restoreHierarchyState(container);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The sound pool is released only when the activity is finishing or changing configuration, so
     * a plain detach keeps sounds loaded.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Context context = getContext();
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isChangingConfigurations())) {
            soundPool.release();
        }
    }

    @Override
    public void dispatchStartTemporaryDetach() {
        super.dispatchStartTemporaryDetach();
    }

    @Override
    public void dispatchFinishTemporaryDetach() {
        super.dispatchFinishTemporaryDetach();
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        super.dispatchWindowVisibilityChanged(visibility);
    }

    @Override
    public void dispatchConfigurationChanged(Configuration newConfig) {
        super.dispatchConfigurationChanged(newConfig);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
    }


    /**
     * Replays the last saved or restored state; with the wait flag set it opens the extra-life
     * dialog again.
     */
    @Override
    public void restoreState() {
        restoreState(savedState);
    }

    /**
     * Accepts only this view's SavedState; any other state restores nothing, and restoreState then
     * acts on the current await state.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        SavedState tssstate = null;
        if (state != null) {
            boolean accept = SavedState.class.isAssignableFrom(state.getClass());
            if (accept) {
                tssstate = (SavedState) state;
            }
        }
        this.savedState = tssstate;
        restoreState(tssstate);
    }

    /**
     * Copies the saved wait flag, then reopens the dialog when the flag is 1, so a dialog lost in
     * recreation comes back.
     */
    @Keep
    private void restoreState(SavedState state) {
        if (state != null) {
            setAwait(state.stateToSave);
        }
        switch (getAwaitState()) {
            case 1:
                Context context = getContext();
                showAwaitLifeDialog(context);
                break;
        }
    }

    /**
     * Keeps a reference to the saved state so restoreState() can replay it later without a parcel.
     */
    @Override
    @Nullable
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        int state = getAwaitState();
        ss.stateToSave = state;
        this.savedState = ss;
        return ss;
    }
}
