package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzaa;
import com.google.android.gms.internal.firebase_auth.zzao;
import com.google.firebase.auth.EmailAuthCredential;

final class cm implements ci {
  private final a_2 c;
  private final EmailAuthCredential a;
  private final be b;

  cm(
      a_2 authImpl,
      EmailAuthCredential credential,
      be callback) {
    this.c = authImpl;
    this.a = credential;
    this.b = callback;
  }

  @Override
  public final void a(@NonNull Object result) {
    // The zzav value from this response is paired with the stored credential for the follow-up
    // zzaa request.
    zzao response = (zzao) result;
    zzaa request = new zzaa(a,
        response.zzav());
    // The same be callback receives the outcome of the second request.
    c.a(request, b);
  }

  @Override
  public final void a(@Nullable String status) {
    // Error strings become a Status through s before reaching be.
    Status result = com.google.firebase.auth.internal.s.a(status);
    b.a(result);
  }
}
