/*
 * Carries an object across Java serialization as a class-name string plus a byte array made by
 * UtilsSerializable.trySerialize, while also keeping the live object in a transient field.
 * serialize must run before getData returns anything. getData hands back the live object while it
 * is still held; after the holder itself is deserialized, the transient field is null and the
 * object is rebuilt from the bytes with the caller's ClassLoader.
 */
package pl.torvavik.base.android.utils.serializable;

import android.support.annotation.Keep;
import android.util.Log;

import java.io.IOException;
import java.io.Serializable;

@Keep
public class SerializableHolder implements Serializable {
    private String mParcelableClass;
    private byte[] mParcelableData;

    private transient Object mParcelableDataTransient;

    @Keep
    public SerializableHolder trySerialize(Object transientData, String clsNameLoader) {
        // The IOException is printed and swallowed; the class name and live object were already
        // set, so getData on this same instance still returns the object.
        try {
            serialize(transientData,clsNameLoader);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Keep
    public SerializableHolder serialize(Object transientData, String clsNameLoader) throws IOException {
        mParcelableClass = clsNameLoader;
        mParcelableDataTransient = transientData;
        // A null object leaves mParcelableData unchanged, while the class name is still recorded.
        if(transientData !=null){
            mParcelableData = UtilsSerializable.trySerialize(transientData);
        }
        return this;
    }

    @Keep
    public <T>T getData(Class<T> forAs,ClassLoader loader) {
        Object out = getData(loader);
        if(out != null && forAs != null && forAs.isAssignableFrom(out.getClass())){
            return (T)out;
        }
        return null;
    }

    @Keep
    public Object getData(ClassLoader loader) {
        Object out = mParcelableDataTransient;
        if(mParcelableDataTransient == null ){
            // The class name only gates decoding here; the byte stream names its own classes,
            // which are resolved through loader. Any failure is logged at debug level and null is
            // returned.
            if(mParcelableClass !=null) {
                try {
                    out = UtilsSerializable.tryReadSerializable(mParcelableData, mParcelableClass, loader);
                } catch (Exception e) {
                    Log.d("DataProxy", "Could convert back to serializable", e);
                }
            }
        }
        return out;
    }

    @Keep
    public static <T>T getFromAs(SerializableHolder holder,Class<T> forAsCls,ClassLoader loader){
        return holder != null ? holder.getData(forAsCls,loader) : null;
    }
}
