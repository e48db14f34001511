package pl.torvavik.base.common.threads;

import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.torvavik.base.common.annotations.NonBlocking;
import pl.torvavik.base.common.arrays.UtilsArrays;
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
public abstract class ExecutableTimer extends Timer {

    /**
     * Set only by cancel(). Once true, every schedule variant silently skips Timer, and any
     * wrapper that fires cancels itself.
     */
    private boolean _canceled;

    /**
     * Positions used by the Exist and At methods are indices into this list, which is also the
     * scheduling lock. An explicit insert shifts every later entry up by one.
     */
    private final List<WrappedTimerTask> _wrappedTaskList = new ArrayList<>();

    public ExecutableTimer() {
    }

    public ExecutableTimer(String name) {
        super(name);
    }

    public ExecutableTimer(String name, boolean isDaemon) {
        super(name, isDaemon);
    }

    public ExecutableTimer(boolean isDaemon) {
        super(isDaemon);
    }

    @Keep
    class WrappedTimerTask extends TimerTask implements Runnable{

        /**
         * referencja na <code>Runnable</code> bazowy wykonywany
         * praz ten <code>WrappedTimerTask</code>
         */
        private final Runnable _runnable;

        private final IOnCancel<Runnable> _iOnCancel;

        /**
         * jeśli <code>_oneShot</code> true to wrapper tego
         * {@link WrappedTimerTask#_runnable} przeznaczony jest
         * do jednorazowego wykonania i żadnych innych typów
         * {@link #schedule(Runnable, IOnCancel, long, long, boolean, int)} et al.
         * które przewidują
         * wielokrotne wykonanie w pętli danego {@link WrappedTimerTask#_runnable}
         */
        private final boolean _oneShot;

        boolean isOneShot(){
            return _oneShot;
        }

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
         * Gives only the handler's verdict, and a null handler means not canceled. getTasks relies
         * on exactly this value.
         */
        boolean isCanceled(){
            synchronized (_wrappedTaskList) {

                return _iOnCancel != null && _iOnCancel.isCanceled(_runnable);
            }
        }

        public WrappedTimerTask(Runnable runnable, IOnCancel<Runnable> iOnCancel, boolean oneShot) {
            this._runnable = runnable;
            this._iOnCancel = iOnCancel;
            this._oneShot = oneShot;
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
            // Only the handler check takes the list lock. The runnable itself runs unlocked, so
            // other threads can schedule or cancel while it runs.
            boolean canceledWrapper = isCanceled();
            if (_runnable != null && !_canceled && !canceledWrapper) {
                _runnable.run();
            } else {
                // This is TimerTask.cancel of the wrapper, not the timer's cancel. It stops later
                // periodic runs, but the wrapper stays in the list.
                cancel();
            }
        }
    }

    /**
     * The TimerTask is wrapped and run as a plain Runnable and never scheduled itself, so it may
     * be passed more than once. Its own cancel() does not stop the wrapper, which is appended as
     * one-shot.
     */
    @Override
    public void schedule(TimerTask task, long delay) {
        synchronized (_wrappedTaskList) {
            scheduleOnceNoIOnCancel(task, delay, true, -1);
        }
    }

    @Override
    public void schedule(TimerTask task, long delay, long period) {
        synchronized (_wrappedTaskList) {
            scheduleNoIOnCancel(task, delay, period, true, -1);
        }
    }

    /**
     * Wrapped the same way and appended, but marked periodic.
     */
    @Override
    public void scheduleAtFixedRate(TimerTask task, long delay, long period) {
        scheduleAtFixedRateNoIOnCancel(task, delay, period, true, -1);
    }

    @NonBlocking
    public void scheduleOnceExist(int wrapperPos, IOnCancel<Runnable> iOnCancel, long delay) {
        synchronized (_wrappedTaskList) {
            scheduleOnceExist(wrapperPos, iOnCancel, delay, false);
        }
    }


    /**
     * Reuses the runnable found at wrapperPos. With add true the new wrapper is inserted there:
     * [A, B] with position 0 becomes [A', A, B].
     */
    @NonBlocking
    public void scheduleOnceExist(int wrapperPos, IOnCancel<Runnable> iOnCancel, long delay, boolean add) {
        synchronized (_wrappedTaskList) {
            // An index outside the list throws IndexOutOfBoundsException from ArrayList.get.
            WrappedTimerTask wrpFound = _wrappedTaskList.get(wrapperPos);
            Runnable runnable = wrpFound != null ? wrpFound._runnable : null;
            if (runnable != null) {
                scheduleOnce(runnable, iOnCancel, delay, add, wrapperPos);
            }
        }
    }

    @NonBlocking
    public void scheduleOnceNoIOnCancel(Runnable runnable, long delay, boolean add, int position) {
        synchronized (_wrappedTaskList) {
            scheduleOnce(runnable, null, delay, add, position);
        }
    }

    @NonBlocking
    public void scheduleOnce(Runnable runnable, IOnCancel<Runnable> iOnCancel, long delay, boolean add, int position) {
        synchronized (_wrappedTaskList) {
            if (!_canceled) {
                // Only the one-shot path passes true. Periodic variants pass false, which getTasks
                // filters on.
                WrappedTimerTask wrappedTask = new WrappedTimerTask(runnable, iOnCancel,true);
                if (add) {
                    add(position, wrappedTask);
                }
                super.schedule(wrappedTask, delay);
            }
        }
    }


    /**
     * Unlike scheduleOnceExist, the new wrapper goes to position rather than wrapperPos, and -1
     * appends.
     */
    @NonBlocking
    public void scheduleExist(int wrapperPos, IOnCancel<Runnable> iOnCancel, long delay, long period, boolean add, int position) {
        synchronized (_wrappedTaskList) {
            WrappedTimerTask wrpFound = _wrappedTaskList.get(wrapperPos);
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
                WrappedTimerTask wrappedTask = new WrappedTimerTask(runnable, iOnCancel,false);
                if (add) {
                    add(position, wrappedTask);
                }
                super.schedule(wrappedTask, delay, period);
            }
        }
    }

    /**
     * Position -1 appends, and any other value must lie between 0 and size inclusive. Taking the
     * lock again is harmless because callers already hold it and it is reentrant.
     */
    private void add(int position, WrappedTimerTask wrappedTask) {
        synchronized (_wrappedTaskList) {
            int size = _wrappedTaskList.size();
            _wrappedTaskList.add(position != -1 ? position : size, wrappedTask);
        }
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
    public void scheduleAtFixedRate(int wrapperPos, IOnCancel<Runnable> iOnCancel, long delay, long period, boolean add, int position) {
        synchronized (_wrappedTaskList) {
            WrappedTimerTask wrpFound = _wrappedTaskList.get(wrapperPos);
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
                WrappedTimerTask wrappedTask = new WrappedTimerTask(runnable, iOnCancel,false);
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
    public boolean isCanceledAt(int wrapperPos) {
        synchronized (_wrappedTaskList) {
            WrappedTimerTask fWrpTask = _wrappedTaskList.get(wrapperPos);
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
     * Filters a snapshot array taken under the lock, and both flags must match. canceled is
     * compared with the handler's verdict, not with TimerTask or timer state, so a wrapper that
     * cancelled itself because the timer stopped still counts as not canceled.
     */
    protected List<WrappedTimerTask> getTasks(boolean canceled, boolean oneShot){
        synchronized (_wrappedTaskList) {
            List<WrappedTimerTask> tasks = new ArrayList<>();
            WrappedTimerTask[] tasksA = _wrappedTaskList.toArray(new WrappedTimerTask[]{});
            if( tasksA != null){
                for(WrappedTimerTask wrp : tasksA){
                    if(wrp != null){
                        boolean isCanceled = wrp.isCanceled() == canceled;
                        boolean isOneShot = wrp.isOneShot() == oneShot;
                        if(isCanceled && isOneShot){
                            tasks.add(wrp);
                        }
                    }
                }
            }
            return tasks;
        }
    }

    /**
     * True when at least one recorded periodic wrapper is not reported canceled by its handler.
     * Wrappers scheduled with add false never count, and after purge there are none to count.
     */
    @Keep
    public boolean hasPeriodTasks(){
        synchronized (_wrappedTaskList) {
            List<WrappedTimerTask> tasks = getProcessingPeriodicTasks();
            return UtilsArrays.nonEmpty(tasks);
        }
    }

    /**
     * Periodic wrappers whose handler reports canceled, in list order.
     */
    protected List<WrappedTimerTask> getCanceledPeriodicTasks(){
        synchronized (_wrappedTaskList) {
            return getTasks(true,false);
        }
    }

    protected List<WrappedTimerTask> getProcessingPeriodicTasks(){
        synchronized (_wrappedTaskList) {
            return getTasks(false, false);
        }
    }

    /**
     * Both steps share the list lock, so no schedule call can slip in between setting the flag and
     * cancelling Timer.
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
     * Clearing the list invalidates every stored position and empties the lists returned by
     * getTasks. Timer.purge then drops canceled tasks from its queue.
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
