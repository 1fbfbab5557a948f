// Stand-in for the AppLovin mediation adapter of Google Mobile Ads (not served here): the
// builder of its request extras.
package com.applovin.mediation;

import android.os.Bundle;

/**
 * The extras AppLovin reads from a request.
 */
public class AppLovinExtras {

    public static class Builder {
        private boolean muteAudio;

        public Builder setMuteAudio(boolean muteAudio) {
            this.muteAudio = muteAudio;
            return this;
        }

        public Bundle build() {
            Bundle extras = new Bundle();
            extras.putBoolean("mute_audio", muteAudio);
            return extras;
        }
    }
}
