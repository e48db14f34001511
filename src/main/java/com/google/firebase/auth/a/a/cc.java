package com.google.firebase.auth.a.a;

import com.google.firebase.auth.PhoneAuthProvider;

/** Passes the stored string to the callbacks. */
final class cc implements cf {
    private final String a;

    cc(bz authImpl, String verificationId) {
        this.a = verificationId;
    }

    @Override
    public final void a(PhoneAuthProvider.a_2 callbacks, Object... args) {
        // The same stored string is passed on every run, whatever args are given.
        callbacks.a(a);
    }
}
