package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzav;

/**
 * Passes a zzav result or a converted error status to the callback.
 */
final class cv implements ci {

  private final be a;

  cv(
      a_2 authImpl,
      be callback) {
    this.a = callback;
  }

  @Override
  public final void a(@NonNull Object result) {
    // The result must be a zzav; any other type throws ClassCastException before be is called.
    zzav response = (zzav) result;
    a.a(response);
  }

  @Override
  public final void a(@Nullable String status) {
    // Errors are converted to a Status by s.
    Status result = com.google.firebase.auth.internal.s.a(status);
    a.a(result);
  }
}
