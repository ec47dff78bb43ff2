package com.facebook.ads;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.internal.m.u;

/**
 *  Renders an AdChoices label that opens the ad's AdChoices link when touched while expanded.
 */
public class AdChoicesView extends RelativeLayout {

    /**
     * expanded is true while the label is expanded, or from the start when no icon is shown; touches then
     * open the link.
     */
    private final Context context;
    private String adChoicesText;
    private boolean expanded = false;
    private TextView label;

    private final NativeAd nativeAd;
    private final DisplayMetrics displayMetrics;

    /**
     *  @param context This is used to create views and access resources.
     *  @param info The AdChoices info of the ad.
     *  @param expandable Allow to click and expand on AdChoice
     */
    public AdChoicesView(final Context context, final NativeAd info, final boolean expandable) {
        super(context);

        this.context = context;
        this.nativeAd = info;
        this.displayMetrics = this.context.getResources().getDisplayMetrics();

        // The view is hidden and returns early, leaving label and adChoicesText null and installing no touch
        // listener.
        if (this.nativeAd.b() && !this.nativeAd.a().h()) {
            setVisibility(GONE);
            return;
        }

        this.adChoicesText = this.nativeAd.getAdChoicesText();
        // A null or empty label falls back to "AdChoices".
        if (TextUtils.isEmpty(this.adChoicesText)) {
            this.adChoicesText = "AdChoices";
        }

        final NativeAd.Image icon = this.nativeAd.getAdChoicesIcon();

        final RelativeLayout.LayoutParams adChoicesLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean handled = false;
                // Only ACTION_DOWN is consumed; every other action returns false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A touch first expands the label; a touch while expanded opens the AdChoices link,
                        // if it is not empty.
                        if (AdChoicesView.this.expanded) {
                            if (!TextUtils.isEmpty(info.getAdChoicesLinkUrl())) {
                                u.a(context, Uri.parse(info.getAdChoicesLinkUrl()), info.q());
                            }
                        } else {
                            AdChoicesView.this.expandLabel();
                        }
                        handled = true;
                        break;
                    default:

                }
                return handled;
            }
        });

        label = new TextView(context);
        addView(label);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // With an icon the view starts collapsed at icon size plus padding; for a width of 16 at
        // density 2 the width is round(20 × 2) = 40 px, and the text width 0 hides the label.
        if (expandable && icon != null) {
            ImageView adIcon = addIcon(icon);
            textLayoutParams.addRule(ALIGN_PARENT_RIGHT, adIcon.getId());
            textLayoutParams.width = 0;
            adChoicesLayoutParams.width = Math.round(
                    (icon.getWidth() + 4) * displayMetrics.density);
            adChoicesLayoutParams.height = Math.round(
                    (icon.getHeight() + 2) * displayMetrics.density);
        } else {
            // Without an icon the label shows at full width from the start, so the first touch
            // opens the link.
            expanded = true;
        }
        setLayoutParams(adChoicesLayoutParams);
        textLayoutParams.addRule(CENTER_VERTICAL, TRUE);
        label.setLayoutParams(textLayoutParams);
        label.setSingleLine();
        label.setText(adChoicesText);
        label.setTextSize(10);
        label.setTextColor(-4341303);
    }

    private ImageView addIcon(final NativeAd.Image icon) {
        ImageView adIcon = new ImageView(context);
        addView(adIcon);
        RelativeLayout.LayoutParams adIconLayoutParams = new RelativeLayout.LayoutParams(
                Math.round(icon.getWidth() * displayMetrics.density),
                Math.round(icon.getHeight() * displayMetrics.density));
        adIconLayoutParams.addRule(ALIGN_PARENT_LEFT);
        adIconLayoutParams.addRule(CENTER_VERTICAL, TRUE);
        // Margins are given in dp and converted to pixels: 4 dp on the left, 2 dp on the other
        // sides.
        adIconLayoutParams.setMargins(Math.round(4 * displayMetrics.density),
                Math.round(2 * displayMetrics.density),
                Math.round(2 * displayMetrics.density),
                Math.round(2 * displayMetrics.density));
        adIcon.setLayoutParams(adIconLayoutParams);

        NativeAd.downloadAndDisplayImage(icon, adIcon);

        return adIcon;
    }

    /**
     *  Expands the view to show the label, then collapses it again after 3 seconds.
     */
    private void expandLabel() {
        // Expands the view by the label's measured width plus 4 dp, then collapses after 3 s
        // unless expanded was cleared.
        Paint textPaint = new Paint();
        textPaint.setTextSize(label.getTextSize());
        // Measured with the TextView's pixel text size; text 60 px wide at density 2 gives
        // round(60 + 8) = 68 px added.
        int textWidth = Math.round(
                textPaint.measureText(adChoicesText) + 4 * displayMetrics.density);
        final int startWidth = getWidth();
        final int endWidth = startWidth + textWidth;
        // Set before the animation starts, so a touch during expansion opens the link instead of
        // expanding again.
        expanded = true;
        Animation expand = new Animation() {
            @Override
            protected void applyTransformation(
                    float interpolatedTime,
                    Transformation transformation) {
                // The text view gets only the width added beyond startWidth, so the label grows
                // from 0 to textWidth.
                int newWidth = (int) (startWidth +
                        (endWidth - startWidth) * interpolatedTime);
                AdChoicesView.this.getLayoutParams().width = newWidth;
                AdChoicesView.this.requestLayout();
                AdChoicesView.this.label.getLayoutParams().width = newWidth - startWidth;
                AdChoicesView.this.label.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        expand.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Bound to the looper of the calling thread, which is the one delivering the
                // touch.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before collapsing, so a touch during or after the collapse
                        // expands again.
                        if (AdChoicesView.this.expanded) {
                            AdChoicesView.this.expanded = false;
                            Animation collapse = new Animation() {
                                @Override
                                protected void applyTransformation(
                                        float interpolatedTime,
                                        Transformation transformation) {
                                    int newWidth = (int) (endWidth +
                                            (startWidth - endWidth) * interpolatedTime);
                                    AdChoicesView.this.getLayoutParams().width = newWidth;
                                    AdChoicesView.this.requestLayout();
                                    AdChoicesView.this.label.getLayoutParams().width = newWidth - startWidth;
                                    AdChoicesView.this.label.requestLayout();
                                }

                                @Override
                                public boolean willChangeBounds() {
                                    return true;
                                }
                            };
                            collapse.setDuration(300);
                            collapse.setFillAfter(true);
                            AdChoicesView.this.startAnimation(collapse);
                        }
                    }
                }, 3000);
            }
        });
        expand.setDuration(300);
        expand.setFillAfter(true);
        startAnimation(expand);
    }
}
