/*
 * Converts objects to and from Java serialization bytes. trySerialize writes an object to a byte
 * array; tryReadSerializable reads one back, resolving each class through a caller-supplied
 * ClassLoader when one is given. The Parcel variant expects a class-name string followed by a byte
 * array. On failure it wraps the error in a RuntimeException, reports it through LoggableException
 * and returns null instead of throwing.
 */
package pl.torvavik.base.android.utils.serializable;

import android.os.Parcel;
import android.support.annotation.Keep;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

import pl.torvavik.base.common.exceptions.LoggableException;
import pl.torvavik.base.common.logging.logger.DLogger;

@Keep
public class UtilsSerializable {
    protected static boolean isStrictDebugEnabled() {
        return DLogger.get().isStrictDebugEnabled();
    }

    @Keep
    public static Serializable tryReadSerializable(Parcel in, ClassLoader loader) {
        // All Parcel reads through this method hold the UtilsSerializable class monitor, so they
        // run one at a time.
        synchronized (UtilsSerializable.class) {
            String cls = in.readString();
            Serializable out = null;
            // A null class-name string means nothing was stored; the byte array is then not read
            // and null is returned.
            if (cls != null) {
                byte[] serialized = in.createByteArray();
                try {
                    out = tryReadSerializable(serialized, cls, loader);
                } catch (IOException ioe) {
                    RuntimeException e = new RuntimeException(
                            "Parcelable encountered " +
                                    "IOException reading a Serializable object (name = "
                                    + cls +
                                    ")",
                            ioe
                    );
                    // The flag passed to error is the negation of DLogger's strict-debug setting.
                    new LoggableException(e).error(!isStrictDebugEnabled());
                } catch (ClassNotFoundException cnfe) {
                    RuntimeException e = new RuntimeException(
                            "Parcelable encountered " +
                                    "ClassNotFoundException reading a Serializable object (name = "
                                    + cls +
                                    ")",
                            cnfe
                    );
                    new LoggableException(e).error(!isStrictDebugEnabled());
                }
            }
            return out;
        }
    }

    @Keep
    public static Serializable tryReadSerializable(byte[] serialized, String cls, ClassLoader loader) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bais = new ByteArrayInputStream(serialized);
        ObjectInputStream ois = new ObjectInputStream(bais) {
            @Keep
            @Override
            protected Class<?> resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException {
                Class<?> klass = null;
                // Class.forName with false loads the class without running its static
                // initializers; it either returns a class or throws, so super.resolveClass is
                // reached only when loader is null.
                if (loader != null) {
                    klass = Class.forName(osc.getName(), false, loader);
                }
                if (klass == null) {
                    klass = super.resolveClass(osc);
                }
                return klass;
            }
        };
        return (Serializable) ois.readObject();
    }


    @Keep
    public static Serializable tryReadSerializable(final Parcel data) {
        return tryReadSerializable(data,null);
    }

    @Keep
    public static byte[] trySerialize(Object s) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bos);
        os.writeObject(s);
        // Closing flushes the stream's buffered data into bos; taking the bytes before that could
        // lose the end of the object.
        os.close();
        return bos.toByteArray();
    }
}
