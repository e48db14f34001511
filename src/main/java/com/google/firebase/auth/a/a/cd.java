package com.google.firebase.auth.a.a;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.PhoneAuthProvider;

/** Passes the stored status, converted by bh, to the callbacks. */
final class cd implements cf {
    private final Status a;

    cd(bz authImpl, Status status) {
        this.a = status;
    }

    @Override
    public final void a(PhoneAuthProvider.a_2 callbacks, Object... args) {
        // The status is converted by bh on every run; any args given are not passed on.
        callbacks.a(bh.a(a));
    }
}
