package pl.torvavik.os.settings;

import android.support.annotation.Keep;

@Keep
public interface IImport<I, M> {
    /**
     * Equals the simple name of this interface.
     */
    @Keep
    String DESCRIPTOR = "IImport";

    @Keep
    M getMetaData();
    @Keep
    I getImportData();
    @Keep
    String getName();
}
