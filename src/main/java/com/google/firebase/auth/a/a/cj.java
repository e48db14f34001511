package com.google.firebase.auth.a.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.AndroidUtilsLight;
import com.google.android.gms.common.util.Hex;

/**
 * Signature information container for an Android package.
 */
public final class cj {
  private final String a;
  private final String b;

  /**
   * Constructor that uses the package name of the given context.
   */
  public cj(Context context) {
    // Uses the running app's own package name.
    this(context, context.getPackageName());
  }
  
  /**
   * Constructor that takes in a context and a package name
   */
  private cj(
      @NonNull Context context, 
      @NonNull String packageName) {
    Preconditions.checkNotNull(context);
    // A null or empty package name fails here, before any certificate lookup.
    this.a = Preconditions.checkNotEmpty(packageName);
    byte[] hashBytes = null;
    try {
      // A null result is logged below as needing a single certificate.
      hashBytes = AndroidUtilsLight.getPackageCertificateHashBytes(context, packageName);
    } catch (PackageManager.NameNotFoundException e) {
      String logName = "FBA-PackageInfo";
      StringBuilder messageBuilder = new StringBuilder("no pkg: ");
         
          messageBuilder.append(packageName);
  
      String message = messageBuilder.toString();
      Log.e(logName, message);
      // An unknown package leaves the hash null and returns early; the name is still set.
      b = null;
      return;
    }
    if (hashBytes == null) {
      b = null;
      String logName = "FBA-PackageInfo";
      StringBuilder messageBuilder = new StringBuilder("single cert required: ");
        
          messageBuilder.append(packageName);
 
      String message = messageBuilder.toString();
      Log.e(logName, message);
    } else {
      // Uppercase hex with no separators, e.g. bytes 0x0A 0xFF give "0AFF".
      b = Hex.bytesToStringUppercase(hashBytes, false);
    }
  }

  /**
   * Returns name of the package.
   */
  public final String a() {
    return a;
  }

  /**
   * Returns signature certificate hash of the package if was able to be retrieved,
   * otherwise null.
   */
  @Nullable
  public final String b() {
    return b;
  }
}
