/*
 * Exposes one integer resource id as a constant, assigned in a static initializer.
 */
package app.res;

public abstract class ResourceIds {
    public static final int resId;

    static {
        resId = 2130969574;
    }
}
