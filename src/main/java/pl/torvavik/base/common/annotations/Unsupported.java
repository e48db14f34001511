/*
 * Marker whose required int from has no default value.
 */
package pl.torvavik.base.common.annotations;

public @interface Unsupported {
    int from();
}
