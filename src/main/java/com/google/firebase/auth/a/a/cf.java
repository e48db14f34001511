package com.google.firebase.auth.a.a;

import com.google.firebase.auth.PhoneAuthProvider;

/**
 * One deferred action on callbacks; ce runs it with no args.
 */
interface cf {
    /** Runs this action on the given callbacks with the given args. */
    void a(PhoneAuthProvider.a_2 listener, Object... args);
}
