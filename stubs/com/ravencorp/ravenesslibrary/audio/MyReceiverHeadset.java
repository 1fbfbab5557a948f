// Stand-in for the maker's own library (not served): written from the app's callers.
package com.ravencorp.ravenesslibrary.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for Intent.ACTION_HEADSET_PLUG: tells its listener when a headset is unplugged
 * (state 0). The sticky broadcast delivered at registration is ignored.
 */
public class MyReceiverHeadset extends BroadcastReceiver {

    public interface HeadsetListener {
        void onUnplugged();
    }

    private HeadsetListener listener;

    public MyReceiverHeadset() {
    }

    public void setListener(HeadsetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || isInitialStickyBroadcast()) {
            return;
        }
        if (intent.getIntExtra("state", -1) == 0 && listener != null) {
            listener.onUnplugged();
        }
    }
}
