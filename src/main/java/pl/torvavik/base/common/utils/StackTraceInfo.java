package pl.torvavik.base.common.utils;

import android.os.Build;
import android.os.StrictMode;
import android.support.annotation.Keep;

import pl.torvavik.base.common.arrays.ArraysManipulation;
import pl.torvavik.base.common.constrains.codepage.AsciiStrings;
import pl.torvavik.base.common.utils.strings.UtilsManipulation;

/**
 * klasa uzytecznostna
 */
@Keep
public class StackTraceInfo {
	/**
	 * komunikat gdy wypadamy poza zakres głębokości śledzenia
	 */
	private static final String OFFSET_EXCEEDED_TRACE_DEPTH = "offset exceed stack trace length!!!";

	/**
	 * przeszukaj wywołania i sprawdz w której pozycji wywołanie ma ta klasa
	 * żeby zawsze przesuwać się o tyle z przekazanym przesunięciem
	 */
	private static final int CLIENT_CODE_STACK_INDEX;

	static {
		// Counts frames from the top of this thread's trace through the first frame of this class
		// (the static initializer), so the index lands one past that frame. get() relies on the
		// same platform frames sitting above it, which puts get() itself at
		// CLIENT_CODE_STACK_INDEX - 1. If no frame matches, the index ends at the trace length.
		int i = 0;
		for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
			i++;
			if (ste.getClassName().equals(StackTraceInfo.class.getName())) {
				break;
			}
		}
		CLIENT_CODE_STACK_INDEX = i;
	}

	/**
	 * disable strict death mode
	 */
	public static void disableStrictDeath() {
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
	}

	/**
	 * enable death mode strict
	 * 
	 * @param enable
	 *            - flag
	 */
	public static void enableStrictDeath(boolean enable) {
		// false leaves the current policy untouched; it does not relax it.
		if (enable) {
			// setVmPolicy replaces the whole VM policy, so a later enableStrictLog call drops
			// penaltyDeath and vice versa. penaltyDeath ends the process on the first violation.
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll()
					.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
					.penaltyLog().penaltyDeath().build());
		}
	}

	/**
	 * enables strict logging
	 * 
	 * @param enable
	 *            - flag enable
	 */
	public static void enableStrictLog(boolean enable) {
		if (enable) {
			// detectNonSdkApiUsage exists only from API 28.
			if (android.os.Build.VERSION.SDK_INT >= 28) {
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll()
						.detectNonSdkApiUsage().penaltyLog().build());
			} else {
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll()
						.penaltyLog().build());
			}
		}
	}

	/**
	 * get current method name
	 * 
	 * @return - method that is invoking this method
	 */
	public static String getCurrentMethodName() {
		// This wrapper adds one frame, so the result names the method calling
		// getCurrentMethodName, while getInvokingMethodName names that method's caller.
		return getInvokingMethodName();
	}

	/**
	 * get invoking method name
	 * 
	 * @return method that is invoking method where this method was called
	 */
	public static String getInvokingMethodName() {
		return getInvokingMethodNameAt(1);
	}

	/**
	 * get 2 nd invoking method name
	 * 
	 * @return method that 2nd invoking method where this method was called
	 */
	public static String getInvoking2NdMethodName() {
		return getInvokingMethodNameAt(2);
	}


	/**
	 * get 3 nd invoking method name
	 *
	 * @return method that 3nd invoking method where this method was called
	 */
	public static String getInvoking3NdMethodName() {
		return getInvokingMethodNameAt(3);
	}

	/**
	 * get 4th invoking method name
	 *
	 * @return method that 4th invoking method where this method was called
	 */
	public static String getInvoking4NdMethodName() {
		return getInvokingMethodNameAt(4);
	}

	/**
	 * get 5th invoking method name
	 *
	 * @return method that 5th invoking method where this method was called
	 */
	public static String getInvoking5NdMethodName() {
		return getInvokingMethodNameAt(5);
	}

	/**
	 * get 6th invoking method name
	 *
	 * @return method that 6th invoking method where this method was called
	 */
	public static String getInvoking6NdMethodName() {
		return getInvokingMethodNameAt(6);
	}

	/**
	 * get 7th invoking method name
	 *
	 * @return method that 7th invoking method where this method was called
	 */
	public static String getInvoking7NdMethodName() {
		return getInvokingMethodNameAt(7);
	}

	/**
	 * get 8th invoking method name
	 *
	 * @return method that 8th invoking method where this method was called
	 */
	public static String getInvoking8NdMethodName() {
		return getInvokingMethodNameAt(8);
	}

	/**
	 * get current method as Name.Name
	 */
	public static String getCurrentMethodNameFqn() {
		return getInvokingMethodNameFqn(0);
	}
	/**
	 * get invoking method as Name.Name
	 */
	public static String getInvokingMethodNameFqn() {
		return getInvokingMethodNameFqn(1);
	}

	/**
	 * get 2nd invoking method as Name.Name
	 */
	public static String getInvoking2NdMethodNameFqn() {
		return getInvokingMethodNameFqn(2);
	}

	/**
	 * get 3rd invoking method as Name.Name
	 */
	public static String getInvoking3NdMethodNameFqn() {
		return getInvokingMethodNameFqn(3);
	}

	/**
	 * get invoking method as Name.Name
	 */
	public static String getInvokingMethodNameFqn(int atOffset) {
		// Both lookups add one for this method's own frame. For example, getCurrentMethodNameFqn
		// passes 0, which resolves to the caller of getCurrentMethodNameFqn.
		String className = getInvokingClassNameAt(atOffset+1);
		String methodName = getInvokingMethodNameAt(atOffset+1);
		return className + "." + methodName;
	}
	/**
	 * @return - invoking class name
	 */
	public static String getInvokingClassName() {
		return getInvokingClassNameAt(1);
	}
	/**
	 * @return - invoking class name
	 */
	public static String getInvokingClassNameAt(int at) {
		return getInvokingElement(at+1).getClassName();
	}
	/**
	 * get invoking method name
	 *
	 * @return method that is invoking method where this method was called
	 */
	public static String getInvokingMethodNameAt(int at) {
		// Between the trace top and the caller sit get(), getElementUpFromClient,
		// getInvokingElement and this method, so at = 0 names the caller of whoever called this
		// method. Adding or removing a wrapper anywhere in this chain shifts every result by one.
		return getInvokingElement(at+1).getMethodName();
	}
	/**
	 * get current class name
	 */
	public static  String getCurrentClassName() {
		return getCurrentElement(1).getClassName();
	}

	private static StackTraceElement getInvokingElement(int upOffset) {
		// +2 skips this method and its public caller. With the +1 in getElementUpFromClient, each
		// public accessor counts frames relative to its own caller.
		return getElementUpFromClient(upOffset + 2);
	}

	private static StackTraceElement getCurrentElement(int upOffset) {
		return getElementUpFromClient(upOffset + 1);
	}

	private static StackTraceElement getUpFroCurrentElement(int offset) {
		return getElementUpFromClient(offset + 1);
	}

	/**
	 * gt invoking element
	 *
	 * @param offset
	 *            - offset at which we need to get
	 * @return - invoking element
	 */
	private static StackTraceElement getElementUpFromClient(int offset) {
		// Index is the client base plus offset plus one for this method's frame.
		return get(CLIENT_CODE_STACK_INDEX + offset + 1);
	}

	/**
	 * 
	 * @param offset
	 *            - offset at which we need to get
	 * @return - stack element at offset
	 */
	protected static StackTraceElement get(int offset) {
		// Java monitors are reentrant, so getLogTrace can call back into this method while already
		// holding the same lock.
		synchronized (StackTraceInfo.class) {
			StackTraceElement[] stackTrace = Thread.currentThread()
					.getStackTrace();
			// A negative offset passes this check and throws ArrayIndexOutOfBoundsException.
			if (stackTrace.length > offset) {
				return stackTrace[offset];
			} else {
				// Never returns null. A placeholder element carries the marker message as method
				// name, no file name and the requested offset as line number, and getLogTrace
				// stops on that marker.
				return new StackTraceElement(StackTraceInfo.class.getName(),
						OFFSET_EXCEEDED_TRACE_DEPTH, null, offset);
			}
		}
	}

	/**
	 * get current file name:line number
	 * 
	 * @return - filename:linenumber
	 */
	public static String getCurrentFileName() {

		return getCurrentFileName(1);

	}

	/**
	 * get current file name:line number
	 *
	 * @return - filename:linenumber
	 */
	private static String getCurrentFileName(int offset) {

		// Here offset counts frames up from the caller of this method, so 0 names that caller.
		// Each lookup takes a fresh trace at the same depth.
		String fileName = getCurrentElement(offset + 1).getFileName();
		int lineNumber = getCurrentElement(offset + 1).getLineNumber();

		return fileName + ":" + lineNumber;
	}

	/**
	 * get invoking current file name:line number
	 * 
	 * @return - filename:linenumber
	 */
	public static String getInvokingFileName() {
		return getInvokingFileName(2);
	}

	/**
	 * get invoking current file name:line number
	 *
	 * @return - filename:linenumber
	 */
	private static String getInvokingFileName(int offset) {
		return getCurrentFileName(offset + 1);
	}

	/**
	 * return stack trace
	 */
	public static String stackTraceToString(Throwable e) {
		// Only the throwable's own frames, one per line; message, causes and suppressed throwables
		// are left out. A null e throws NullPointerException.
		synchronized (StackTraceInfo.class) {
			StringBuilder sb = new StringBuilder();
			for (StackTraceElement a_stackTrace : e.getStackTrace()) {
				sb.append(a_stackTrace.toString());
				sb.append("\n");
			}
			return sb.toString();
		}

	}

	/**
	 * 
	 * @param e
	 *            - throwable exception that we want to get stack trace
	 * @return stack trace as a string
	 */
	public static String getStackTraceString(Throwable e) {
		return getStackTraceString(e, "");
	}

	/**
	 * @param e
	 *            - throwable exception that we want to get stack trace
	 * @param caption
	 *            - indent prefix for each line
	 * @return stack trace with suppressed and causes as a string
	 */
	private static String getStackTraceString(Throwable e, String caption) {
		// Follows the layout of Throwable.printStackTrace, but prints every frame without
		// collapsing frames shared with the enclosing trace.
		synchronized (StackTraceInfo.class) {
			StringBuilder sb = new StringBuilder();
			if (e == null) {
				// With no throwable, the current call site's trace is printed instead.
				String trace = getLogTrace8();
				sb.append("\n").append("null exception").append("\n").append(trace);
			} else {
				sb.append(e.toString());
				sb.append("\n");

				StackTraceElement[] stack = e.getStackTrace();
				if (stack != null) {
					for (StackTraceElement a_stackTrace : stack) {
						sb.append(caption);
						sb.append("\tat ");
						sb.append(a_stackTrace.toString());
						sb.append("\n");
					}
				}

				Throwable[] suppressed = new Throwable[0];
				// Throwable.getSuppressed exists only from API 19; older devices treat every
				// throwable as having none.
				if (Build.VERSION.SDK_INT >= 19) {
					suppressed = e.getSuppressed();
				}
				if(suppressed != null) {
					for ( Throwable suppressCause : suppressed) {
						sb.append(caption);
						sb.append("\tSuppressed: ");
						// Suppressed throwables get one more tab of indent, while the cause below
						// keeps the current one.
						sb.append(getStackTraceString(suppressCause,caption+"\t"));
					}
				}
				Throwable cause = e.getCause();
				if (cause != null) {
					sb.append(caption);
					sb.append("Caused by: ");
					sb.append(getStackTraceString(cause,caption));
				}
			}
			return sb.toString();
		}
	}

	/**
	 * get current stacked trace
	 * 
	 * @param depth
	 *            - trace depth
	 * @return - a stack trace as a string
	 */
	public static String getLogTrace(int depth) {
		return getLogTrace(depth, false);
	}

	/**
	 * 
	 * @param depth
	 *            - trace depth
	 * @param prepCRLF
	 *            - CRLF if content is not null on beginning
	 * @return - a stack trace as a string
	 */
	public static String getLogTrace(int depth, boolean prepCRLF) {
		return getLogTrace(0, depth, prepCRLF);
	}

	/**
	 * 
	 * @param from
	 *            - depth from which get
	 * @param depth
	 *            - depth to which count
	 * @param prepCRLF
	 *            - new line at beginning
	 * @return - a stack trace as a string
	 */
	public static String getLogTrace(int from, int depth, boolean prepCRLF) {
		return getLogTrace(from, depth, prepCRLF, new String[] { "getLogTrace" });
	}

	/**
	 * 
	 * @param depth
	 *            - trace depth
	 * @param from
	 *            - from depth
	 * @return - a stack trace as a string
	 */
	public static String getLogTraceLF(int from,int depth) {
		return getLogTraceLF(from,depth, new String[] {"getLogTraceLF", "getLogTrace" });
	}

	/**
	 * 
	 * @param depth
	 *            - trace depth
	 * @param stripMethods
	 *            - methods and functions that should not appear on trace
	 * @param from
	 *            - from depth
	 * @return - a stack trace as a string
	 */
	public static String getLogTraceLF(int from, int depth,String[] stripMethods) {
		return getLogTrace(from,depth,true,stripMethods);
	}

	/**
	 * 
	 * @param from
	 *            - from depth
	 * @param depth
	 *            - trace depth
	 * @param prepCRLF - new line at beginning
	 * @param stripMethodsFqn - array of methods to strip
	 * @return - stack trace as a string
	 */
	public static String getLogTrace(int from, int depth, boolean prepCRLF,
			String[] stripMethodsFqn) {
		synchronized (StackTraceInfo.class) {
			StringBuilder trace = new StringBuilder();
			// i = 0 names the direct caller of this method, so when reached through the shorter
			// overloads the first lines are those overloads. Stripped entries still use up an
			// index, so the result has at most depth - from lines, each ending in CRLF.
			for (int i = from; i < depth; i++) {
				String invokingMethodNameFqn = getInvokingMethodNameFqn(i);
				boolean contains = ArraysManipulation.contains(stripMethodsFqn, invokingMethodNameFqn);
				if(!contains) {
					boolean isOffsetExceeded = UtilsManipulation.contains(invokingMethodNameFqn,
							OFFSET_EXCEEDED_TRACE_DEPTH);
					if (isOffsetExceeded) {
						// The placeholder from get() means the top of the trace was passed, and
						// later indexes would only repeat it.
						break;
					} else {
						trace.append(invokingMethodNameFqn).append(
								AsciiStrings.STRING_CRLF);
					}
				}
			}
			String logInfo = trace.toString();
			// The leading CRLF is added only to non-empty output.
			if (prepCRLF && logInfo.length() > 0) {
				logInfo = AsciiStrings.STRING_CRLF + logInfo;
			}
			return logInfo;
		}
	}

	/**
	 * collects stack trace information for whole exception and its inners
	 * 
	 * @param e
	 *            - exception to traverse
	 * @return - container for stack trace information from exception
	 */
	private static StackTraceElement[] collectStackTraceString(
			Throwable e) {
		synchronized (StackTraceInfo.class) {
			// Order is own frames, then each suppressed throwable's frames recursively, then the
			// cause's. A null e gives an empty array.
			StackTraceElement[] info = new StackTraceElement[0];
			if (e != null) {

				StackTraceElement[] stack = e.getStackTrace();
				if (stack != null && stack.length > 0) {
					info = ArraysManipulation.concat(info, stack);
				}
				Throwable[] suppressed = new Throwable[0];
				if (Build.VERSION.SDK_INT >= 19) {
					suppressed = e.getSuppressed();
				}
				if(suppressed != null) {
					for ( Throwable suppressedCause : suppressed) {

						StackTraceElement[] collected = collectStackTraceString(suppressedCause);
						if (collected != null && collected.length > 0) {
							info = ArraysManipulation.concat(info,collected);
						}
					}
				}
				Throwable cause = e.getCause();
				if (cause != null) {
					StackTraceElement[] collected = collectStackTraceString(cause);
					if (collected != null && collected.length > 0) {
						info = ArraysManipulation.concat(info,collected);
					}
				}
			}
			return info;
		}
	}

	/**
	 * check if method that is called at index is equal to string
	 * @param methodName - method name
	 * @param atIndex - offset
	 * @return - true if invoking method is equal to method
	 */
	public static boolean isInvokingMethodNameAt(String methodName,int atIndex) {
		// atIndex 0 names the method that called isInvokingMethodNameAt, because this method adds
		// one frame. A null methodName always yields false.
		String atMethodName = getInvokingMethodNameAt(atIndex);
		return atMethodName.equals(methodName);
	}

	/**
	 * trace of given depth or null when not requested
	 */
	public static String getLogTrace(boolean doGetTrace, int n) {
		// Returns null, not an empty string, when doGetTrace is false.
		return doGetTrace ? getLogTrace(n) : null;
	}

	public static String getLogTrace(boolean doGetTrace) {
		return getLogTrace(doGetTrace, 8);
	}

	public static String getLogTrace12() {
		return getLogTrace(12);
	}

	public static String getLogTrace10() {
		return getLogTrace(10);
	}

	public static String getLogTrace8() {
		return getLogTrace(8);
	}

	public static String getLogTrace6() {
		return getLogTrace(6);
	}

	public static String getLogTrace5() {
		return getLogTrace(5);
	}

	public static String getLogTrace4() {
		return getLogTrace(4);
	}

	public static String getLogTrace3() {
		return getLogTrace(3);
	}

}
