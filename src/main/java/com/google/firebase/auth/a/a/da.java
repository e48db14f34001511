package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzao;
import com.google.android.gms.internal.firebase_auth.zzaz;

final class da implements ci {
  private final a_2 b;
  private final be a;

  da(
      a_2 authImpl,
      be callback) {
    this.b = authImpl;
    this.a = callback;
  }

  @Override
  public final void a(@NonNull Object result) {
    zzao response = (zzao) result;
    zzaz request = new zzaz();
    // Email and password are set to null explicitly; only the zzav value comes from the response.
    request.zzv(response.zzav())
        .zzw(null)
        .zzx(null);

    // The same be and this instance are handed to a_2 for the update.
    b.a(a, response, request, this);
  }

  @Override
  public final void a(@Nullable String status) {
    Status result = com.google.firebase.auth.internal.s.a(status);
    a.a(result);
  }
}
