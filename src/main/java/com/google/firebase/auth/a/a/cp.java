package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.common.util.Base64Utils;
import com.google.android.gms.internal.firebase_auth.zzaj;
import com.google.android.gms.internal.firebase_auth.zzao;
import com.google.android.gms.internal.firebase_auth.zzaq;
import com.google.android.gms.internal.firebase_auth.zzaz;
import com.google.android.gms.internal.firebase_auth.zzba;

import java.util.ArrayList;
import java.util.List;

final class cp implements ci {
  private final a_2 f;
  private final zzaz a;
  private final zzaj b;
  private final be c;
  private final zzao d;
  private final ch_2 e;

  cp(
      a_2 authImpl,
      zzaz request,
      zzaj userInfo,
      be callback,
      zzao tokenResponse,
      ch_2 errorCallback) {
    this.f = authImpl;
    this.a = request;
    this.b = userInfo;
    this.c = callback;
    this.d = tokenResponse;
    this.e = errorCallback;
  }

  @Override
  public final void a(@NonNull Object result) {
    zzba response = (zzba) result;
    // A field named for deletion is cleared; otherwise it is set only when the request has a
    // value, so null leaves it unchanged.
    if (a.zzu("EMAIL")) {
      b.zzl(null);
    } else if (a.getEmail() != null) {
      b.zzl(a.getEmail());
    }
    if (a.zzu("DISPLAY_NAME")) {
      b.zzm(null);
    } else if (a.getDisplayName() != null) {
      b.zzm(a.getDisplayName());
    }
    if (a.zzu("PHOTO_URL")) {
      b.zzn(null);
    } else if (a.zzs() != null) {
      b.zzn(a.zzs());
    }
    if (!TextUtils.isEmpty(a.getPassword())) {
      // Only a fixed encoded marker is stored to show a password exists; the request's password is
      // never copied.
      b.zzo(Base64Utils.encode("redacted".getBytes()));
    }
    List<zzaq> providerResponses = response.zzas();
    // A missing provider list becomes empty, so zzb always gets a list.
    if (providerResponses == null) {
      providerResponses = new ArrayList<>();
    }
    b.zzb(providerResponses);
    // The user info is updated in place before the callback receives it.
    c.a(f.a(d, response), b);
  }

  @Override
  public final void a(@Nullable String status) {
    e.a(status);
  }
}
