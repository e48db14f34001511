/*
 * Stand-in for the AdMob SDK's ad overlay parcel
 * (com.google.android.gms.ads.internal.overlay.AdOverlayInfoParcel), which no registry here
 * serves. The project only recognises it by class among an intent's parcelables; it carries no
 * data of its own.
 */
package com.google.android.gms.ads.internal.overlay;

import android.os.Parcel;
import android.os.Parcelable;

public class AdOverlayInfoParcel implements Parcelable {

    public static final Creator<AdOverlayInfoParcel> CREATOR = new Creator<AdOverlayInfoParcel>() {
        @Override
        public AdOverlayInfoParcel createFromParcel(Parcel source) {
            return new AdOverlayInfoParcel();
        }

        @Override
        public AdOverlayInfoParcel[] newArray(int size) {
            return new AdOverlayInfoParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
