/*
 * Object handed to a WebView so page scripts can ask the app to speak a word.
 */
package self.tutorial.english.app.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.webkit.JavascriptInterface;

import self.tutorial.english.app.interfaces.ISpeakerCallback;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.service.AudioService;

public class JavaScriptInterface {
    Context mContext;

    public JavaScriptInterface(Context c) {
        mContext = c;
    }

    private TextToSpeech mTTS;

    @JavascriptInterface
    public void sayText(String word) {
        // The word goes to AudioService's playForceSimple, and the callback ignores the
        // end-of-speaking notice, so the script gets no signal when playback ends.
        AudioService.get().playForceSimple(word, new ISpeakerCallback() {
            @Override
            public void endOfSpeakingItem(Primitive primitive) {

            }
        });
    }

}
