/*
 * Adds an Android Handler to WorkerThread. postOnThreadHandler builds the handler lazily if none
 * was given. It first tries UtilsHandler.instantiateUnsealing and falls back to the plain
 * constructor, and the handler's callback runs each message's Runnable. The handler and its
 * initialized flag sit behind the WorkerHandlerThread.class monitor, which every instance shares.
 * runRunnable sends run-on-run items back into this thread's own queue with no listener.
 */
package pl.torvavik.base.common.threads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Keep;

import pl.torvavik.base.android.utils.os.UtilsHandler;
import pl.torvavik.base.common.logger.BaseLogger;
import pl.torvavik.base.common.utils.UtilsObjects;

@Keep
public abstract class WorkerHandlerThread extends WorkerThread{
	private static final String TAG_T_WH = "T.WH";
	private Handler _handler;
	private boolean _isInitialized = false;
	
	public WorkerHandlerThread(String name, Handler handler) {
		super(name);
		setWorkerThreadHandler(handler);
	}
	
	public WorkerHandlerThread(Handler handler) { this(null, handler); }
	public WorkerHandlerThread(String name) { this(name, null); }

	@Keep
	protected Handler getWorkerThreadHandler() {
		synchronized(WorkerHandlerThread.class) { return _handler; }
	}

	@Keep
	protected void setWorkerThreadHandler(Handler handler) {
		synchronized(WorkerHandlerThread.class) {
			this._handler= handler;
			// The flag follows whether a handler is set, so passing null lets the next initHandler
			// call build a new one.
			_isInitialized = UtilsObjects.nonNull(_handler);
		}
	}
	
	@Keep
	private boolean hasWorkerHandler() {
		synchronized(WorkerHandlerThread.class) { return _isInitialized; }
	}

	@Keep
	protected <H extends Handler> H getWorkerTreadHandlerAs(Class<H> handlerClass) {
		return UtilsObjects.aS(getWorkerThreadHandler(), handlerClass);
	}
	
	@Keep
	protected void initHandler(Context ctx, Looper looper) {
		synchronized (WorkerHandlerThread.class) {
			if(!hasWorkerHandler()) {
				Handler instance;
				// A null looper means the main looper; postOnThreadHandler always passes null, so
				// a handler it builds runs on the main thread.
				final Looper usedLooper = UtilsObjects.nonNull(looper) ? looper : Looper.getMainLooper();
				try {
					instance = UtilsHandler.instantiateUnsealing(ctx,usedLooper, _handlerCallbackProcessor);
				} catch (Exception e) {
					BaseLogger.get().warn(TAG_T_WH,"Cant instantiate handler via reflection: {} using normal constructor",e.getMessage());
					instance = new Handler(usedLooper, _handlerCallbackProcessor);
				}
				setWorkerThreadHandler(instance);
			}
		}
	}

	@Keep
	protected boolean postOnThreadHandler(Runnable runnable) {
		return postOnThreadHandler(null,runnable);
	}

	@Keep
	protected boolean postOnThreadHandler(Context ctx,Runnable runnable) {
		initHandler(ctx,null);
		// initHandler does nothing when a handler was supplied or already built, so only the first
		// call pays for creating it.
		return _handler.post(runnable);
	}



	@Keep
	private final Handler.Callback _handlerCallbackProcessor = new Handler.Callback() {
		@Keep
		@Override
		public boolean handleMessage(Message msg) {
			// Runs the message's Runnable and returns true so the handler skips its own
			// handleMessage; a null message or one with no callback gives false.
			Runnable r = UtilsObjects.nonNull(msg) ? msg.getCallback() : null;
			boolean res = UtilsObjects.nonNull(r);
			if(res) {
				r.run();
			}
			return res;
		}
	};

	@Override
	@Keep
	protected final boolean runRunnable(Runnable toPost) {
		// Re-posts the runnable to this worker's own queue with no listener and no delay, so it
		// runs on a later pass of the loop.
		return postNoCallBack(toPost);
	}
}
