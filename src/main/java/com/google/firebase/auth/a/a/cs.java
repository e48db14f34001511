package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzav;

/**
 * Reports success to the callback with a null zzav, ignoring the result.
 */
final class cs implements ci<Object> {

  private final be a;

  cs(
      a_2 authImpl,
      be callback) {
    this.a = callback;
  }

  @Override
  public final void a(@NonNull Object result) {
    // The actual result is discarded; be always receives null on success.
    zzav response = null;
    a.a(response);
  }

  @Override
  public final void a(@Nullable String status) {
    // Error strings become a Status before reaching be.
    Status result = com.google.firebase.auth.internal.s.a(status);
    a.a(result);
  }
}
