/*
 * Logs Binder transaction steps with direction, code, caller ids and a state name, and checks
 * whether a calling uid belongs to one of the allowed packages. Each logTransact helper fixes a
 * TransactStates value and funnels into the five-argument logTransactState, which builds one line
 * and sends it to BaseLogger. isCallAllowedByUid resolves the uid to package names through the
 * PackageManager and compares them with the given list.
 */
package pl.torvavik.base.android.utils.transact;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import pl.torvavik.base.android.utils.packages.UtilsPackages;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.logger.BaseLogger;

public class UtilsTransact {

    private static final String TAG_U_TRANSACT = "U.TRANSACT";
	
	/**
	 * State of transact
	 */
	public interface TransactStates {
		int UNKNOWN 		= -2;
		int BAD_DATA 		= -3;
		int EXCEPTION 		= -4;
		int UNAUTHORISED 	= -1;
		int BEGIN 			= 0;
		int END 			= 1;
	}
	
	
	/**
	 * Only BEGIN, END and UNAUTHORISED have names; BAD_DATA, EXCEPTION and any other value are
	 * logged as UNKNOWN.
	 */
	protected static String getStateToName(int state) {
		String current;
		
        switch (state) {
            case TransactStates.BEGIN:
            	current = "BEGIN";
                break;
            case TransactStates.END:
            	current = "END";
                break;
                
            case TransactStates.UNAUTHORISED:
            	current = "UNAUTHORISED";
                break;
                
            default:
            	current = "UNKNOWN";
        }
        
        return current;
	}

	public static void logTransactBegin(IBinder who, int code, int flags) {
		UtilsTransact.logTransactState(who, code, flags,TransactStates.BEGIN);
	}

	public static void logTransactEnd(IBinder who, int code, int flags) {
		UtilsTransact.logTransactState(who, code, flags,TransactStates.END);
	}

	public static void logTransactEnd(IBinder who, int code, int flags,String msg) {
		UtilsTransact.logTransactState(who, code, flags,TransactStates.END,msg);
	}

	public static void logTransactUnauthorised(IBinder who, int code, int flags) {
		UtilsTransact.logTransactState(who, code, flags,TransactStates.UNAUTHORISED);
	}

	public static void logTransactWrongData(IBinder who, int code, int flags) {
		UtilsTransact.logTransactState(who, code, flags, TransactStates.BAD_DATA);
	}

	public static void logTransactException(IBinder who, int code, int flags, String msg) {
		UtilsTransact.logTransactState(who, code, flags, TransactStates.EXCEPTION,msg);
	}

	public static void logTransactState(IBinder who, int code, int flags, int curentState) {
		UtilsTransact.logTransactState(who, code, flags, curentState,null);
	}

	public static void logTransactState(IBinder who, int code, int flags, int curentState, String msg) {
		// A transaction counts as one-way when the FLAG_ONEWAY bit is set in flags; for example,
		// flags 0 logs TWO WAYS.
		boolean oneWay = (flags & IBinder.FLAG_ONEWAY) == IBinder.FLAG_ONEWAY;
		
		// These return the caller's ids only while a Binder transaction is being handled on this
		// thread; elsewhere they report this process's own ids, so call this from inside the
		// transaction handling.
		int uid = Binder.getCallingUid();
		int pid = Binder.getCallingPid();
		
		String mode = oneWay ? "ONE WAY" : "TWO WAYS";
		String inf = mode +" WITH CODE:"+code+" BY PID:"+pid+" UID:"+uid+" ["+getStateToName(curentState)+"]";
        // who must be non-null because its class name is read; msg, when given, is appended after
        // the bracketed state.
        BaseLogger.get().infoStrict(TAG_U_TRANSACT, ":logTransactState() from {} | {} ", who.getClass().getSimpleName(), msg == null ? inf : inf + AsciiStrings.STRING_SPACE + msg);
    }

	/**
	 * Check if is a call from at allowed package ids
	 * @param uid	later calling uid to check
	 * @param packageIds package IDs
	 * @return	true if any allowed is found
	 */
	public static boolean isCallAllowedByUid(Context ctx,int uid,String[] packageIds) {
		boolean can = false;
		// Null packages (from a missing PackageManager or an unknown uid) or a null allowed list
		// leave the answer false; otherwise the first package name equal to an allowed id returns
		// true.
		String[] packages = getPackageNamesByUid(ctx,uid);
		if(packages != null && packageIds != null) {
			for(String pack:packageIds) {
				for(String ptest:packages) {
					if(ptest != null && ptest.equals(pack)) {
						return true;
					}
				}
			}
		}
		return can;
	}

	/**
	 * Get package ids bound to {@code UID}
	 * @param uid	UID to get IDs for
	 * @return	array of packages
	 */
	private static String[] getPackageNamesByUid(Context context,int uid){
		// Stays null when no PackageManager can be obtained from the context.
		String[] packageNames = null;
		PackageManager pm = UtilsPackages.getContextPackageManagerOrNull(context);
		if (pm != null) {
			packageNames = pm.getPackagesForUid(uid);
		}
		return packageNames;
	}
}
