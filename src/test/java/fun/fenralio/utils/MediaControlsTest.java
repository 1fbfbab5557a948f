/*
 * Robolectric tests of how MyPlayerService responds to outside events while an episode plays:
 * media keys, the notification's first action, a headset unplug broadcast, phone call states and
 * audio focus changes. setUp grants READ_PHONE_STATE, and tearDown ends the activity. Each step is
 * checked on service.player.isPlaying, with short idles where the response goes through a
 * broadcast or a listener. After a call or a focus loss ends, playback must resume, and the wifi
 * hold and foreground state must be kept.
 */
package fun.fenralio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import fun.fenralio.gtm.GestionActivity;
import fun.fenralio.gtm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.Host;
import support.Lecture;

@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest {

    GestionActivity activity;

    @Before
    public void setUp() throws Exception {
        Lecture.fresh(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        Lecture.end(activity);
    }

    @Test
    public void mediaKeysNotificationHeadsetAndCallsDrivePlayback() throws Exception {
        activity = Host.launch(new Intent()).get();
        Host.waitFor(() -> Lecture.service(activity) != null);
        // A pause key is pressed before anything plays, and the steps after it must still start
        // playback normally.
        Lecture.press(Lecture.service(activity), KeyEvent.KEYCODE_MEDIA_PAUSE);
        Lecture.tap(activity, "Santé au quotidien");
        Lecture.tap(activity, "Bien dormir en hiver");
        // Waits past one second of playback so the key presses below act on a running player.
        Host.waitFor(() -> Lecture.service(activity) != null && Lecture.service(activity).player.player != null
                && Lecture.service(activity).player.player.getCurrentPosition() > 1000);
        MyPlayerService service = Lecture.service(activity);

        Lecture.press(service, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(service.isPlaying());
        assertFalse(service.player.isPlaying);
        Lecture.press(service, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service.player.isPlaying);

        // Stop must leave the player stopped, and it is checked again after 500 ms so that a
        // delayed restart would show.
        Lecture.press(service, KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(service.player.isPlaying);
        Lecture.idle(500);
        assertFalse(service.player.isPlaying);
        Lecture.press(service, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service.player.isPlaying);

        Notification n = Lecture.notification(1);
        n.actions[0].actionIntent.send();
        Lecture.idle(300);
        assertFalse(service.player.isPlaying);
        Lecture.press(service, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service.player.isPlaying);

        // Headset plug with state 0 is an unplug; playback must pause and resumePosition must read
        // 0.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Lecture.idle(300);
        assertFalse(service.player.isPlaying);
        assertEquals(0, service.player.resumePosition);
        Lecture.press(service, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(service.player.isPlaying);

        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Lecture.idle(300);
        assertFalse(service.player.isPlaying);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Lecture.idle(300);
        assertTrue(service.player.isPlaying);
        // Both the wifi hold and the foreground service must survive the pause and resume caused
        // by the call.
        assertTrue(Lecture.wifi(service));
        assertFalse(shadowOf(service).isForegroundStopped());

        AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // Takes the listener from the last audio focus request, which is the one registered by the
        // playing service.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.player.isPlaying);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        Lecture.idle(300);
        assertTrue(service.player.isPlaying);
        assertTrue(Lecture.wifi(service));
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aCallResumesOnlyWhatItPaused() throws Exception {
        activity = Host.launch(new Intent()).get();
        Lecture.tap(activity, "Santé au quotidien");
        Lecture.tap(activity, "Bien dormir en hiver");
        Host.waitFor(() -> Lecture.service(activity) != null && Lecture.service(activity).isPlaying());
        Lecture.shown(activity, R.id.iv_play_pause).performClick();
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Ringing and idle are set back to back with no idle in between, and the state is checked
        // once, 300 ms later.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Lecture.idle(300);
        assertFalse(Lecture.service(activity).player.isPlaying);
    }
}
