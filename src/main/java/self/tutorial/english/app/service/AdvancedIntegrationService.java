package self.tutorial.english.app.service;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import self.tutorial.english.ActivityOwner;
import self.tutorial.english.RecognizerActivity;
import self.tutorial.english.app.materialdesign.widgets.Dialog;

public class AdvancedIntegrationService extends ServiceOwner {
    private static AdvancedIntegrationService instance = new AdvancedIntegrationService();

    public static AdvancedIntegrationService get() {
        return instance;
    }

    @Override
    public void restoreLastState() {

    }

    @Override
    public void saveCurrentState() {

    }

    @Override
    public void clearCurrentState() {

    }

    /**
     * Opens the platform speech recognizer for US English. The result comes back to the activity's
     * onActivityResult with REQUEST_RECOGNIZE_CODE. If no app can handle the intent, the exception is
     * caught and an error dialog is shown on ContextService's activity.
     */
    public void startRecognizer(Activity activity) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
            activity.startActivityForResult(intent, ActivityOwner.REQUEST_RECOGNIZE_CODE);
        } catch (Exception e) {
            Dialog dialog = new Dialog(ContextService.get().getActivity(), "Ошибка", "Ваше устройство не поддерживает распознавание речи");
            dialog.show();
        }
    }

    /**
     * Opens RecognizerActivity from the current activity. Its result uses REQUEST_RECOGNIZE_ACTIVITY_CODE, so it
     * can be told apart from the platform recognizer's REQUEST_RECOGNIZE_CODE.
     */
    public void startRecognizerActivity() {
        try {
            Intent i = new Intent(ContextService.get().getActivity(), RecognizerActivity.class);
            ContextService.get().getActivity().startActivityForResult(i, ActivityOwner.REQUEST_RECOGNIZE_ACTIVITY_CODE);
        } catch (Exception e) {
            Dialog dialog = new Dialog(ContextService.get().getActivity(), "Ошибка", "Ваше устройство не поддерживает распознавание речи");
            dialog.show();
        }
    }
}
