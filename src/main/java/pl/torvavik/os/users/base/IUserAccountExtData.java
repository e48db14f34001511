package pl.torvavik.os.users.base;

import android.support.annotation.Keep;

/**
 * Extended account user data.
 */
@Keep
public interface IUserAccountExtData extends IUserAccountBaseData {

    /**
     * Get a data type.
     *
     * @param _key data key
     * @param <T>  type to get
     * @return type of given key or <code>null</code> if not found or wrong type.
     */
    @Keep
    <T> T get(String _key);

    /**
     * Set account data.
     *
     * @param _key   key
     * @param _value value.
     * @param <T>    data type
     * @return parser result.
     */
    @Keep
    <T> int set(String _key, T _value);

    /**
     * Applies data from given source.
     *
     * @param source source to which apply data
     */
    @Keep
    void applyFrom(IUserAccountExtData source);
}
