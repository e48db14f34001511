/*
 * Int constants for the callOn element of RefCall.
 */
package pl.torvavik.base.common.annotations;

public @interface CallOn {
    int STATIC_FIELD = 0x01;
    int STATIC_METHOD = 0x02;
    int FIELD = 10;
    int METHOD = 20;
}
