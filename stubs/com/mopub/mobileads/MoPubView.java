// Stand-in for the MoPub ads SDK's banner view: the MoPub ad service can't be had here,
// so this plain view shows nothing and every load answers as a server with no ad would.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }

    private BannerAdListener bannerAdListener;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // no ad server to ask, so the ad unit id goes nowhere
    public void setAdUnitId(String adUnitId) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    // no ad server: the answer comes on the UI thread, after the caller has set its listener
    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (bannerAdListener != null) {
                    bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    /**
     * Here destroy only drops the listener, while the SDK's destroy also releases the banner.
     */
    public void destroy() {
        bannerAdListener = null;
    }
}
