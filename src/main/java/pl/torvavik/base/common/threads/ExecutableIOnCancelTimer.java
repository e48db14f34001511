package pl.torvavik.base.common.threads;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.torvavik.base.common.annotations.NonBlocking;
import pl.torvavik.base.common.interfaces.cancelable.IOnCancel;
import pl.torvavik.base.common.interfaces.cancelable.IOnSerialCancel;
import pl.torvavik.base.common.utils.UtilsObjects;

/**
 *<p>Klasa do wykonywania <code>WrappedTimerTask</code>ów</p>
 * przy wykonywaniu szedułowanych zadań
 *<p>
 * przy pomocy <code>IOnCancel</code>, powyższe zadanie sprawdza stan
 *<p>
 * czy aby nie zostało anulowane przy pomocy implementacji
 * @param {@link IOnCancel} ( bądź implementacji {@link IOnSerialCancel} )
 *<p>
 *  podanej w powyższej metodzie w metodzie {@link #scheduleOnce(Runnable, pl.torvavik.base.common.interfaces.cancelable.IOnCancel, long, boolean, int)}
 * i inne.
 *<p>
 *  <code>IOnSerialCancel</code> umożliwia również wyłuskiwanie nr seryjnego
 *<p>
 * odpowiedniego zadania, za pomocą którego można np. usupryzytować powyższe zadanie
 *<p>
 * </p>
 * @see #getSetialAt(int)
 * @see #isCanceledAt(int)
 *</p>
 * Klasę tą używamy w innych
 *<p>
 * klasach jako bezpośrednie dziecko bądź przez jakiś proxy wewnątrz proxy łącznie
 *<p>
 * z obiektem który zawiera <code>WrappedTimerTask</code>i, tak więc np. aby zmienić stan
 *<p>
 * dla jednego lub wszystkich <code>WrappedTimerTask</code>ów powyższe klasy mogą <Overload> metody
 *<p>
 * tworzące nowe klasy i implementujące <code>IOnCancel</code> dla nic nie wykonującego
 *<p>
 * <code>Runnable</code> - następnie używać powyższej implementacji przy pomocy:
 * </p>
 * {@link #scheduleOnce},..{@link #scheduleAtFixedRate} itd.
 *<p>
 * gdzie ich argumentem <code>IOnCancel</code> - docelowo idzie wywołać np. za pomocą:
 *</p>
 * {@link #scheduleOnceExist(int, pl.torvavik.base.common.interfaces.cancelable.IOnCancel, long)}..
 * {@link #scheduleAtFixedRate(int, pl.torvavik.base.common.interfaces.cancelable.IOnCancel, long, long, boolean, int)}
 *<p>
 * ale teraz jest zatrzymanie
 *<p>
 * czyli następnym tickiem będzie wykonanie i natychmiastowy koniec takiego wrappera
 *<p>
 * właśnie np. za pomocą tej klasy
 *<p>
 */
@Keep
public abstract class ExecutableIOnCancelTimer extends Timer {

    /**
     * Set only by cancel() and read only while holding the list lock. Once true, every schedule
     * variant silently does nothing instead of reaching Timer, and any wrapper that fires cancels
     * itself.
     */
    private boolean _canceled;

    /**
     * Positions used by the Exist and At methods are indices into this list. It is also the lock
     * for all scheduling and for each wrapped run. Inserting at an explicit position shifts every
     * later entry up by one.
     */
    private final List<WrappedTimerTask> _wrappedTaskList = new ArrayList<>();

    public ExecutableIOnCancelTimer() {
    }

    public ExecutableIOnCancelTimer(String name) {
        super(name);
    }

    public ExecutableIOnCancelTimer(String name, boolean isDaemon) {
        super(name, isDaemon);
    }

    public ExecutableIOnCancelTimer(boolean isDaemon) {
        super(isDaemon);
    }

    @Keep
    class WrappedTimerTask extends TimerTask implements Runnable{

        /**
         * referencja na <code>Runnable</code> bazowy wykonywany
         * praz ten <code>WrappedTimerTask</code>
         */
        private final Runnable _runnable;
        /**
         * implementacja interfejsu {@link IOnCancel} która rekomendowana
         * w konstruktorze tej klasy jest do specyficznych opracji typu: sprawdzanie zmiennej lokalnej
         *<P>
         * lub globalnej dla obu, bazowego <code>_runnable</code> jak i wrappera
         */
        private final IOnCancel<Runnable> _iOnCancel;

        /**
         * Returns -1 when no IOnSerialCancel handler is obtained for this wrapper.
         */
        int getSerial(){
            synchronized (_wrappedTaskList) {
                IOnSerialCancel ios = UtilsObjects.aS(_iOnCancel, IOnSerialCancel.class);
                return ios != null ? ios.getSerial() : -1;
            }
        }

        /**
         * Gives only the handler's verdict, and a null handler means not canceled. The timer's
         * flag and this TimerTask's own state are not consulted.
         */
        boolean isCanceled(){
            synchronized (_wrappedTaskList) {
                return _iOnCancel != null && _iOnCancel.isCanceled(_runnable);
            }
        }

        public WrappedTimerTask(Runnable runnable, IOnCancel<Runnable> iOnCancel) {
            this._runnable = runnable;
            this._iOnCancel = iOnCancel;
        }

        /**
         * jeśli wrapper nie jest anulowany oraz czy aby jego nadrzędne zadanie
         * <p>
         * także nie jest anulowane to tylko wówczas wykonaj {@link #run()}
         *<p>
         * bazowego zadania
         *<p>
         * {@inheritDoc}
         */
        @Override
        public void run() {
            // The runnable runs while holding the list lock, so scheduling from other threads and
            // cancel() wait until it returns. Calls from inside the runnable still work because
            // the lock is reentrant.
            synchronized (_wrappedTaskList) {
                boolean canceledWrapper = isCanceled();
                if (_runnable != null && !_canceled && !canceledWrapper) {
                    _runnable.run();
                } else {
                    // This is TimerTask.cancel of the wrapper, not the timer's cancel. For a
                    // periodic wrapper it stops later runs, and the wrapper stays in the list.
                    cancel();
                }
            }
        }
    }

    /**
     * The given TimerTask is wrapped and run as a plain Runnable and is never scheduled itself.
     * The same task may be passed more than once, and its own cancel() does not stop the wrapper.
     * The wrapper is appended to the list.
     */
    @Override
    public void schedule(TimerTask task, long delay) {
        scheduleOnceNoIOnCancel(task, delay, true, -1);
    }

    @Override
    public void schedule(TimerTask task, long delay, long period) {
        scheduleNoIOnCancel(task, delay, period, true, -1);
    }

    @Override
    public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
        scheduleAtFixedRateNoIOnCancel(task, delay, period, true, -1);
    }

    /**
     * With add false the new wrapper is scheduled but not recorded, so it cannot be reached by
     * position afterwards.
     */
    @NonBlocking
    public void scheduleOnceExist(int runnablePos, IOnCancel<Runnable> iOnCancel, long delay) {
        scheduleOnceExist(runnablePos, iOnCancel, delay, false);
    }

    @NonBlocking
    public void scheduleOnceExist(int runnablePos, IOnCancel<Runnable> iOnCancel, long delay, boolean add) {
        synchronized (_wrappedTaskList) {
            // An index outside the list throws IndexOutOfBoundsException from ArrayList.get.
            WrappedTimerTask wrpFound = _wrappedTaskList.get(runnablePos);
            Runnable runnable = wrpFound != null ? wrpFound._runnable : null;
            if (runnable != null) {
                // With add true the new wrapper is inserted at runnablePos and pushes the source
                // one down: [A, B] with position 0 becomes [A', A, B].
                scheduleOnce(runnable, iOnCancel, delay, add, runnablePos);
            }
        }
    }

    @NonBlocking
    public void scheduleOnceNoIOnCancel(Runnable runnable, long delay, boolean add, int position) {
        scheduleOnce(runnable, null, delay, add, position);
    }

    @NonBlocking
    public void scheduleOnce(Runnable runnable, IOnCancel<Runnable> iOnCancel, long delay, boolean add, int position) {
        synchronized (_wrappedTaskList) {
            if (!_canceled) {
                WrappedTimerTask wrappedTask = new WrappedTimerTask(runnable, iOnCancel);
                if (add) {
                    add(position, wrappedTask);
                }
                super.schedule(wrappedTask, delay);
            }
        }
    }


    /**
     * Unlike scheduleOnceExist, the new wrapper goes to position rather than runnablePos, and -1
     * appends.
     */
    @NonBlocking
    public void scheduleExist(int runnablePos, IOnCancel<Runnable> iOnCancel, long delay, long period, boolean add, int position) {
        synchronized (_wrappedTaskList) {
            WrappedTimerTask wrpFound = _wrappedTaskList.get(runnablePos);
            Runnable runnable = wrpFound != null ? wrpFound._runnable : null;
            if (runnable != null) {
                schedule(runnable, iOnCancel, delay, period, add, position);
            }
        }
    }


    @NonBlocking
    public void scheduleNoIOnCancel(Runnable runnable, long delay, long period, boolean add, int position) {
        schedule(runnable, null, delay, period, add, position);
    }

    @NonBlocking
    public void schedule(Runnable runnable, IOnCancel<Runnable> iOnCancel, long delay, long period, boolean add, int position) {
        synchronized (_wrappedTaskList) {
            if (!_canceled) {
                WrappedTimerTask wrappedTask = new WrappedTimerTask(runnable, iOnCancel);
                if (add) {
                    add(position, wrappedTask);
                }
                super.schedule(wrappedTask, delay, period);
            }
        }
    }

    /**
     * Callers already hold the list lock. Position -1 appends, and any other value must lie
     * between 0 and size inclusive. Example: with size 3, -1 inserts at index 3.
     */
    private void add(int position, WrappedTimerTask wrappedTask) {
        int size = _wrappedTaskList.size();
        _wrappedTaskList.add(position != -1 ? position : size, wrappedTask);
    }

    @NonBlocking
    public void scheduleAtFixedRateNoIOnCancel(int runnablePos, long delay, long period, int position) {
        scheduleAtFixedRate(runnablePos, null, delay, period, true, position);
    }

    @NonBlocking
    public void scheduleAtFixedRateNoIOnCancel(Runnable runnable, long delay, long period, boolean add, int position) {
        scheduleAtFixedRate(runnable, null, delay, period, add, position);
    }

    @NonBlocking
    public void scheduleAtFixedRate(int runnablePos, IOnCancel<Runnable> iOnCancel, long delay, long period, boolean add, int position) {
        synchronized (_wrappedTaskList) {
            WrappedTimerTask wrpFound = _wrappedTaskList.get(runnablePos);
            Runnable runnable = wrpFound != null ? wrpFound._runnable : null;
            if (runnable != null) {
                scheduleAtFixedRate(runnable, iOnCancel, delay, period, add, position);
            }
        }
    }

    @NonBlocking
    public void scheduleAtFixedRate(Runnable runnable, IOnCancel<Runnable> iOnCancel, long delay, long period, boolean add, int position) {
        synchronized (_wrappedTaskList) {
            if (!_canceled) {
                WrappedTimerTask wrappedTask = new WrappedTimerTask(runnable, iOnCancel);
                if (add) {
                    add(position, wrappedTask);
                }
                super.scheduleAtFixedRate(wrappedTask, delay, period);
            }
        }
    }


    /**
     * A null entry counts as canceled. An index outside the list throws IndexOutOfBoundsException.
     */
    public boolean isCanceledAt(int runnablePos) {
        synchronized (_wrappedTaskList) {
            WrappedTimerTask fWrpTask = _wrappedTaskList.get(runnablePos);
            return fWrpTask == null || fWrpTask.isCanceled();
        }
    }

    /**
     *<p>Zwraca nr seryjny {@link IOnSerialCancel#getSerial()}</p>
     * pod podanym handlerem {@link WrappedTimerTask#_iOnCancel} bądź -1
     * @param runnablePos - pozycja w {@link #_wrappedTaskList} z jakiej pozycji
     */
    public int getSetialAt(int runnablePos) {
        synchronized (_wrappedTaskList) {
            WrappedTimerTask fWrpTask = _wrappedTaskList.get(runnablePos);
            return fWrpTask != null ? fWrpTask.getSerial() : -1;
        }
    }

    /**
     * Both steps share the list lock, so cancel waits for a wrapped runnable that is running. No
     * schedule call can slip in between setting the flag and cancelling Timer.
     */
    @Override
    public void cancel() {
        synchronized (_wrappedTaskList) {
            //cxl own
            _canceled = true;
            //super cxl
            super.cancel();
        }
    }

    /**
     * Clearing the list invalidates every stored position. Wrappers already queued still fire but
     * can no longer be found by index. Timer.purge then drops canceled tasks from its queue.
     */
    @Override
    public int purge() {
        synchronized (_wrappedTaskList) {
            //clear wrapped
            _wrappedTaskList.clear();
            //purge
            return super.purge();
        }

    }
}
