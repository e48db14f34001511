/*
 * Unit of work for Retry.doWithRetry: subclasses implement doOperation, and handleException logs
 * each failed attempt at trace level.
 */
package pl.torvavik.base.common.operations;

import ch.qos.logback.classic.Logger;

import pl.torvavik.base.common.logging.logger.DLogger;

public abstract class Operation {
	
	private Logger getLogger(){
		return DLogger.get().getRootLogger();
	}

	public void handleException(Exception e) throws Exception{
		getLogger().trace("Exception in Operation - {}",e.getMessage());
	}
	
	public abstract void doOperation() throws Exception;

}
