/*
 * Strategy that converts a Gender constant into an instance of a requested class.
 */
package pl.torvavik.base.common.daos.gender;

public interface GenderConversionDelegate {
    <T> T to(Class<T> clazz, Gender self);
}
