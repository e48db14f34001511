package com.google.firebase.auth.a.a;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class ck {

  /**
   * Reads the given system property through reflection; returns null if it cannot be read.
   */
  @Nullable
  public static String a(@NonNull String property) {
    try {
      // Looked up by reflection; a missing class or method, or any thrown exception, yields null.
      Object result = Class.forName("android.os.SystemProperties")
          .getDeclaredMethod("get", String.class)
          .invoke(null, property);
      // A result that is not a String also gives null.
      if (result != null && String.class.isAssignableFrom(result.getClass())) {
        return (String) result;
      }
    } catch (Exception ignored) {
    }
    return null;
  }
}
