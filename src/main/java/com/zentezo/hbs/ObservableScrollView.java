/*
 * ScrollView that notifies one registered Callbacks object each time its scroll position changes,
 * without passing the offsets.
 */
package com.zentezo.hbs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
    public interface Callbacks {
        void onScrollChanged();
    }

    /**
     * Null until setCallbacks is called; a later call replaces the earlier callbacks.
     */
    private Callbacks mCallbacks;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks != null) {
            mCallbacks.onScrollChanged();
        }
    }
}
