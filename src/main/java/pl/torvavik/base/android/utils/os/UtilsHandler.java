package pl.torvavik.base.android.utils.os;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;

import pl.torvavik.base.common.utils.reflections.UtilsReflections;
import pl.torvavik.os.android.runtime.UnsealHiddenApi;

/**
 * <p>
 * Class <code>UtilsHandler</code> that
 * defines utilities for <code>Handler</code>.
 * </p>
 */
@Keep
public class UtilsHandler {


	/**
	 * <p>
	 * Instantiates <code>Handler</code> object regardless if default constructor is available.
	 * Uses the hidden constructor <code>Handler(Looper, Handler.Callback, boolean)</code>.
	 * </p>
	 * @param looper                the loop that will be associated with the new Handler.
	 * @param callback              interface called to process a message. May be null.
	 * @return Handler object        new instance ({@link android.os.Handler}).
	 * @throws Exception            there was a problem trying to instance a Handler.
	 */
	@Keep
	public static Handler instantiate(Looper looper, Handler.Callback callback) throws Exception {
		// the constructor is a hidden api, check it may be called before reflecting it
		UnsealHiddenApi.canSafeCallHiddenApi(true);
		// The parameter types must match the three-argument constructor exactly, or the reflective
		// lookup finds no constructor; false fills the boolean slot.
		Handler handler =
				UtilsReflections.instantiate(Handler.class, new Class[]{
								Looper.class,
								Handler.Callback.class,
								boolean.class
						},
						new Object[]
								{
										looper,
										callback,
										false
								}
				);
		// The result is returned as built; failures reach the caller as the declared Exception,
		// not as null.
		return handler;
	}

	/**
	 * <p>
	 * Same as {@link #instantiate(Looper, Handler.Callback)} but first tries
	 * to unseal Hidden Api methods if is required.
	 * </p>
	 * @see UnsealHiddenApi#unsealIfNeed(Context, boolean)
	 * @see #instantiate(Looper, Handler.Callback)
	 * @param context               the context.
	 * @param looper                the loop that will be associated with the new Handler.
	 * @param callback              interface called to process a message. May be null.
	 * @return Handler object         @see {@link #instantiate(Looper, Handler.Callback)}
	 * @throws Exception            when instantiate of Handler fails.
	 */
	@Keep
	public static Handler instantiateUnsealing(Context context, Looper looper, Handler.Callback callback)
			throws Exception {
		// Unsealing runs first so the reflective lookup in instantiate happens after it; its
		// result is not checked here.
		UnsealHiddenApi.unsealIfNeed(context,false);
		Handler handler = instantiate(looper, callback);
		return handler;
	}
}
