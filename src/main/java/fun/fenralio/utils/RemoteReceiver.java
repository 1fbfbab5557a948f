/*
 * Starts MyPlayerService when a media play/pause key goes down; other keys, key-up events and
 * intents without a key event are ignored.
 */
package fun.fenralio.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class RemoteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (keyEvent == null) {
				return;
			} else if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				int keycode = keyEvent.getKeyCode();
				switch (keycode) {
					case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

						// Only starts the service; the key event itself is not passed on to it.
						context.startService(new Intent(context, MyPlayerService.class));

						break;
				}
			}
		}
    }
}
