package fun.fenralio.utils;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Permet de connaître l'état téléphonique de l'appareil
 *
 */
public class CallReceiver extends PhoneStateListener {
    /**
     * This must be set before any call state change arrives, because onCallStateChanged calls it
     * without a null check.
     */
    CallListener listener = null;

    /**
     * listener pour les différents états possibles
     */
    public interface CallListener {
        void onCallStarted();

        void onCallEnded();
    }


    /**
     * Définit le listener
     * @param listener : interface fonctionnelle
     */
    public void setListener( CallListener listener ) {
        this.listener = listener;
    }


    /**
     * déclenchée en cas de changement d'état de la téléphonie
     * @param state : l'état de la téléphonie
     * @param phoneNumber : inutilisé
     */
    @Override
    public void onCallStateChanged( int state, String phoneNumber ) {
        Log.i( "MY_DEBUG", "MyReceiverCall.onCallStateChanged.state=" + describeState( state ) );

        // Ringing and off-hook both count as a call in progress, so listeners see onCallStarted
        // when a call rings and again when it is answered. Unknown states are ignored.
        switch ( state ) {
            case TelephonyManager.CALL_STATE_IDLE:
                this.listener.onCallEnded();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                this.listener.onCallStarted();
                break;
        }
    }


    /**
     * décrit l'état téléphonique
     * @param state : l'état téléphonique
     * @return : une phrase représentative de l'état téléphonique
     */
    private String describeState( int state ) {
        if ( TelephonyManager.CALL_STATE_OFFHOOK == state ) {
            return "TelephonyManager.CALL_STATE_OFFHOOK";
        } else if ( TelephonyManager.CALL_STATE_RINGING == state ) {
            return "TelephonyManager.CALL_STATE_RINGING";
        } else if ( TelephonyManager.CALL_STATE_IDLE == state ) {
            return "TelephonyManager.CALL_STATE_IDLE";
        }
        return "event inconnu";
    }
}
