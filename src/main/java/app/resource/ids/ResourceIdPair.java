/*
 * Holds two fixed integer resource IDs as compile-time constants.
 */
package app.resource.ids;

public final class ResourceIdPair {
    public static final int firstResourceId = 2131427330;
    public static final int secondResourceId = 2131427348;
}
