package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;

/**
 * Reports completion to the callback, ignoring the result.
 */
final class ct implements ci<Object> {

  private final be a;

  ct(
      a_2 authImpl,
      be callback) {
    this.a = callback;
  }

  @Override
  public final void a(@NonNull Object result) {
    // Success calls be.b() with no value; the result is never read.
    a.b();
  }

  @Override
  public final void a(@Nullable String status) {
    Status result = com.google.firebase.auth.internal.s.a(status);
    a.a(result);
  }
}
