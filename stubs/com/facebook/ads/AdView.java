// Stand-in for the ad service's SDK, which is not rebuilt here: an empty banner view of the
// size's height. It loads nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private final AdSize size;

    /**
     * The placement id is ignored in this stub; the SDK uses it to choose the ads it requests.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.size = size;
    }

    /**
     * Does nothing in this stub, whereas the SDK's loadAd requests a banner over the network and
     * shows it in the view.
     */
    public void loadAd() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(size.height * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}
