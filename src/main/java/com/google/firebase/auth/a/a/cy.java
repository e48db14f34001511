package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzao;
import com.google.android.gms.internal.firebase_auth.zzbf;

final class cy implements ci {
  /**
   * Package-private so that cz can reach a_2 and be.
   */
  final a_2 b;
  private final zzbf c;
  final be a;

  cy(
      a_2 authImpl,
      zzbf request,
      be callback) {
    this.b = authImpl;
    this.c = request;
    this.a = callback;
  }

  @Override
  public final void a(@NonNull Object result) {
    zzao response = (zzao) result;
    // Changes the stored zzbf in place before sending it.
    c.zzac(response.zzav());
    // cz gets this twice: as parent for a_2 and be, and as the callback for errors.
    b.a.a(c, new cz(this, this));
  }

  @Override
  public final void a(@Nullable String status) {
    Status result = com.google.firebase.auth.internal.s.a(status);
    a.a(result);
  }
}
