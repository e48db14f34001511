package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;

/**
 * Callback that receives either a result or an error message.
 */
public interface ci<T> extends ch_2 {
  /**
   * Called on success; the string overload from ch_2 reports failure.
   */
  void a(@NonNull T result);
}
