/*
 * Keeps one shared wrapper per tag-and-flag combination around a PowerManager.WakeLock, created
 * lazily by getInstance and cached in the static _instances map. acquire and release keep a call
 * count in _count and remember the timeout of the last timed acquire in _lastDuration. releaseAll
 * releases until that count reaches zero, and releaseDelayed posts the same work to a Handler.
 * Every state access synchronizes on the static _serial counter, which also numbers each
 * successfully created wake lock, so all instances share one monitor. Creation, acquire and
 * release failures are passed to LoggableException and not rethrown here.
 */
package pl.torvavik.base.android.utils.os;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.Keep;
import android.support.annotation.RequiresPermission;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.utils.StackTraceInfo;
import pl.torvavik.base.common.utils.integers.UtilsIntegerFlags;

@Keep
public class UtilsWakeLock {
	/**
	 * <p>
	 * The constant <code>WL_TAG</code> defining a comon TAG for process Wake Lock.
	 * </p>
	 */
	public static final String WL_TAG = "U.WL";
	/**
	 * <p>
	 * The constant <code>WL_TEMP_TAG</code> defining a TAG for temp Wake Lock.
	 * </p>
	 */
	private static final String WL_TEMP_TAG = "U.WL-TEMP";
	/**
	 * <p>
	 * @Keep
	 * A collection with TAG<String> assigned UtilityWakeLock<Object>.
	 * </p>
	 */
	@Keep
	private static Map<String, UtilsWakeLock> _instances;
	/**
	 * <p>
	 * @Keep
	 * A <code> AtomicInteger</code> using to provide incremental Wake Lock serials, also used as the lock.
	 * </p>
	 */
	@Keep
	private static final AtomicInteger _serial = new AtomicInteger(UtilsWakeLock.SERIAL_FIRST);
	/**
	 * <p>
	 * The value defining a serial. Initial value of the serial.
	 * </p>
	 */
	private static final int SERIAL_FIRST = 1;
	/**
	 * <p>
	 * The value defining that there was a problem with Wake Lock serial.
	 * </p>
	 */
	private static final int SERIAL_INCOMPLETE = -1;
	/**
	 * <p>
	 * @Keep
	 * Holds the count of wakelock<b>s</b> acquire by this instance of WakeLock.
	 * </p>
	 */
	@Keep
	private int _count;
	/**
	 * <p>
	 * @Keep
	 * The underlying <code>PowerManager.WakeLock</code>.
	 * </p>
	 */
	@Keep
	private final PowerManager.WakeLock _wakeLock;
	/**
	 * <p>
	 * The <code>_wakeLockSerial</code> holds its serial number.
	 * </p>
	 */
	@Keep
	private final int _wakeLockSerial;
	/**
	 * Timeout in ms of the last acquire that left the lock held with a positive timeout; 0
	 * otherwise.
	 */
	private long _lastDuration;

	@Keep
	private UtilsWakeLock(Context context) {
		// Passes a null tag with the full and wakeup flags.
		this(context, null, true, false, true);
	}

	@SuppressLint("MissingPermission")
	@Keep
	private UtilsWakeLock(Context context, String TAG, boolean full, boolean partial, boolean wakeup) {
		// Both final fields are assigned in finally, so they are set on every path; when creation
		// fails, _wakeLock stays null and the serial stays -1.
		synchronized (_serial) {
			PowerManager.WakeLock wakeLock = null;
			int serial = SERIAL_INCOMPLETE;
			try {
				wakeLock = UtilsWakeLock.getNewWakeLock(context, TAG, full, partial, wakeup);
				if (wakeLock != null) {
					// A serial is used only on success, so created locks are numbered 1, 2, 3 with
					// no gaps.
					serial = _serial.getAndIncrement();
				} else {
					// This is reached when no PowerManager was obtained, for example when context
					// is null; the exception is caught just below.
					String traceLog = AsciiStrings.STRING_CRLF + StackTraceInfo.getLogTrace5();
					throw new IllegalStateException("WakeLock [" + String.valueOf(TAG) + "]" +
							" creation failed" +
							" context[" + (context != null) + "]" +
							" called from: " + traceLog);
				}
			} catch (Exception e) {
				new LoggableException(e).error();
			} finally {
				this._wakeLock = wakeLock;
				this._wakeLockSerial = serial;
			}
		}
	}

	@Keep
	@RequiresPermission(Manifest.permission.WAKE_LOCK)
	public static boolean acquireTempWakeLock(Context context, long timeout) {
		return UtilsWakeLock.getTempInstance(context).acquire(timeout);
	}

	@Keep
	@RequiresPermission(Manifest.permission.WAKE_LOCK)
	public static UtilsWakeLock getTempInstance(Context context) {
		// The cache key becomes "U.WL-TEMP_FULL_WAKE".
		return getInstanceFullWake(context, WL_TEMP_TAG);
	}

	@Keep
	@RequiresPermission(Manifest.permission.WAKE_LOCK)
	public static UtilsWakeLock getInstance(Context context) {
		return getInstanceFullWake(context, WL_TAG);
	}

	@Keep
	@RequiresPermission(Manifest.permission.WAKE_LOCK)
	public static UtilsWakeLock getInstancePartial(Context context, String tag) {
		return getInstance(context, tag, false, true, false);
	}

	@Keep
	@RequiresPermission(Manifest.permission.WAKE_LOCK)
	public static UtilsWakeLock getInstancePartialWake(Context context, String tag) {
		return getInstance(context, tag, false, true, true);
	}

	@Keep
	@RequiresPermission(Manifest.permission.WAKE_LOCK)
	public static UtilsWakeLock getInstanceFull(Context context, String tag) {
		return getInstance(context, tag, true, false, false);
	}

	@Keep
	@RequiresPermission(Manifest.permission.WAKE_LOCK)
	public static UtilsWakeLock getInstanceFullWake(Context context, String tag) {
		return getInstance(context, tag, true, false, true);
	}

	@Keep
	@RequiresPermission(Manifest.permission.WAKE_LOCK)
    private static UtilsWakeLock getInstance(Context appContext, String TAG, boolean full, boolean partial, boolean wakeup) {
		// The lookup and insert happen under the same monitor, so two threads asking for one key
		// get one instance.
		synchronized (_serial) {
			if (_instances == null)
				_instances = new HashMap<>();
			// The key is the tag plus suffixes in fixed order. For example,
			// getInstancePartialWake(ctx, "sync") gives "sync_PARTIAL_WAKE", and a null tag gives
			// "null_PARTIAL_WAKE". A later call with the same key returns the cached instance and
			// ignores its context.
			String nameWithFlags = TAG;
			nameWithFlags = nameWithFlags + ((full) ? "_FULL" : AsciiStrings.STRING_EMPTY);
			nameWithFlags = nameWithFlags + ((partial) ? "_PARTIAL" : AsciiStrings.STRING_EMPTY);
			nameWithFlags = nameWithFlags + ((wakeup) ? "_WAKE" : AsciiStrings.STRING_EMPTY);
			UtilsWakeLock instance = _instances.get(nameWithFlags);
			if (instance == null) {
				instance = new UtilsWakeLock(appContext, nameWithFlags, full, partial, wakeup);
				// An instance whose wake lock failed to create is cached too, so later calls with
				// that key return it with a null lock.
				_instances.put(nameWithFlags, instance);
			}
			return instance;
		}
	}

	@Keep
	public boolean acquire() {
		synchronized (_serial) {
			// A timeout of 0 means an untimed acquire, held until released.
			return acquire(0);
		}
	}

	@SuppressLint("WakelockTimeout")
	@Keep
	public boolean acquire(long timeOutInMs) {
		synchronized (_serial) {
			boolean held = false;
			// Any timeout of 0 or less takes the untimed path.
			boolean forceRelease = timeOutInMs > 0;
			try {
				if (_wakeLock != null) {
					if (forceRelease) {
						_wakeLock.acquire(timeOutInMs);
					} else {
						_wakeLock.acquire();
					}
				} else {
					String traceLog = AsciiStrings.STRING_CRLF + StackTraceInfo.getLogTrace5();
					throw new IllegalStateException(
							"Trying to acquire a" + ((forceRelease) ? " TimeOut" : AsciiStrings.STRING_EMPTY) + " wake lock while null" +
									" called " +
									"from: " + traceLog
					);
				}
			} catch (Throwable e) {
				new LoggableException(e).warn();
			} finally {
				// The count rises on every call, even when _wakeLock is null or acquire threw, so
				// each acquire needs one release for releaseAll to balance.
				_count++;
				held = isHeld();
				// An untimed acquire clears any earlier timeout record.
				if (held && forceRelease) {
					this._lastDuration = timeOutInMs;
				} else {
					this._lastDuration = 0;
				}
			}
			return held;
		}
	}

	@Keep
	public void release() {
		synchronized (_serial) {
			// Both states are captured before the platform release changes them.
			boolean hasLock = hasLock();
			boolean wasTimeOut = hasDurationLock();
			try {
				boolean held = isHeld();
				// A timed lock that already expired is no longer held, so it goes to the logged
				// exception branch instead.
				if (held) {
					_wakeLock.release();
				} else {
					String isWakeLock = "wakelock [" + (_wakeLock != null) + "]" +
							" has lock [" + hasLock + "]" +
							" held [" + held + "]";
					String traceLog = AsciiStrings.STRING_CRLF + StackTraceInfo.getLogTrace5();
					throw new IllegalStateException(
							"Trying to release a wake lock while " + isWakeLock +
									" called from: " + traceLog
					);
				}
			} catch (Throwable e) {
				new LoggableException(e).warn();
			} finally {
				// The count drops only while positive, so it never goes below zero, even when the
				// platform release was skipped.
				if (hasLock)
					_count--;
				{
					// check lock state
					boolean currentHeld = isHeld();
					// For example, after acquire(5000) and then release(), wasTimeOut is true, so
					// the record resets even if a reference-counted lock is still held.
					if (wasTimeOut || !currentHeld) {
						this._lastDuration = 0;
					}
				}
			}
		}
	}

	@Keep
    boolean isHeld() {
		synchronized (_serial) {
			return _wakeLock != null && _wakeLock.isHeld();
		}
	}

	@Keep
	private boolean hasLock() {
		synchronized (_serial) {
			return this._count > 0;
		}
	}

	@Keep
	private boolean hasDurationLock() {
		synchronized (_serial) {
			return this._lastDuration > 0;
		}
	}

	@Keep
	public void releaseAll() {
		synchronized (_serial) {
			// Each release lowers a positive count by one, so the loop runs exactly _count times.
			while (hasLock()) {
				release();
			}
		}
	}

	@Keep
	public void releaseDelayed(
			final long releaseLockDelayMs,
			final boolean all
	) {
		releaseDelayed(null, releaseLockDelayMs, all);
	}

	@Keep
	public void releaseDelayed(
			Looper cannonLooper,
			final long releaseLockDelayMs,
			final boolean all
	) {
		// A null looper falls back to the main looper, and the runnable runs on that looper's
		// thread after the delay. No Handler is kept, so the posted release cannot be removed
		// through this class.
		Handler worker = new Handler(UtilsLooper.ensureLooper(cannonLooper));
		worker.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (all) {
					releaseAll();
				} else {
					release();
				}
			}
		}, releaseLockDelayMs);
	}

	@Keep
	@RequiresPermission(Manifest.permission.WAKE_LOCK)
	private static PowerManager.WakeLock getNewWakeLock(Context context, String tag, boolean full, boolean partial, boolean wakeup) {
		int flags = 0;
		// Each level or flag whose boolean is true is added. For example, getInstanceFullWake asks
		// for FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP.
		flags = UtilsIntegerFlags.addFlag(PowerManager.FULL_WAKE_LOCK, flags, full);
		flags = UtilsIntegerFlags.addFlag(PowerManager.PARTIAL_WAKE_LOCK, flags, partial);
		flags = UtilsIntegerFlags.addFlag(PowerManager.ACQUIRE_CAUSES_WAKEUP, flags, wakeup);
		return getNewWakeLock(context, flags, tag);
	}


	@Keep
	@RequiresPermission(Manifest.permission.WAKE_LOCK)
	private static PowerManager.WakeLock getNewWakeLock(Context context, int flags, String tag) {
		PowerManager pm = UtilsPower.getPowerManager(context);
		return getNewWakeLock(pm, flags, tag);
	}


	@Keep
	@RequiresPermission(Manifest.permission.WAKE_LOCK)
	private static PowerManager.WakeLock getNewWakeLock(PowerManager pm, int flags, String tag) {
		// Validation runs before the null check, so a bad level throws even without a
		// PowerManager; the constructor catches and logs it.
		UtilsWakeLock.validateLevel(flags);
		return (pm != null) ? pm.newWakeLock(flags, tag) : null;
	}

	//
	// Validates a wake lock level.
	//
	public static void validateLevel(int levelAndFlags) {
		// Only the low 16 bits, the level, are checked, so flags such as ACQUIRE_CAUSES_WAKEUP are
		// ignored here.
		switch (levelAndFlags & 0xffff) {
			case PowerManager.PARTIAL_WAKE_LOCK:
			case PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK:
			case PowerManager.SCREEN_DIM_WAKE_LOCK:                // deprecated
			case PowerManager.SCREEN_BRIGHT_WAKE_LOCK:
			case PowerManager.FULL_WAKE_LOCK:                            // deprecated
			case 64:
			case 128:
				break;
			default:
				throw new IllegalArgumentException("Must specify a valid wake lock level.");
		}
	}
}
