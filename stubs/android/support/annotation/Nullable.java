// Stand-in for android.support.annotation.Nullable (support library, not served here).
package android.support.annotation;

public @interface Nullable {
}
