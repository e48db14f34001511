/*
 * Base activity that routes error reporting through a ServiceInformHandler. Errors are first
 * stored in MessageManager.ErrorMessages under a code. Then a Message carrying that code and a
 * LinerListener is handed straight to the handler. The handler comes from the session manager's
 * services connection when one of the right type is found, otherwise it is created locally, and is
 * cached per activity. onCreate and onResume fetch it, onPause sends it the unblock message, and
 * errors returned through onErrorFromHandler are kept for resendLastError.
 */
package pl.torvavik.base.android.activities;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.NoSuchElementException;

import org.jsoup.nodes.Document;

import pl.torvavik.base.android.widgets.liner.Liner;
import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.annotations.Nullable;
import pl.torvavik.os.android.handlers.ServiceInformHandler;
import pl.torvavik.os.managers.sessions.ISessionManager;
import pl.torvavik.os.managers.sessions.ISessionManagerServicesConnection;
import pl.torvavik.os.managers.sessions.SM;
import pl.torvavik.os.message.MessageManager;
import pl.torvavik.projects.android.datezone.uncleaned.interfaces.LinerListener;

public abstract class ServiceInformHandlerActivity extends FinishableActivity
		implements LinerListener {

	/**
	 * Filled lazily by getServiceInformHandler and null until its first call.
	 */
	@Nullable
	private ServiceInformHandler serviceInformHandler;

	@NonNull
	public ServiceInformHandler getServiceInformHandler() {
		if (serviceInformHandler == null) {
			Handler serviceInformHandlerFromSessionManager = getSIHFromSM();
			// prefer the handler held by the session manager, otherwise create a local one
			serviceInformHandler = (serviceInformHandlerFromSessionManager != null) ? (ServiceInformHandler) serviceInformHandlerFromSessionManager : new ServiceInformHandler(this);
		}
		// Runs on every call, not only the first, so a handler shared through the session manager
		// is pointed at whichever activity called last; onCreate and onResume call the getter for
		// this rebinding.
		serviceInformHandler.setDefaultActivity(this);
		return serviceInformHandler;
	}

	/**
	 * Walks default instance, services connection and contained handler, stopping at the first
	 * null, and also returns null when the contained handler is of another type. Only
	 * IllegalStateException is swallowed; any other exception reaches the caller.
	 */
	private ServiceInformHandler getSIHFromSM() {
		//get the handler from the session manager's services connection if possible
		ServiceInformHandler serviceInformHandlerFromSessionManager = null;
		try {
			ISessionManager defaultInstance = SM.getInstanceNoThrow("SM-D");
			ISessionManagerServicesConnection sessionManagerServicesConnection = null;
			if(defaultInstance != null) {
				sessionManagerServicesConnection = defaultInstance.getSessionManagerServicesConnection();
			}
			Handler containedHandler = null;
			if(sessionManagerServicesConnection != null) {
				containedHandler = sessionManagerServicesConnection.getHandler();
			}
			if(containedHandler != null && ServiceInformHandler.class.isAssignableFrom(containedHandler.getClass())) {
				serviceInformHandlerFromSessionManager = (ServiceInformHandler)containedHandler;
			}
		} catch (IllegalStateException e) {
			//no handler available, return null
		}
		return serviceInformHandlerFromSessionManager;
	}

	/**
	 * Null until the handler reports an error, DEFAULT_ERROR after resetLastError.
	 */
	private MessageManager.TextMessage lastError;

	public MessageManager.TextMessage getLastError() {
		return lastError;
	}

	@Override
	public void onErrorFromHandler(MessageManager.TextMessage errorForSender) {
		lastError = errorForSender;
	}

	protected void useInformHandlerToCheckError(int ERROR_CODE_FLAG) {
		useInformHandlerToCheckError(ERROR_CODE_FLAG, this);
	}

	protected void useInformHandlerToCheckError(int ERROR_CODE_FLAG,
			final LinerListener serviceInformObserver) {
		// handleMessage is called directly, so the message is processed synchronously on the
		// calling thread instead of going through the handler's queue; obj carries the listener
		// the handler reports to.
		Message msgCheckError = new Message();
		msgCheckError.what = ERROR_CODE_FLAG;
		msgCheckError.obj = serviceInformObserver;
		getServiceInformHandler().handleMessage(msgCheckError);
	}

	protected void useInformHandlerExit() {
		Message msg = new Message();
		// Only the what code is set here; obj stays null, so no listener travels with this
		// message.
		msg.what = 99;
		getServiceInformHandler().handleMessage(msg);

	}

	protected void useInformHandlerUnblock() {
		Message msg = new Message();
		msg.what = 200;
		getServiceInformHandler().handleMessage(msg);
	}

	/**
	 * wysyłanie wyjątku do obserwatora
	 */
	public void sendExceptionViaInformHandler(
			@MessageManager.MessageCodes int ERROR_CODE_FLAG, Exception e) {
		sendExceptionViaInformHandler(getActivity(), ERROR_CODE_FLAG, e, this);
	}

	public void sendExceptionViaInformHandler(
			@MessageManager.MessageCodes int ERROR_CODE_FLAG, Exception e,
			LinerListener iServiceInformObserver) {
		sendExceptionViaInformHandler(getActivity(), ERROR_CODE_FLAG, e,
				iServiceInformObserver);
	}

	/**
	 * @param ERROR_CODE_FLAG inflags for resources text
	 * @param context         context for resources no throw
	 */
	protected void sendExceptionViaInformHandler(Context context,
			@MessageManager.MessageCodes int ERROR_CODE_FLAG, Exception e,
			LinerListener iServiceInformObserver) {
		// A null context passes null resources on to addNewFromException instead of failing here.
		Resources resources = (context != null) ? context.getResources()
				: null;
		// The error is stored under ERROR_CODE_FLAG before the check message carrying the same
		// code is handled.
		MessageManager.ErrorMessages.addNewFromException(ERROR_CODE_FLAG,
				resources, e);
		useInformHandlerToCheckError(ERROR_CODE_FLAG, iServiceInformObserver);
	}

	public void sendErrorMessageViaInformHandler(
			@MessageManager.MessageCodes int ERROR_CODE_FLAG,
			MessageManager.TextMessage message,
			LinerListener iServiceInformObserver) {
		MessageManager.ErrorMessages.addNew(ERROR_CODE_FLAG, message);
		useInformHandlerToCheckError(ERROR_CODE_FLAG, iServiceInformObserver);
	}

	/**
	 * sprawdza dokument html
	 *
	 * @throws NoSuchElementException
	 */
	protected MessageManager.TextMessage checkErrorViaInformHandler(
			@MessageManager.MessageCodes int ERROR_CODE_FLAG, Document doc)
			throws NoSuchElementException {
		return checkErrorViaInformHandler(ERROR_CODE_FLAG, doc, this);
	}

	protected MessageManager.TextMessage checkErrorViaInformHandler(
			@MessageManager.MessageCodes int ERROR_CODE_FLAG, Document doc,
			LinerListener iServiceInformObserver) throws NoSuchElementException {
		// When tryGetMessageOrThrow throws NoSuchElementException, nothing is stored or sent and
		// the exception reaches the caller.
		MessageManager.TextMessage errorMessage = MessageManager.ErrorMessages
				.tryGetMessageOrThrow(doc);
		sendErrorMessageViaInformHandler(ERROR_CODE_FLAG, errorMessage,
				iServiceInformObserver);
		return errorMessage;
	}

	public void resendLastError(int senderCode) {
		MessageManager.TextMessage lastError = getLastError();
		// Copies the stored error to senderCode only when it is a real one. After resetLastError
		// it equals DEFAULT_ERROR and nothing is added; a null lastError is skipped the same way.
		if (!(lastError == null || lastError
				.equals(MessageManager.ErrorMessages.DEFAULT_ERROR))) {
			MessageManager.ErrorMessages.addNew(senderCode, lastError);
		}

	}

	protected void resetLastError() {
		lastError = MessageManager.ErrorMessages.DEFAULT_ERROR;
	}

	/**
	 * Default listener callbacks return null and false; subclasses override them to react to
	 * liners.
	 */
	@Override
	public String onLinerShow(Liner liner) {
		return null;
	}

	@Override
	public boolean onLinerClick(Liner liner) {
		return false;
	}

	@Override
	protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init handler
		getServiceInformHandler();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// init handler
		getServiceInformHandler();

	}

	@Override
	protected void onPause() {
		// super.onPause runs first, then every pause sends the handler the 200 message through
		// useInformHandlerUnblock.
		super.onPause();
		// unblock handler
		useInformHandlerUnblock();
	}
}
