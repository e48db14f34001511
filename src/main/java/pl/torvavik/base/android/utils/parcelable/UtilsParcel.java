package pl.torvavik.base.android.utils.parcelable;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Utils parcel
 */
public class UtilsParcel   {

    /**
     * convert object to parcel
     * Remember to recycle() it.
     *
     * @param object object to create parcel from
     * @return parcel
     */
    private Parcel createParcelFromObject(Object object) {
        // The value is written with its type tag, so only readValue can read it back. The position
        // is rewound so reading starts at the first byte.
        Parcel p = Parcel.obtain();
        p.writeValue(object);
        p.setDataPosition(0);
        return p;
    }


    /**
     * Convert Parcel to bytes, optionally recycle it
     *
     * @param parcel parcel to obtain bytes from
     * @return bytes from parcel
     */
    private byte[] getBytesFromParcel(Parcel parcel, boolean recycle) {
        // marshall copies the data, so recycling afterwards does not affect the returned array.
        byte[] b = parcel.marshall();
        if (recycle)
            parcel.recycle();
        return b;
    }



    /**
     * get parcel from bytes
     * Remember to recycle() it.
     *
     * @param bytes bytes to be converted
     * @return parcel parcel
     */
    private Parcel getParcelFromBytes(byte[] bytes) {
        Parcel p = Parcel.obtain();
        // The position is rewound after unmarshall, which leaves it at the end of the data.
        p.unmarshall(bytes, 0, bytes.length);
        p.setDataPosition(0);
        return p;
    }
    /**
     * get bundle from bytes
     *
     * @param bytes bytes
     * @return bundle bundle
     */
    private Bundle getBundleFrombytesViaParcel(byte[] bytes) {
        Parcel p = getParcelFromBytes(bytes);
        Bundle out = p.readBundle();
        out.putAll(out);
        p.recycle();
        return out;
    }

    private static Parcel copyAdsOverlayParcel(
            Parcel data) {
        Parcel p = Parcel.obtain();
        if (data != null) {
            // The whole data is copied and the source's read position is kept, so reading
            // continues from the same point in the copy.
            p.appendFrom(data, 0, data.dataSize());
            p.setDataPosition(data.dataPosition());
        }
        return p;
    }


}
