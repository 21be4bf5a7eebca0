package self.tutorial.english.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives screen on/off while ContentActivity lives. Playback with the screen off is decided by
 * ContentActivity itself (ActivityOwner.isScreenOn), so the screen change needs no action here.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
