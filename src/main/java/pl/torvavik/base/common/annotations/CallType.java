/*
 * Int constants 1 to 4 for the callType element of RefCall.
 */
package pl.torvavik.base.common.annotations;

public @interface CallType {
     int GET = 1;
     int SET = 2;
     int INVOKE = 3;
     int INSTANTIATE = 4;
}
