package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzab;
import com.google.android.gms.internal.firebase_auth.zzao;

/**
 * Builds a bearer token response from a zzab result and passes it on to a_2.
 */
final class cn implements ci {
  private final a_2 b;
  private final be a;

  cn(
      a_2 authImpl,
      be callback) {
    this.b = authImpl;
    this.a = callback;
  }

  @Override
  public final void a(@NonNull Object result) {
    zzab response = (zzab) result;
    // Rebuilds a token response from the zzab fields, with the token type fixed to "Bearer".
    zzao tokenResponse = new zzao(
        response.zzao(),
        response.getIdToken(),
        response.zzap(),
        "Bearer");
    // Raw user info, provider ID and extra data are not available here, so those slots are null;
    // this instance is passed on too.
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
