// Stand-in for android.support.v4.content.ContextCompat (support library, not served here).
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int getColor(Context context, int id) {
        // Always calls Context.getColor, unlike the support library's ContextCompat, which reads
        // Resources below API 23.
        return context.getColor(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
