package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzao;
import com.google.android.gms.internal.firebase_auth.zzbj;

final class cu implements ci {
  private final a_2 b;
  private final be a;

  cu(
      a_2 authImpl,
      be callback) {
    this.b = authImpl;
    this.a = callback;
  }

  @Override
  public final void a(@NonNull Object result) {
    zzbj response = (zzbj) result;

    // As for zzab results, a token response with type fixed to "Bearer" is built, here from the
    // zzbj fields.
    zzao tokenResponse =
        new zzao(
            response.zzao(),
            response.getIdToken(),
            response.zzap(),
            "Bearer");
    // Raw user info, provider ID and extra data are null; this instance is handed on as well.
    b.a(
        tokenResponse,
        null,
        null,
        response.isNewUser(),
        null,
        a,
        this);
  }

  @Override
  public final void a(@Nullable String status) {
    Status result = com.google.firebase.auth.internal.s.a(status);
    a.a(result);
  }
}
