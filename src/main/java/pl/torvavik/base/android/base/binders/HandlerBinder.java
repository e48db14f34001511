/*
 * An Android Binder that keeps the provider given at construction and a Handler slot. Callers fill
 * the slot with setHandler and read it back later, and it stays null until they do.
 */
package pl.torvavik.base.android.base.binders;

import android.os.Binder;
import android.os.Handler;

public class HandlerBinder extends Binder implements IHandlerBinder {

	public interface HandlerProvider {
		Handler getHandler();
	}

	private final HandlerProvider _iHandlerService;

	@Override
	public HandlerProvider getIService() {
		return _iHandlerService;
	}

	private Handler _handler;

	@Override
	public Handler getHandler() {
		return _handler;
	}

	@Override
	public void setHandler(Handler handler) {
		// The handler is replaced without any check, so passing null clears it.
		_handler = handler;

	}

	public HandlerBinder(HandlerProvider iHandlerService) {
		_iHandlerService = iHandlerService;
	}

}
