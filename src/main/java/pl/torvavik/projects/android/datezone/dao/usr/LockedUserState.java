/*
 * Tracks a timed account lockout. setLockOut records a duration and a reason and restarts a timer.
 * The remaining time is that duration minus the timer's elapsed reading, and the user counts as
 * locked only while it is positive.
 */
package pl.torvavik.projects.android.datezone.dao.usr;

import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;

public class LockedUserState {
    private StreamTimer _lockOutSteam = new StreamTimer();
    private long _lockOutTime;
    private String _lockoutReason;

    public void setLockOut(boolean locked, String lockOutReason, long lockOutTime) {
        // Unlocking zeroes the duration, so the remainder starts at zero and isUserLocked returns
        // false.
        this._lockOutTime = locked ? lockOutTime : 0;
        this._lockoutReason = lockOutReason;
        this._lockOutSteam.start();
    }

    public boolean isUserLocked() {
        return getRemainingTime() > 0;
    }

    private long getRemainingTime() {
        long remaining = 0;
        try {
            // The duration is scaled by 1000, the timer reading is subtracted, and the difference
            // is divided back by 1000: 120 with a reading of 30000 gives 90. If the timer throws,
            // 0 is returned and the user reads as unlocked.
            remaining = (this._lockOutTime * 1000 - this._lockOutSteam.getDurationStopping()) / 1000;
        } catch (InstantiationException e) {
            if (this._lockOutTime != 0) {
            }
        }
        return remaining;
    }

    private String getProfileLockoutReason() {
        return this._lockoutReason;
    }

    public String getLockoutMessageWithRemainingTime() {
        String txt = getProfileLockoutReason();
        // Everything from "dni" onward is replaced by the remaining time divided by 60 plus "
        // minut.".
        if (txt.contains("dni")) {
            txt = txt.substring(0, txt.indexOf("dni"));
            long remainingTime = getRemainingTime();
            txt = txt + String.valueOf(remainingTime / 60) + " minut.";
        }
        return txt;
    }
}
