/*
 * A fill-in-the-blanks exercise. The words marked with slashes in the phrase become empty text
 * fields, and the user fills them with the app's own keyboard instead of the system one. reset
 * rebuilds everything in order: clearLists, then parsePhrase fills parts and rights, then
 * prepareButtons inflates each part as a fixed label or a field, then prepareControls sets the
 * buttons. Each typed character reaches callChar, which inserts it into the current field and
 * moves to the next field once the current one matches its answer. prepareResults then copies the
 * field texts into results, and simpleCheck either calls success or refreshes the controls.
 * Position i in editTexts, results and rights always refers to the same blank.
 */
package self.tutorial.english.app.util.constructor;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.EKeyboardType;
import self.tutorial.english.app.interfaces.IConstructorCallback;
import self.tutorial.english.app.interfaces.IConstructorItem;
import self.tutorial.english.app.interfaces.IKeyboardCallback;
import self.tutorial.english.app.listener.DefaultTouchListener;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.KeyboardService;

public class ConstructorItemKeyboardHard extends ConstructorItemButtonsHard implements IKeyboardCallback {
    /**
     * Input fields in the order they were added to resultsHolder, one per answer in rights.
     */
    protected List<EditText> editTexts;
    /**
     * Field that receives keyboard input; it is null after reset until a field gains focus or the
     * first character arrives.
     */
    protected EditText currentEditText;

    public ConstructorItemKeyboardHard(ConstructorController controller, IConstructorCallback callback, IConstructorItem data) {
        super(controller, callback, data);
        this.layoutResourceId = R.layout.constructor_container_keyboard_hard;
    }

    /**
     * After the parent setup, it hides the system keyboard and registers this item with
     * KeyboardService, so key presses arrive at callChar and callBackSpace.
     */
    protected void init() {
        super.init();
        hideDefaultKeyboard();
        keyboardInit();
    }

    @Override
    public void reset(boolean resetTries) {
        success = false;

        // Passing false keeps the try count, so a repeat after a wrong answer still counts as a
        // later try.
        if (resetTries) realTryNumber = 1;
        resultsHolder.setVisibility(View.VISIBLE);
        resultsHolder.removeAllViews();
        taskHolder.setText(task);
        // The phrase is shown as a plain sentence, without the markers that split it into blanks.
        phraseHolder.setText(phrase.replace("/",""));
        phraseHolder.setVisibility(controller.isPhraseForceVisible() ? View.VISIBLE : View.GONE);
        partsHolder.setVisibility(controller.isPartsVisible() ? View.VISIBLE: View.GONE);
        resultsHolder.setEnabled(true);
        KeyboardService.get().show();
        taskHolder.setVisibility(task.isEmpty() ? View.GONE : View.VISIBLE);
        buttonSpeaker.setVisibility(controller.isSpeakerVisible() ? View.VISIBLE : View.GONE);
        buttonSpeaker.setEnabled(false);
        // Cleared so the first typed character goes to the first field.
        currentEditText = null;

        // The order matters: parsePhrase refills the lists cleared here, prepareButtons reads
        // parts, and prepareControls reads the new editTexts through filledAny.
        clearLists();
        parsePhrase();
        prepareButtons();
        prepareControls(false);
    }

    protected void clearLists() {
        super.clearLists();
        this.editTexts = new ArrayList<>();
    }

    protected void prepareControls(boolean showResults) {
        super.prepareControls(showResults);

        // Check, repeat and remove are disabled while results are shown, after success, or while
        // every field is empty.
        if (showResults || success || !filledAny()) {
            buttonCheck.setEnabled(false);
            buttonRepeat.setEnabled(false);
            buttonRemove.setEnabled(false);
        } else {
            buttonCheck.setEnabled(true);
            buttonRepeat.setEnabled(true);
            buttonRemove.setEnabled(true);
        }
        if (showResults || success) {
            buttonParts.setEnabled(false);
        } else {
            buttonParts.setEnabled(true);
        }

        buttonResult.setVisibility((success || showResults) ? View.VISIBLE : View.GONE);
        buttonNext.setVisibility((success && hasAnyTry() || (showResults && hasAnyTry())) ? View.VISIBLE : View.GONE);

        if (success) {
            resultsHolder.setVisibility(View.GONE);
            phraseHolder.setVisibility(View.VISIBLE);
            buttonResult.setText("Верно. Повторить");
            buttonNext.setVisibility(View.VISIBLE);
        } else {
            buttonResult.setText("Неверно. Повторить");

            // Outside of success, Next also appears when every field has text of the right length
            // and right value, or when results are being shown.
            if ((filled() && filledSuccess() && corrected()) || showResults) {
                buttonNext.setVisibility(View.VISIBLE);
            }
        }

        buttonTranslate.setVisibility(controller.isTranslateForceVisible() ? View.VISIBLE : View.GONE);
        buttonTranslate.changeColorFilter(controller.isPhraseForceVisible() ? ContextService.get().getResources().getColor(R.color.button_filter_default) : ContextService.get().getResources().getColor(R.color.button_filter_inactive_enabled));
        // The listener is set again on each call; it flips the controller's phrase visibility,
        // which is shared state, and recolors the button to match.
        buttonTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.setPhraseForceVisible(!controller.isPhraseForceVisible());
                phraseHolder.setVisibility(controller.isPhraseForceVisible() ? View.VISIBLE : View.GONE);
                buttonTranslate.changeColorFilter(controller.isPhraseForceVisible() ? ContextService.get().getResources().getColor(R.color.button_filter_default) : ContextService.get().getResources().getColor(R.color.button_filter_inactive_enabled));
            }
        });
    }

    protected void parsePhrase() {
        // Odd segments between "/" are the words to type, even ones are shown as-is
        String[] separatedParts = phrase.split("/");
        for (int i = 0; i < separatedParts.length; i++) {
            String part = separatedParts[i].trim();
            if (part.trim().isEmpty()) {
                continue;
            }

            if (i % 2 != 0) {
                ItemButton button = new ItemButton(part, part.toLowerCase(), false);
                buttons.add(button);
                // Answers are stored lowercased, and later checks compare against them.
                rights.add(button.getOriginalValue().toLowerCase());
                // The same answer object also goes into parts, which keeps the display order of
                // fixed words and blanks.
                parts.add(buttons.get(buttons.size() - 1));
            } else {
                // Fixed segments are split into single words so each one becomes its own label;
                // empty pieces from repeated spaces are skipped.
                if (part.contains(" ")) {
                    String[] words = part.split(" ");
                    for (int j = 0; j < words.length; j++) {
                        String word = words[j].trim();
                        if (word.isEmpty()) {
                            continue;
                        }

                        ItemButton button = new ItemButton(word, word.toLowerCase(), true);
                        parts.add(button);
                    }
                } else {
                    ItemButton button = new ItemButton(part, part.toLowerCase(), true);
                    parts.add(button);
                }
            }
        }
    }

    protected void simpleCheck() {
        // Success needs every field filled and each one equal to its answer, ignoring case; any
        // other state only refreshes the buttons.
        if (filled() && corrected()) {
            success();
        } else {
            prepareControls(false);
        }
    }

    protected void showResults() {
        int i = 0;
        for (ItemButton button : this.results) {
            int trueIndex = resolveResultIndex(i, button);
            EditText editText = editTexts.get(trueIndex);
            // Only wrong fields change. Each is turned red, disabled and tagged "source", which
            // replaces its index tag.
            if (!button.getPreviewValue().equals(rights.get(i))) {
                editText.setTextColor(Color.RED);
                editText.setEnabled(false);
                editText.setTag("source");
                editText.setOnTouchListener(new DefaultTouchListener());
            }
            i++;
        }
    }

    protected void success() {
        super.success();
        partsHolder.setVisibility(View.GONE);
    }

    /**
     * This checks only lengths. For example, "an" against the answer "am" passes here, because
     * both have length 2.
     */
    protected boolean filledSuccess() {
        if (!filled()) return false;

        int i = 0;
        for (ItemButton button : this.results) {
            if (button.getPreviewValue().length() != rights.get(i).length()) {
                return false;
            }

            i++;
        }

        return true;
    }

    /**
     * With no fields at all this returns true.
     */
    protected boolean filled() {
        for (EditText editText : this.editTexts) {
            if (editText.getText().toString().equals("")) {
                return false;
            }
        }

        return true;
    }

    /**
     * With no fields at all this returns false.
     */
    protected boolean filledAny() {
        for (EditText editText : this.editTexts) {
            if (!editText.getText().toString().equals("")) {
                return true;
            }
        }

        return false;
    }

    protected boolean corrected() {
        if (!filled()) return false;

        int i = 0;
        for (ItemButton button : this.results) {
            // Compares case-insensitively position by position, pairing results[i] with rights[i].
            if (!button.getPreviewValue().toLowerCase().equals(rights.get(i).toLowerCase())) {
                return false;
            }

            i++;
        }

        return true;
    }

    protected void prepareButtons() {
        // The counter starts at -1 so the first field gets tag 0, which matches its index in
        // rights.
        int i = -1;
        for (ItemButton button : parts) {
            if (button.isVisibleForUser()) {
                TextView view = (TextView) LayoutInflater.from(ContextService.get().getContext()).inflate(R.layout.constructor_button_empty, resultsHolder, false);
                view.setText(button.getOriginalValue());
                view.setOnClickListener(null);
                view.setBackgroundResource(0);
                view.setTag(button);
                resultsHolder.addView(view);
            } else {
                i++;

                EditText editText = (EditText) LayoutInflater.from(ContextService.get().getContext()).inflate(R.layout.constructor_edittext, resultsHolder, false);
                editText.setTag(i);

                editText.setTextIsSelectable(false);
                // The event is passed to the field so the cursor still moves, then the system
                // keyboard is hidden again; returning true consumes the touch.
                editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        ((EditText) v).onTouchEvent(event);
                        hideDefaultKeyboard();
                        return true;
                    }
                });


                // Focus moving to a field makes it the target for the next typed character.
                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        hideDefaultKeyboard();
                        if (hasFocus) currentEditText = (EditText) v;
                    }
                });
                this.editTexts.add(editText);
                resultsHolder.addView(editText);
            }
        }
    }

    protected void prepareResults() {
        // Results are rebuilt from the fields in child order, which is the order they were added,
        // so results[i] stays aligned with rights[i].
        results.clear();
        for (int i = 0; i < this.resultsHolder.getChildCount(); i++) {
            if (this.resultsHolder.getChildAt(i) instanceof EditText) {
                EditText editText = (EditText) this.resultsHolder.getChildAt(i);
                results.add(new ItemButton(editText.getText().toString(), editText.getText().toString(), false));

            }
        }
    }

    private void removeLetter() {
        if (currentEditText != null) {
            // A synthetic delete key press removes the character before the cursor in the current
            // field, just as a soft keyboard's delete would.
            KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            currentEditText.dispatchKeyEvent(event);

            // After a deletion the results and buttons are refreshed, but no success check runs.
            prepareResults();
            prepareControls(false);
        }
    }

    @Override
    public void keyboardCompleted(Object data) {
        // The keyboard view built by KeyboardService is placed into the parts_holder container.
        if (data instanceof View) {
            ((ViewGroup) this.view.findViewById(R.id.parts_holder)).addView((View) data);
        }
    }

    @Override
    public void keyboardInit() {
        KeyboardService.get().init(EKeyboardType.VIEW, this);
    }

    @Override
    public void callChar(String chr) {
        // When no field is chosen, typing starts in the first field; with no fields at all, get(0)
        // throws.
        if (currentEditText == null) {
            currentEditText = this.editTexts.get(0);
            currentEditText.requestFocus();
        }

        currentEditText.getEditableText().insert(currentEditText.getSelectionEnd(), chr);
        // The field's place among the fields, as its tag holds until showResults retags a wrong one.
        int i = this.editTexts.indexOf(currentEditText);

        // This is an exact match against the lowercase answer. When it matches, focus moves to the
        // next field, while the last field keeps focus. For example, with answers am and student,
        // typing a then m in the first field moves to the second.
        if (currentEditText.getText().toString().equals(rights.get(i))) {
            if (i < rights.size() - 1) {
                currentEditText = this.editTexts.get(i + 1);
                currentEditText.requestFocus();
            }
        }

        prepareResults();
        simpleCheck();
    }

    @Override
    public void callBackSpace() {
        removeLetter();
    }

    /**
     * Unselects the other items and stores the clicked child's index in selected.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unselectAll();
            for (int i = 0; i < resultsHolder.getChildCount(); i++) {
                if (resultsHolder.getChildAt(i).equals(v)) {
                    selected = i;
                    v.setSelected(true);
                    break;
                }
            }
        }
    };

    private void hideDefaultKeyboard() {
        // The system keyboard is hidden for this window, and the window is set to keep it hidden,
        // so focusing a field does not bring it back.
        InputMethodManager imm = (InputMethodManager) ContextService.get().getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(resultsHolder.getWindowToken(), 0);
        ContextService.get().getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
