package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzx;

/**
 * Passes a zzx result or a converted error status to the callback.
 */
final class cr implements ci {

  private final be a;

  cr(
      a_2 authImpl,
      be callback) {
    this.a = callback;
  }

  @Override
  public final void a(@NonNull Object result) {
    // The result must be a zzx; any other type throws ClassCastException before be is called.
    zzx response = (zzx) result;
    a.a(response);
  }

  @Override
  public final void a(@Nullable String status) {
    // Errors reach be as a Status converted by s.
    Status result = com.google.firebase.auth.internal.s.a(status);
    a.a(result);
  }
}
