/*
 * Turns the easy exercise into a typing task in which the user enters the phrase into an input
 * field through an in-app keyboard instead of tapping word buttons. The system soft keyboard is
 * hidden on touch, on focus change and at start. KeyboardService delivers characters and
 * backspaces through the callback methods. Each keystroke edits the field and reruns the check,
 * which grades the answer once its length reaches the phrase length.
 */
package self.tutorial.english.app.util.constructor;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.EKeyboardType;
import self.tutorial.english.app.interfaces.IConstructorCallback;
import self.tutorial.english.app.interfaces.IConstructorItem;
import self.tutorial.english.app.interfaces.IKeyboardCallback;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.KeyboardService;

public class ConstructorItemKeyboardEasy extends ConstructorItemButtonsEasy implements IKeyboardCallback {

    /**
     * Hides the inherited results holder; in this class the answer is the text of this input
     * field.
     */
    protected EditText resultsHolder;

    public ConstructorItemKeyboardEasy(ConstructorController controller, IConstructorCallback callback, IConstructorItem item) {
        super(controller, callback, item);
        layoutResourceId = R.layout.constructor_container_keyboard;
    }

    @Override
    protected void init() {
        super.init();
        resultsHolder = (EditText)view.findViewById(R.id.input);
        resultsHolder.setTextIsSelectable(false);
        // The touch is forwarded so the cursor still moves. The system keyboard is then hidden
        // again, and the event is reported as consumed.
        resultsHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ((EditText)view).onTouchEvent(motionEvent);
                hideDefaultKeyboard();
                return true;
            }
        });
        resultsHolder.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                hideDefaultKeyboard();
            }
        });
        resultsHolder.requestFocus();
        hideDefaultKeyboard();
        keyboardInit();
    }

    @Override
    public void reset(boolean resetTries) {
        success = false;
        // Remaining tries restart only when asked; otherwise the count carries over.
        if (resetTries)
            realTryNumber = 1;
        resultsHolder.setText("");
        taskHolder.setText(task);
        phraseHolder.setText(phrase);
        buttonSpeaker.setVisibility(controller.isSpeakerVisible() ? View.VISIBLE : View.GONE);
        buttonSpeaker.setEnabled(false);
        resultsHolder.setVisibility(View.VISIBLE);
        resultsHolder.setEnabled(true);
        resultsHolder.setTextColor(ContextService.get().getResources().getColor(R.color.text_color_accent_primary));
        // Shows the in-app keyboard each round, while hideDefaultKeyboard keeps the system
        // keyboard away.
        KeyboardService.get().show();
        taskHolder.setVisibility(task.isEmpty() ? View.GONE : View.VISIBLE);
        phraseHolder.setVisibility(controller.isPhraseForceVisible() ? View.VISIBLE : View.GONE);
        partsHolder.setVisibility(controller.isPartsVisible() ? View.VISIBLE : View.GONE);
        prepareControls(false);
    }

    @Override
    protected void showResults() {
        resultsHolder.setEnabled(false);
        resultsHolder.setTextColor(ContextService.get().getResources().getColor(R.color.text_color_accent_error));
    }

    @Override
    protected void success() {
        // With no tries left, the input is shown disabled in the error colour before grading.
        if (!hasAnyTry()) {
            showResults();
        }

        // A correct answer locks the input and is reported to the callback; a wrong one locks the
        // input and goes to error(). The parts holder is hidden in both cases.
        if (filled() && corrected()) {
            success = true;
            resultsHolder.setEnabled(false);
            prepareControls(false);
            callback.success(this);
        } else {
            resultsHolder.setEnabled(false);
            error();
        }
        partsHolder.setVisibility(View.GONE);
    }

    @Override
    protected void simpleCheck() {
        // Grading waits until the typed text is exactly as long as the phrase; shorter input only
        // refreshes the controls.
        if (filled()) {
            success();
        } else
            prepareControls(false);
    }

    @Override
    protected void tryNext(boolean inc) {
        super.tryNext(inc);
        resultsHolder.setText("");
        resultsHolder.setEnabled(true);
    }

    @Override
    protected boolean empty() {
        return resultsHolder.getText().toString().isEmpty();
    }

    @Override
    protected boolean filled() {
        return resultsHolder.getText().length() == phrase.length();
    }

    @Override
    protected boolean corrected() {
        return resultsHolder.getText().toString().toLowerCase().equals(phrase.toLowerCase());
    }

    @Override
    protected void prepareControls(boolean finished) {
        super.prepareControls(finished);
        buttonTranslate.setVisibility(controller.isTranslateForceVisible() ? View.VISIBLE : View.GONE);
        buttonTranslate.changeColorFilter(controller.isPhraseForceVisible() ? ContextService.get().getResources().getColor(R.color.button_filter_default) : ContextService.get().getResources().getColor(R.color.button_filter_inactive_enabled));
        // The translate button toggles the controller's phrase-visibility flag and shows the new
        // state through the phrase holder and the button's colour filter.
        buttonTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setPhraseForceVisible(!controller.isPhraseForceVisible());
                phraseHolder.setVisibility(controller.isPhraseForceVisible() ? View.VISIBLE : View.GONE);
                buttonTranslate.changeColorFilter(controller.isPhraseForceVisible() ? ContextService.get().getResources().getColor(R.color.button_filter_default) : ContextService.get().getResources().getColor(R.color.button_filter_inactive_enabled));
            }
        });
        // Shows the tries left, e.g. with a try count of 3 and realTryNumber 2 it shows 2.
        tryNumber.setText(String.valueOf(getTryCount() - realTryNumber + 1));

    }

    @Override
    protected void remove() {
        // Sends a synthetic delete key press to the field, so the character before the cursor is
        // removed as a keyboard backspace would remove it.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        resultsHolder.dispatchKeyEvent(event);
        prepareControls(false);
    }

    @Override
    public void keyboardCompleted(Object result) {
        // Views handed back by the keyboard are placed into the parts holder.
        if (result instanceof View) {
            ((ViewGroup)view.findViewById(R.id.parts_holder)).addView((View) result);
        }
    }

    @Override
    public void keyboardInit() {
        // Registers this object for a view-type keyboard, which is how callChar and callBackSpace
        // get called.
        KeyboardService.get().init(EKeyboardType.VIEW, this);
    }

    @Override
    public void callChar(String s) {
        // Inserts at the cursor rather than appending. It then rechecks, so the answer is graded
        // as soon as it reaches full length.
        resultsHolder.getEditableText().insert(resultsHolder.getSelectionEnd(), s);
        simpleCheck();
    }

    @Override
    public void callBackSpace() {
        remove();
    }

    private void hideDefaultKeyboard() {
        InputMethodManager imm = (InputMethodManager) ContextService.get().getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(resultsHolder.getWindowToken(), 0);
        // Besides closing any open system keyboard, sets the window's soft input mode to always
        // hidden.
        ContextService.get().getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void changeOrientation(int orientation) {
        super.changeOrientation(orientation);
    }
}
