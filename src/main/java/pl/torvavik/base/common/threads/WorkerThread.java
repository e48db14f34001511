/*
 * A pausable worker loop that also drains a queue of posted runnables. The constructor names the
 * thread and sets PAUSED. run loops until CANCELED: it waits while PAUSED, calls doWork, then
 * handles at most one queued item per pass. Each queued item (QueuedPoster) holds the runnable, a
 * weak listener, a delay and a run-on-run flag. On exit the remaining items are drained,
 * onThreadExit runs and the state becomes DONE. State changes use this object's monitor, with
 * notifyAll to wake the loop; the queue uses _queLock.
 */
package pl.torvavik.base.common.threads;

import android.support.annotation.Keep;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

import pl.torvavik.base.common.annotations.Unsafe;
import pl.torvavik.base.common.arrays.ExpandableArray;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.PostRunnableListener;

@Keep
public abstract class WorkerThread extends Thread implements IWorkerThread {
	public static final String THREAD_NAME = "workerThread";
	/**
	 * dumpQue throws IllegalStateException unless this has been set true through setAllowDumpQue.
	 */
	private volatile boolean _allowDumpQue;

	protected boolean isStrictDebugEnabled() { return false;}

	public enum ThreadState {NEW, PAUSED,CANCELED,RUNNING,DONE};
	
	private ThreadState _threadState = ThreadState.NEW;
	/**
	 * A LinkedList is needed so post can addFirst for immediate items and postRunnable can
	 * reinsert not-yet-due items at a middle index.
	 */
	private Queue<QueuedPoster> _runnableQue = new LinkedList<>();
	private final Object _queLock = new Object();


	public WorkerThread(String name) {
		setDefaultName(name);
		setThreadState(ThreadState.PAUSED);
	}

	/**
	 * Once DONE, no change is accepted, and null is rejected; the return value tells whether the
	 * state was applied.
	 */
	protected final synchronized boolean setThreadState(ThreadState newState) {
		final boolean result = !isDone() && newState != null;
		if (result) {
			if(isStrictDebugEnabled()){
			}
			this._threadState = newState;
		}
		return result;
	}

	private void setStateDone() {
		this._threadState = ThreadState.DONE;
	}

	@Override
	public boolean isPaused() {
		return getThreadState().equals(ThreadState.PAUSED);
	}

	@Override
	public boolean isRunning() {
		return getThreadState().equals(ThreadState.RUNNING);
	}

	@Override
	public boolean isCanceled() {
		return getThreadState().equals(ThreadState.CANCELED);
	}

	@Override
	public boolean isDone() {
		return getThreadState().equals(ThreadState.DONE);
	}

	public ThreadState getThreadState() {
		return _threadState;
	}

	public WorkerThread() { this(null); }

	/**
	 * The name is the given name, or THREAD_NAME when it is null, plus
	 * AsciiStrings.STRING_UNDERSCORE and the hour:minute ID. Calendar.HOUR is on a 12-hour clock
	 * with no zero padding, so 2:05 PM gives "2:5".
	 */
	private void setDefaultName(String name) {
		StringBuilder sN = new StringBuilder();
		String tName = sN.append(name==null ? THREAD_NAME : name)
				.append(AsciiStrings.STRING_UNDERSCORE)
				.append(generateID())
				.toString();
		setName(tName);
	}
	
	private String generateID() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int h = c.get(Calendar.HOUR);
		int m = c.get(Calendar.MINUTE);
		StringBuilder sB = new StringBuilder();
		sB.append(h)
		.append(':')
		.append(m);
		return sB.toString();
	}

	/**
	 * Starting happens only while the Thread is in state NEW, so repeat calls are no-ops. Without
	 * resume the loop stays blocked in waitUntilResumed, because the constructor set PAUSED.
	 */
	public synchronized WorkerThread startNotStarted(boolean resume) {
		if (getState() == Thread.State.NEW) {
			start();
			if(resume) {
				resumeAction();
			}
		}
		return this;
	}

	public WorkerThread startNotStarted() {
		return startNotStarted(false);
	}

	@Override
	public void run() {
		try {
			// An interrupt during the wait or doWork goes to onThreadInterrupted and the loop
			// continues; only the CANCELED state ends it.
			while (!isCanceled()) {
				try {
					waitUntilResumed();
					doWork();
					postRunnable();
				} catch (InterruptedException e) {
					onThreadInterrupted();
				}
			}	
		}catch(Throwable T){
			throw T;
		}
		onThreadExitInternal();
	}

	protected void onThreadInterrupted() {

	}

	@Override
	public void  onThreadExit(){

	}

	/**
	 * Order matters: pending items run before onThreadExit. Afterwards DONE blocks any further
	 * state change, and interrupting the worker makes post refuse new items, since post checks
	 * isInterrupted on this thread.
	 */
	private final void onThreadExitInternal() {
		try {
			try {
				emptyPostQue();
			} catch (Exception e){
				if(isStrictDebugEnabled()) {
					e.printStackTrace();
				}
			}
			try {onThreadExit();}
			catch (Exception e) {
				if(isStrictDebugEnabled()) {
					e.printStackTrace();
				}
			}
		}
		catch(Exception E){
			E.printStackTrace();
		}
		finally {
			setStateDone();
			// set default interrupted
			currentThread().interrupt();
		}

	}

	private final void emptyPostQue(){
		while (!isPostPollEmpty()){
			postRunnable();
		}
	}

	/**
	 * Polls one item under _queLock, then runs it outside the lock so posting from inside a
	 * runnable cannot deadlock. A not-yet-due item is reinserted at half the remaining size, and
	 * the method returns without running it. For example, with 5 queued items, 4 remain after the
	 * poll, so the item goes back at index 2.
	 */
	private void postRunnable() {
		QueuedPoster poster;
		PostRunnableListener iPostCallbacks = null;
		boolean allowRun = false;
		synchronized (_queLock) {
			poster = _runnableQue != null ? _runnableQue.poll() : null;
			if(poster!=null) {
				if(poster.isAfterDelay()==false){ // not due yet: put it back in the middle of the que
					int qSize = _runnableQue!=null ? _runnableQue.size() : 0;
					int half =  qSize > 0 ? qSize / 2 : 0;
					// if the que is linked cast it and place another node at 1/2th position
					if(_runnableQue !=null && LinkedList.class.isAssignableFrom(_runnableQue.getClass())){
						((LinkedList)_runnableQue).add(half,poster);
					}
					else{
						_runnableQue.add(poster);
					}
					return;
				}
			}
		}
		if(poster!=null){
			iPostCallbacks =  poster.getIPoster();
		}
		// Items posted without a listener always run. An item whose weakly held listener has been
		// garbage collected has neither a listener nor this flag, so it is dropped.
		if(poster!=null && poster.isAllowedRunOnNull()){
			allowRun = true;
		}
		if(iPostCallbacks != null || allowRun){
			Runnable toPost = poster.getRunnable();
			// is it run on run Runnable mode method ?
			boolean postOnRunRunnable = poster.isPostOnRunRunnable();
			boolean isValid = true;
			if(iPostCallbacks!=null){
				// beforePost can veto the run, and in that case afterPost is not called either.
				isValid = iPostCallbacks.beforePost(toPost);
			}
			if(isValid) {
				if(postOnRunRunnable){
					boolean handled = runRunnable(toPost);
					if(handled) {
						if (isStrictDebugEnabled()) {
						}
					}
				}
				else{
					// simply run it ourself,simple :)
					toPost.run();
				}
				if(iPostCallbacks!=null) {
					iPostCallbacks.afterPost(toPost);
				}
			}
		}
	}

	protected abstract boolean runRunnable(Runnable toPost);

	protected abstract void doWork() throws InterruptedException;

	protected void setAllowDumpQue(boolean allow){ _allowDumpQue = allow; }

	@Unsafe("uses moved pl.torvavik.base.common.classes.TypeAwareArrayList in pl.torvavik.base.common.arrays.ExpandableArray")
	public  <R extends Runnable>R[] dumpQue(Class<R> forType) throws IllegalStateException {
		synchronized (_queLock) {
			if (_allowDumpQue == true) {
				int size = _runnableQue.size();
				QueuedPoster[] qPoster = _runnableQue.toArray(new QueuedPoster[size]);
				R[] dummy;
				try {
					ExpandableArray<R> dummyEx = new ExpandableArray<R>(1);
					if (qPoster != null) {
						for (QueuedPoster p : qPoster) {
							Runnable r = p.getRunnable();
							if (r != null && forType.isAssignableFrom(r.getClass())) {
								dummyEx.insert((R) r);
							}
						}
					}
					dummy = dummyEx.toArray();
				} catch (Exception e) {
					dummy = null;
				}
				return dummy;
			}
			throw new IllegalStateException("Que dumping not allowed!!!");
		}
	}

	@Override
	public boolean isPostPollEmpty() {
		return _runnableQue.isEmpty();
	}

	@Override
	public boolean postDelayedNoCallBack(Runnable runnable, long delayMs) {
		return post(null, runnable,false,delayMs,false);
	}

	public boolean postNoCallBack(Runnable runnable) {
		return post(null, runnable, false,0,false);
	}

	public boolean postRunNoCallBack(Runnable runnable) {
		return post(null, runnable, false,0,true);
	}

	public boolean postImmediate(PostRunnableListener iPoster, Runnable runnable) {
		return post(iPoster, runnable,true,0,false);
	}

	@Override
	public boolean postDelayed(PostRunnableListener iPoster, Runnable runnable, long delayMs) {
		return post(iPoster, runnable,false,delayMs,false);
	}

	@Override
	public boolean post(PostRunnableListener iPoster, Runnable runnable) {
		return post(iPoster, runnable,false,0,false);
	}

	/**
	 * Posting is refused once this thread is interrupted. An immediate item goes to the head;
	 * otherwise the item goes to the tail, and its delay counts from creation, not from when it
	 * reaches the head.
	 */
	public boolean post(PostRunnableListener iPoster, Runnable runnable, boolean immediate, long delayMs, boolean runOnRun) {
		synchronized (_queLock) {
			if (!isInterrupted()) {
				final QueuedPoster poster = new QueuedPoster(iPoster, runnable, delayMs).setPostOnRunRunnable(runOnRun);
				if (immediate && _runnableQue != null && LinkedList.class.isAssignableFrom(_runnableQue.getClass())) {
					((LinkedList<QueuedPoster>) _runnableQue).addFirst(poster);
					return true;
				} else if (_runnableQue != null && _runnableQue.add(poster)) {
					return true;
				}
			}
			return false;
		}
	}
	
	@Override
	public synchronized void pauseAction() {
		setThreadState(ThreadState.PAUSED);
	}

	@Override
	public synchronized void resumeAction() {
		resumeActionWithNewState(ThreadState.RUNNING);
	}

	/**
	 * notifyAll is needed only when leaving PAUSED, because only then can the loop be waiting.
	 * finish uses this with CANCELED, so a paused thread wakes and leaves the loop.
	 */
	public synchronized void resumeActionWithNewState(ThreadState newState) {
		boolean needNotify = isPaused();
		setThreadState(newState);
		if(needNotify) {
			notifyAll();
		}
	}
	
	/**
	 * The while loop re-checks after each wake-up, so a wake-up while still PAUSED waits again.
	 */
	private synchronized void waitUntilResumed() throws InterruptedException {
		while (isPaused()) {
			wait();
		}
	}

	@Override
	public synchronized void finish() {
		resumeActionWithNewState(ThreadState.CANCELED);
	}

	private class QueuedPoster {

		boolean postOnRunRunnable = false;
		private final boolean allowedRunOnNull;
		private WeakReference<PostRunnableListener> iPosterRef;
		private Runnable runnable;
		private final long delayMs;
		private final long creationTime;


		public QueuedPoster(PostRunnableListener iPoster, Runnable runnable, long delayMs) {
			// True only when no listener is given, so postRunnable can tell a listener-less item
			// from one whose listener was collected.
			this.allowedRunOnNull = iPoster == null ? true : false;
			// A weak reference, so a queued item does not keep its listener alive.
			this.iPosterRef = new WeakReference<PostRunnableListener>(iPoster);
			this.runnable = runnable;
			this.delayMs = delayMs;
			this.creationTime = System.currentTimeMillis();
		}


		public boolean isPostOnRunRunnable() {
			return postOnRunRunnable;
		}

		public QueuedPoster setPostOnRunRunnable(boolean postOnHandler) {
			this.postOnRunRunnable = postOnHandler;
			return this;
		}

		public PostRunnableListener getIPoster() {
			return iPosterRef.get();
		}

		public Runnable getRunnable() {
			return runnable;
		}

		public boolean isAllowedRunOnNull() {
			return allowedRunOnNull;
		}

		public long getDelayMs() {
			return delayMs;
		}

		public boolean isAfterDelay(){
			// An item is due once the current time is strictly past creation plus delay. For
			// example, created at 1000 with a 500 ms delay, it is due from 1501. With zero delay
			// it is due once the clock moves past its creation millisecond.
			return creationTime == 0 || System.currentTimeMillis() > (creationTime + getDelayMs());
		}
	}

}
