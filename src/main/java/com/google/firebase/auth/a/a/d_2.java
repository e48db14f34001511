package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzao;
import com.google.android.gms.internal.firebase_auth.zzaz;
import com.google.firebase.auth.UserProfileChangeRequest;

final class d_2 implements ci {
  private final a_2 c;
  private final UserProfileChangeRequest a;
  private final be b;

  d_2(
      a_2 authImpl,
      UserProfileChangeRequest request,
      be callback) {
    this.c = authImpl;
    this.a = request;
    this.b = callback;
  }

  @Override
  public final void a(@NonNull Object result) {
    zzao response = (zzao) result;
    zzaz updateRequest = new zzaz();
    updateRequest.zzv(response.zzav());
    // A field is sent when flagged or when a value is present; a flag with a null value sends
    // null.
    if (a.d() || a.a() != null) {
      updateRequest.zzy(a.a());
    }
    // The same rule applies to the second field.
    if (a.e() || a.c() != null) {
      updateRequest.zzz(a.b());
    }
    // The same be and this instance are handed to a_2 for the follow-up call.
    c.a(b, response, updateRequest, this);
  }

  @Override
  public final void a(@Nullable String status) {
    Status result = com.google.firebase.auth.internal.s.a(status);
    b.a(result);
  }
}
