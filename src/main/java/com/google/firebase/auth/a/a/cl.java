package com.google.firebase.auth.a.a;

import com.google.android.gms.internal.firebase_auth.zzgt;

/**
 * Supplies a zzgt instance.
 */
public interface cl<T extends zzgt> {
  /**
   * Implementations pick the concrete zzgt subtype through T.
   */
  T zzan();
}
