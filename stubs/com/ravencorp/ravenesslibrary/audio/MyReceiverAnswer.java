// Stand-in for the maker's own library (not served): written from the app's callers.
package com.ravencorp.ravenesslibrary.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for Intent.ACTION_ANSWER: tells its listener that a call is being answered.
 */
public class MyReceiverAnswer extends BroadcastReceiver {

    public interface Listener {
        void onAnswer();
    }

    private Listener listener;

    public MyReceiverAnswer() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_ANSWER.equals(intent.getAction()) && listener != null) {
            listener.onAnswer();
        }
    }
}
