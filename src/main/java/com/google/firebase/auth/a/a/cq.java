package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.internal.firebase_auth.zzah;
import com.google.android.gms.internal.firebase_auth.zzaj;
import com.google.android.gms.internal.firebase_auth.zzao;
import com.google.android.gms.internal.firebase_auth.zzaq;
import com.google.android.gms.internal.firebase_auth.zzas;
import com.google.firebase.auth.zzd;

import java.util.List;

final class cq implements ci {
  private final ch_2 a;
  private final String b;
  private final String c;
  private final Boolean d;
  private final zzd e;
  private final be f;
  private final zzao g;

  cq(
      a_2 authImpl,
      ch_2 errorCallback,
      String providerId,
      String displayName,
      Boolean newUserFlag,
      zzd additionalInfo,
      be callback,
      zzao tokenResponse) {
    this.a = errorCallback;
    this.b = providerId;
    this.c = displayName;
    this.d = newUserFlag;
    this.e = additionalInfo;
    this.f = callback;
    this.g = tokenResponse;
  }

  @Override
  public final void a(@NonNull Object result) {
    zzah response = (zzah) result;
    List<zzaj> users = response.zzar();
    if (users == null || users.isEmpty()) {
      a.a("No users.");
      return;
    }
    zzaj user = users.get(0);
    zzas info = user.zzat();
    // Provider entries come from the first user; a missing info object counts as having no
    // entries.
    List<zzaq> oldInfos = info != null ? info.zzas() : null;
    if (oldInfos != null && !oldInfos.isEmpty()) {
      // With a provider ID, only the first matching entry gets the display name; without one, the
      // first entry does.
      if (!TextUtils.isEmpty(b)) {
        for (int i = 0; i < oldInfos.size(); i++) {
          // Every entry checked must have a non-null provider ID.
          if (oldInfos.get(i).getProviderId().equals(b)) {
            oldInfos.get(i).zzt(c);
            break;
          }
        }
      } else {
        oldInfos.get(0).zzt(c);
      }
    }
    // An explicit flag from the caller overrides the timestamp check.
    if (d != null) {
      user.zzd(d.booleanValue());
    } else {
      // Treated as new when the last sign-in is within a second of creation.
      long creationTimestamp = user.getCreationTimestamp();
      long lastSignInTimestamp = user.getLastSignInTimestamp();
      // E.g. created at 5000 ms and last signed in at 5800 gives 800, so new; 6000 gives 1000, not
      // new.
      user.zzd(lastSignInTimestamp - creationTimestamp < 1000);
    }
    user.zzb(e);
    f.a(g, user);
  }

  @Override
  public final void a(@Nullable String status) {
    a.a(status);
  }
}
