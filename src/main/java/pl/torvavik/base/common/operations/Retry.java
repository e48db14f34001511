package pl.torvavik.base.common.operations;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.annotations.NonNull;
import pl.torvavik.base.common.logging.logger.DLogger;

public class Retry {
	
	@NonNull
	private static Logger getLogger() {
		return DLogger.get().getRootLogger();
	}
		
	/**
	 * Executes the given {@link Operation} until it succeeds or the given
	 * number of tries is reached.
	 * 
	 * @return true if it succeeded, false if the number of tries was exceeded without success.
	 */
	public static boolean doWithRetry(int numberOfTries, Operation operation) throws Exception{
		// With numberOfTries of zero or less the operation never runs and false is returned.
		// Attempts follow each other with no delay.
		for (int tries = 0; tries < numberOfTries; tries++) {
			try {
				getLogger().trace("PROCESSING DoWithRetry ");
				operation.doOperation();
				tries=numberOfTries;//succcess
				getLogger().trace("DoWithRetry ENDED SUCCESSFUL");
				return true;
			} catch (Exception e) {
				getLogger().trace("DoWithRetry ENDED WITH EXCEPTION - going to handle exception");
				// An exception thrown by handleException leaves doWithRetry immediately, without
				// further tries.
				operation.handleException(e);
			}		
		}
		getLogger().error("MAX TRY IN DoWithRetry REACHED - ENDING WITH FAILURE!!!");
		return false;
	}

}
