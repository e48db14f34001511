package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzao;
import com.google.android.gms.internal.firebase_auth.zzbh;

final class cz implements ci {
  private final cy b;
  private final ci a;

  cz(
      cy parent,
      ci callback) {
    this.b = parent;
    this.a = callback;
  }

  @Override
  public final void a(@NonNull Object result) {
    zzbh response = (zzbh) result;
    // When zzbd() is true the result is reported as failure with status code 17012, and no token
    // is built.
    if (response.zzbd()) {
      Status status = new Status(17012);
      b.a.a(status);
    } else {
      zzao tokenResponse =
          new zzao(
              response.zzao(),
              response.getIdToken(),
              response.zzap(),
              "Bearer");
      // Unlike the other token handlers, raw user info, provider ID and zzau are passed through.
      b.b.a(
          tokenResponse,
          response.getRawUserInfo(),
          response.getProviderId(),
          response.isNewUser(),
          response.zzau(),
          b.a,
          a);
    }
  }

  @Override
  public final void a(@Nullable String status) {
    // Errors go to the given callback unconverted.
    a.a(status);
  }
}
