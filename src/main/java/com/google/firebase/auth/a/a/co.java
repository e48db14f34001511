package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.internal.firebase_auth.zzah;
import com.google.android.gms.internal.firebase_auth.zzaj;
import com.google.android.gms.internal.firebase_auth.zzao;
import com.google.android.gms.internal.firebase_auth.zzaz;

import java.util.List;

final class co implements ci {
  private final a_2 e;
  private final ch_2 a;
  private final be b;
  private final zzao c;
  private final zzaz d;

  co(
      a_2 authImpl,
      ch_2 errorCallback,
      be callback,
      zzao tokenResponse,
      zzaz request) {
    this.e = authImpl;
    this.a = errorCallback;
    this.b = callback;
    this.c = tokenResponse;
    this.d = request;
  }

  @Override
  public final void a(@NonNull Object result) {
    zzah response = (zzah) result;
    List<zzaj> users = response.zzar();
    // A null or empty user list is reported as an error and never reaches a_2.
    if (users == null || users.isEmpty()) {
      a.a("No users");
    } else {
      // Only the first user is used; the same ch_2 is handed on for the next step.
      e.a(b, c, users.get(0), d,
          a);
    }
  }

  @Override
  public final void a(@Nullable String status) {
    // Errors pass through unchanged, without conversion to Status.
    a.a(status);
  }
}
