/*
 * Wraps an Android Parcelable so it can pass through Java serialization. setData marshals the
 * object into a byte array stored with its class name, and keeps the live object in a transient
 * field. After deserialization that field is null, so getData rebuilds the object from the bytes
 * through the class's static CREATOR and caches it. The typed getters add a class check and return
 * null on a mismatch.
 */
package pl.torvavik.base.android.utils.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.util.Log;

import java.io.Serializable;

import pl.torvavik.base.common.utils.reflections.UtilsReflections;

/**
 * Serializable parcelable bridge
 */
@Keep
public class SerializedParcelable implements Serializable {

    private byte[] mParcelableData;
    private String mParcelableClassName;
    /**
     * Transient, so it is lost on serialization and rebuilt by getData from the two fields above.
     */
    private transient Object _parcelableObject;

    @Keep
    public SerializedParcelable setData(Object parcelableObject, String parcelableClass) {
        mParcelableClassName = parcelableClass;
        // quick access store
        _parcelableObject = parcelableObject;
        // With a null object nothing is marshalled, and mParcelableData is cleared.
        if (parcelableObject != null) {
            Parcelable p = (Parcelable) parcelableObject;
            Parcel parcel = Parcel.obtain();
            p.writeToParcel(parcel, 0);
            mParcelableData = parcel.marshall();
            parcel.recycle();
        } else {
            mParcelableData = null;
        }
        return this;
    }

    @Keep
    public <T> T getData(Class<T> forClass)  {
        Object cachedObject = getData();
        // Accepts the cached object when its class is forClass or a subclass of it.
        if (cachedObject != null && forClass != null && forClass.isAssignableFrom(cachedObject.getClass())) {
            return (T) cachedObject;
        }
        return null;
    }

    @Keep
    public Object getData() {
        // The object is rebuilt only when a class name is set and nothing is cached. If there are
        // no stored bytes, the resulting exception is caught below and the method returns null.
        if (mParcelableClassName != null && _parcelableObject == null) {
            try {
                Class<?> parcelableClass = UtilsReflections.getClassForNameViaStackClassOrClosestLoader(mParcelableClassName, true);
                Parcelable.Creator<?> creator = (Parcelable.Creator<?>) parcelableClass.getField("CREATOR").get(null);
                Parcel p = Parcel.obtain();
                try {
                    p.unmarshall(mParcelableData, 0, mParcelableData.length);
                    // Rewinds so createFromParcel reads from the start of the unmarshalled bytes.
                    p.setDataPosition(0);
                    _parcelableObject = creator.createFromParcel(p);
                } finally {
                    p.recycle();
                }
            } catch (Exception e) {
                // Any failure, such as a missing class, a missing CREATOR or bad bytes, is only
                // logged and leaves the cached object null.
                Log.d("DataProxy", "Could convert back to parcelable", e);
            }
        }
        return _parcelableObject;
    }

    /**
     * Accepts a null wrapper and returns null, just as a type mismatch does.
     */
    @Keep
    public static <T> T getFromAs(SerializedParcelable serializedParcelable, Class<T> forClass, ClassLoader loaderOld) {
        if (serializedParcelable != null) {
            return serializedParcelable.getData(forClass);
        }
        return null;
    }
}
