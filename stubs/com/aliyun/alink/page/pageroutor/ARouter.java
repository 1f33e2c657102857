// Stand-in for the Alink SDK's page router (com.aliyun.alink.page.pageroutor.ARouter): opens the
// host's page for a URL as an ACTION_VIEW Intent with the URL as data (the page itself is the
// host's, not rebuilt here), carrying the extras given by putExtras for the next navigation.
package com.aliyun.alink.page.pageroutor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class ARouter {
    private static Bundle nextExtras;

    public static ARouter putExtras(Bundle extras) {
        nextExtras = extras;
        return new ARouter();
    }

    public static void navigate(Context context, String url) {
        Intent intent = intentFor(url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void navigateForResult(Activity activity, String url, int requestCode) {
        activity.startActivityForResult(intentFor(url), requestCode);
    }

    private static Intent intentFor(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (nextExtras != null) {
            intent.putExtras(nextExtras);
            nextExtras = null;
        }
        return intent;
    }
}
