package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzag;
import com.google.android.gms.internal.firebase_auth.zzao;

/**
 * Sends a zzag request built from the token response and hands the result to dc.
 */
final class db implements ci {
    final a_2 c;
    final String a;
    final be b;

    db(a_2 authImpl, String token, be callback) {
        this.c = authImpl;
        this.a = token;
        this.b = callback;
    }

    @Override
    public final void a(@NonNull Object result) {
        zzao response = (zzao) result;
        // The follow-up zzag request is built from the zzav value of the token response.
        zzag request = new zzag(response.zzav());
        a_2 authImpl = this.c;
        ci signInCallback =
                new dc(this, this, response);
        authImpl.a.a(request, signInCallback);
    }

    @Override
    public final void a(@Nullable String status) {
        Status result = com.google.firebase.auth.internal.s.a(status);
        // Error strings become a Status before reaching be.
        b.a(result);
    }
}
