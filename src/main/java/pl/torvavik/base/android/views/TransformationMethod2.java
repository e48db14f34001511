/*
 * Adds a switch that allows or forbids length-changing transformations.
 */
package pl.torvavik.base.android.views;

public interface TransformationMethod2 extends TransformationMethod {
    void setLengthChangesAllowed(boolean allowLengthChanges);
}
