/*
 * Marker annotation with one required osName string and no default.
 */
package pl.torvavik.base.common.annotations;

public @interface ApiOs {

    String osName();
}
