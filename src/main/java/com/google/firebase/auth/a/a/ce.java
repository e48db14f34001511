package com.google.firebase.auth.a.a;

import com.google.firebase.auth.PhoneAuthProvider;

/** Runs the given action on the first registered callbacks, if there are any. */
final class ce implements Runnable {
    private final bz b;
    private final cf a;

    ce(bz authImpl, cf callbackAction) {
        this.b = authImpl;
        this.a = callbackAction;
    }

    @Override
    public final void run() {
        // Holding the list's lock stops code that also locks it from emptying the list between the
        // check and get(0).
        synchronized (b.a.i) {
            if (!b.a.i.isEmpty()) {
                // Only the first entry runs the action; an empty list means nothing happens.
                a.a((PhoneAuthProvider.a_2) b.a.i.get(0));
            }
        }
    }
}
