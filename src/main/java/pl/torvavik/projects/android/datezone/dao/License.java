/*
 * Tracks whether a time-limited license is still valid. One shared License reads a stored expiry
 * moment in epoch millis from ISettings and wraps it in a LicenseTimeOut. That object turns the
 * expiry into remaining milliseconds at construction, then subtracts the time a started
 * StreamTimer has measured since. Calling setTimeout stores a new expiry of construction time plus
 * a period (31 days by default, or custom values) and resets the remaining time to that period;
 * isValid and getDurationBreakdown read this countdown.
 */
package pl.torvavik.projects.android.datezone.dao;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import pl.torvavik.os.settings.ISettings;
import pl.torvavik.projects.android.datezone.uncleaned.utils.StreamTimer;

public class License {

    private static License _license;
    private final ISettings _setting;

    private LicenseTimeOut _licenseTimeOut;

    public LicenseTimeOut getLicenseTimeOut() {
        return _licenseTimeOut;
    }

    private License(ISettings settings) {
        _setting = settings;
        long licenseTimeout =
                getLicenseTimeOutFromSp(settings);
        _licenseTimeOut = LicenseTimeOut.setLicenseTimeOut(licenseTimeout);
    }

    private long getLicenseTimeOutFromSp(ISettings settings) {
        long date = settings.getLicenseTimeoutDateAsLong();
        return date;
    }

    public static License getLicense(ISettings settings) {
        // Created once on the first call; settings passed on later calls are ignored.
        if (_license == null) _license = new License(settings);
        return _license;
    }

    public void setTimeout() {
        getLicenseTimeOut().setNew(_setting, true);
    }

    /**
     * For example, setTimeout(0, 2, 0, 0) stores an expiry two hours after the LicenseTimeOut was
     * built and leaves 7,200,000 ms remaining.
     */
    public void setTimeout(int days, int hours, int minutes, int seconds) {
        getLicenseTimeOut().setNewTimeOutValues(
                days,
                hours,
                minutes,
                seconds
        ).setNew(_setting, false);
    }

    public boolean isValid() {
        boolean validTimeout = getLicenseTimeOut().isExpired();
        return !validTimeout;
    }

    public static class LicenseTimeOut {
        /**
         * Static, so each new LicenseTimeOut replaces and restarts the one timer that all
         * instances read.
         */
        private static StreamTimer _streamTimer = null;

        private long _days, _hours, _minutes, _seconds;
        /**
         * The requested period set by setNewTimeOutValues, while the long fields above hold the
         * latest remaining-time breakdown.
         */
        private int _daysT, _hoursT, _minT, _secT;
        Calendar _c;
        private long _timeOut;
        private long _remainingMillis;

        protected LicenseTimeOut(long timeOut) {
            _streamTimer = new StreamTimer();
            _streamTimer.start();
            _c = Calendar.getInstance();
            _c.setTimeInMillis(System.currentTimeMillis());
            // An expiry one hour ahead gives 3,600,000 ms; a stored 0 or a past expiry gives a
            // negative value, which isExpired reports as expired.
            _remainingMillis = (timeOut - _c.getTimeInMillis());
        }

        public static LicenseTimeOut setLicenseTimeOut(long timeOut) {
            return new LicenseTimeOut(timeOut);
        }

        private long getRemainingTimeInMs() {
            long remaining = 0l;
            try {
                long streamDuration =
                        _streamTimer.getDurationStopping();
                // If the timer throws InstantiationException, remaining stays 0, which isExpired
                // treats as expired.
                remaining = (_remainingMillis - streamDuration);
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            return remaining;
        }

        private void calculateRemainingTime() {
            long different =
                    getRemainingTimeInMs();

            // Peels off whole units, largest first: 90,061,000 ms gives 1 day, 1 hour, 1 minute
            // and 1 second.
            _days = TimeUnit.MILLISECONDS.toDays(different);

            different -= TimeUnit.DAYS.toMillis(_days);

            _hours = TimeUnit.MILLISECONDS.toHours(different);

            different -= TimeUnit.HOURS.toMillis(_hours);

            _minutes = TimeUnit.MILLISECONDS.toMinutes(different);

            different -= TimeUnit.MINUTES.toMillis(_minutes);

            _seconds = TimeUnit.MILLISECONDS.toSeconds(different);
        }

        private long generateNewTimeOut(boolean def) {
            // defaults if def==true
            if (def) {
                _daysT = 31;
                _hoursT = 0;
                _minT = 0;
                _secT = 0;
            }
            // All four values being zero means neither the defaults nor setNewTimeOutValues
            // supplied a period. The default 31 days is 2,678,400,000 ms.
            if (_daysT + _hoursT + _minT + _secT == 0) {
                throw new IllegalArgumentException("License timeout variables not set! Set first new timeout variables or use default!");
            }
            long _minto;
            long _hourto;
            long _daysto;
            long _secto;
            // timeOut now
            long timeOut = 0l;
            _secto = TimeUnit.SECONDS.toMillis(_secT);
            _minto = TimeUnit.MINUTES.toMillis(_minT);
            _hourto = TimeUnit.HOURS.toMillis(_hoursT);
            _daysto = TimeUnit.DAYS.toMillis(_daysT);
            timeOut = _secto + _minto + _hourto + _daysto;
            return timeOut;
        }

        public void setNew(ISettings settings, boolean def) {
            // timeout in ms
            _timeOut = generateNewTimeOut(def);
            // true when generated
            if (_timeOut != 0l) {
                // now + timeout for rest of days
                long timeOutToStore = _timeOut + _c.getTimeInMillis();
                // The expiry is based on _c, the moment this LicenseTimeOut was built, matching
                // the timer that also started then. Remaining time changes only if the settings
                // write succeeds.
                boolean isStored = settings.storeLicenseTimeOutDateAsLong(timeOutToStore);
                // cal days to expired according to new date
                if (isStored) _remainingMillis = _timeOut;
            } else {
                throw new IllegalArgumentException("License timeout not set! Generate first new timeout!");
            }
        }

        /**
         * Returns this so setNew can be chained, as License.setTimeout does.
         */
        public LicenseTimeOut setNewTimeOutValues(int days, int hours, int minutes, int seconds) {
            _daysT = days;
            _hoursT = hours;
            _minT = minutes;
            _secT = seconds;
            return this;
        }

        public String getDurationBreakdown() {
            String[] appendix = {" Days ", " Hours ", " Minutes ", " Seconds "};
            StringBuilder sb = new StringBuilder(64);
            // Each getLeft call recomputes from the live timer, so the parts come from slightly
            // different instants; output looks like "1 Days 1 Hours 1 Minutes 1 Seconds ".
            sb.append(getLeftDays());
            sb.append(appendix[0]);
            sb.append(getLeftHours());
            sb.append(appendix[1]);
            sb.append(getLeftMinutes());
            sb.append(appendix[2]);
            sb.append(getLeftSeconds());
            sb.append(appendix[3]);
            return sb.toString();
        }

        private long getLeftSeconds() {
            calculateRemainingTime();
            return _seconds;
        }

        private long getLeftDays() {
            calculateRemainingTime();
            return _days;
        }

        private long getLeftHours() {
            calculateRemainingTime();
            return _hours;
        }

        private long getLeftMinutes() {
            calculateRemainingTime();
            return _minutes;
        }

        public boolean isExpired() {
            // Zero remaining counts as expired.
            return getRemainingTimeInMs() <= 0;
        }
    }
}
