/*
 * Stand-in for the Audience Network SDK's NativeAd. Ad services are not rebuilt here: loadAd
 * serves one test ad, with its own short texts and plain placeholder images, when a test device
 * was added to AdSettings, and reports no fill otherwise. Clicks on the registered views reach
 * onAdClicked. b(), a() and q() are what AdChoicesView calls under those names.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    /** A placeholder image: its size in dp and one solid colour. */
    public static class Image {
        private final int width;
        private final int height;
        private final int color;

        Image(int width, int height, int color) {
            this.width = width;
            this.height = height;
            this.color = color;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** The AdChoices settings served with an ad. */
    public static class AdChoicesSettings {
        /** Whether the AdChoices label shows. */
        public boolean h() {
            return true;
        }
    }

    private final String placementId;
    private final List<View> registeredViews = new ArrayList<>();
    private AdListener listener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread, as the SDK's callbacks come. */
    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = AdSettings.isTestMode();
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded(NativeAd.this);
                } else {
                    listener.onError(NativeAd.this, new AdError(1001, "No fill"));
                }
            }
        });
    }

    public String getAdTitle() {
        return "Test ad";
    }

    public String getAdSocialContext() {
        return "Served by the ad stand-in";
    }

    public String getAdBody() {
        return "A test ad in place of a served one.";
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public Image getAdIcon() {
        return new Image(50, 50, 0xFFFFB300);
    }

    public String getAdChoicesText() {
        return "AdChoices";
    }

    public Image getAdChoicesIcon() {
        return new Image(16, 16, 0xFF455A64);
    }

    public String getAdChoicesLinkUrl() {
        return "https://example.com/adchoices";
    }

    /** Whether the ad came with AdChoices settings of its own: a served ad does. */
    public boolean b() {
        return loaded;
    }

    public AdChoicesSettings a() {
        return new AdChoicesSettings();
    }

    /** The placement the ad was asked for, handed on with the AdChoices link. */
    public String q() {
        return placementId;
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
        if (image != null) {
            view.setImageDrawable(new ColorDrawable(image.color));
        }
    }

    public void registerViewForInteraction(View container, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
            registeredViews.add(view);
        }
    }

    public void unregisterView() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }
}
