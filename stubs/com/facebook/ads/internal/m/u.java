/*
 * Stand-in for the Audience Network SDK's internal link opener, which AdChoicesView calls under
 * this name: it opens the link through a view intent.
 */
package com.facebook.ads.internal.m;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class u {

    /** The placement names the ad the link belongs to; the stand-in only opens the link. */
    public static void a(Context context, Uri uri, String placementId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
