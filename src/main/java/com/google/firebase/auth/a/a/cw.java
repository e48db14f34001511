package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzav;

/**
 * Passes a zzav result or a converted error status to the callback.
 */
final class cw implements ci {
  private final be a;

  cw(
      a_2 authImpl,
      be callback) {
    this.a = callback;
  }

  @Override
  public final void a(@NonNull Object result) {
    // Any non-zzav result throws ClassCastException at this cast.
    zzav response = (zzav) result;
    a.a(response);
  }

  @Override
  public final void a(@Nullable String status) {
    // Error strings reach be only after conversion to a Status.
    Status result = com.google.firebase.auth.internal.s.a(status);
    a.a(result);
  }
}
