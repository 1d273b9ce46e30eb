// A plain stand-in for the ads SDK, which is not served: an ad view that shows a placeholder and
// whose ad loads a moment after loadAd, on the main thread, as if the network always had one.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class BaseAdView extends TextView {

    private AdListener listener;

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Succeeds on the next main-loop turn. The SDK fetches from the network and can fail.
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded());
    }
}
