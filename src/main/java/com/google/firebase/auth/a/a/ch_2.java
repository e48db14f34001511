package com.google.firebase.auth.a.a;

import android.support.annotation.Nullable;

public interface ch_2 {
    /**
     * Receives an error string, which may be null.
     */
    void a(@Nullable String s);
}
