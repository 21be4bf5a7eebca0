package self.tutorial.english.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import self.tutorial.english.app.service.MediaService;

/**
 * Stops playback when the headset is unplugged and when a call rings or is answered.
 */
public class PNPReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // The sticky broadcast delivered on registering only reports the current state.
            if (!isInitialStickyBroadcast() && intent.getIntExtra("state", -1) == 0) {
                MediaService.get().stop(true);
            }
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                MediaService.get().stop(true);
            }
        }
    }
}
