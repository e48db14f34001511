package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzao;
import com.google.android.gms.internal.firebase_auth.zzaz;

final class cx implements ci {
  private final a_2 d;
  private final String a;
  private final String b;
  private final be c;

  cx(
      a_2 authImpl,
      String email,
      String password,
      be callback) {
    this.d = authImpl;
    this.a = email;
    this.b = password;
    this.c = callback;
  }

  @Override
  public final void a(@NonNull Object result) {
    zzao response = (zzao) result;
    zzaz request = new zzaz();
    // The update carries the zzav value from the token response plus the stored email and
    // password.
    request.zzv(response.zzav()).zzw(a)
        .zzx(b);
    // The same be and this instance are handed to a_2 for the follow-up call.
    d.a(c, response, request, this);
  }

  @Override
  public final void a(@Nullable String status) {
    Status result = com.google.firebase.auth.internal.s.a(status);
    c.a(result);
  }
}
