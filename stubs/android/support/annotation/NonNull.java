// Stand-in for android.support.annotation.NonNull (support library; zxing-android-embedded names it).
package android.support.annotation;

public @interface NonNull {
}
