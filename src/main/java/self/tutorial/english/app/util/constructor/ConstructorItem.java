/*
 * Drives one phrase-building exercise inside a host ViewGroup. start() stores the container,
 * init() inflates the layout, looks up the controls and wires their click handlers, and reset()
 * fills the task and phrase text and has the subclass rebuild its word lists. prepareControls()
 * then sets which buttons are enabled or shown. Subclasses supply parsing, the filled, empty and
 * correct tests, and success handling through the abstract hooks, while this class keeps the
 * shared state: the try number, the selected slot, the success flag and the view references. The
 * try limit comes from a stored preference, and the controller decides whether the phrase, the
 * parts panel and the speaker appear. init() must run before reset() or prepareControls(), since
 * both use the views it looks up.
 */
package self.tutorial.english.app.util.constructor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IConstructorCallback;
import self.tutorial.english.app.interfaces.IConstructorItem;
import self.tutorial.english.app.interfaces.ISpeakerCallback;
import self.tutorial.english.app.listener.DefaultTouchListener;
import self.tutorial.english.app.materialdesign.views.ButtonFlat;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.service.AdvancedIntegrationService;
import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public abstract class ConstructorItem
{
    //region static fields
    public static final String WORD_PREVIEW = "_____";
    /**
     * Regular-expression character class that matches any single one of the listed punctuation
     * characters, the slash or a newline.
     */
    public static final String KILL_CC_PATTERN = "[!@#$%^&*().,?:;/\n]";
    //endregion

    //region fields
    protected int layoutResourceId = R.layout.constructor_container;
    /**
     * Host container passed to start(); init() empties it and adds the inflated layout, and every
     * later findViewById searches it.
     */
    protected ViewGroup view;
    protected ViewGroup resultsHolder;
    protected IConstructorCallback callback;
    protected ConstructorController controller;

    protected TextView taskHolder;
    protected TextView phraseHolder;
    protected View controlsHolder;
    protected View partsHolder;
    protected TintImageButton buttonVoiceToText;
    protected TintImageButton buttonTranslate;
    protected TintImageButton buttonParts;
    protected TintImageButton buttonRepeat;
    protected TintImageButton buttonRemove;
    protected TintImageButton buttonSpeaker;
    protected TintImageButton buttonCheck;
    protected ButtonFlat buttonResult;
    protected ButtonFlat buttonNext;

    /**
     * Target phrase; slashes in it are stripped wherever it is displayed.
     */
    protected String phrase;
    /**
     * Space-separated extra words, read by subclasses when they build the word choices.
     */
    protected String advanced;
    protected String words;
    protected String task;
    protected String translate;

    /**
     * One-based number of the current try, compared against getTryCount() to decide whether tries
     * remain.
     */
    protected int realTryNumber = 1;
    /**
     * Index of the selected result slot, or -1 when none is selected; init(), reset() and
     * unselectAll() clear it.
     */
    protected int selected = -1;
    /**
     * Set by subclasses when the answer is right; reset() clears it and prepareControls() reads
     * it.
     */
    protected boolean success = false;
    protected TextView tryNumber;
    protected IConstructorItem source;

    //endregion

    //region constructors
    private ConstructorItem(ConstructorController controller, IConstructorCallback callback, String task, String phrase, String words, String advanced, String translate)
    {
        this.setCallback(callback);
        this.setController(controller);
        this.setTask(task);
        this.setPhrase(phrase);
        this.setWords(words);
        this.setAdvanced(advanced);
        this.setTranslate(translate);
    }

    /**
     * Reads all five exercise strings from source before storing it, so source must be non-null.
     */
    public ConstructorItem(ConstructorController controller, IConstructorCallback callback, IConstructorItem source)
    {
        this(controller, callback, source.getConstructorTask(), source.getConstructorPhrase(), source.getConstructorWords(), source.getConstructorAdvanced(), source.getConstructorTranslate());
        this.source = source;
    }
    //endregion

    //region properties

    public IConstructorItem getSource()
    {
        return source;
    }

    public void setCallback(IConstructorCallback callback)
    {
        this.callback = callback;
    }

    public ConstructorController getController()
    {
        return controller;
    }

    public void setController(ConstructorController controller)
    {
        this.controller = controller;
    }

    public String getTask()
    {
        return task;
    }

    public void setTask(String task)
    {
        this.task = task;
    }

    public String getPhrase()
    {
        return phrase;
    }

    public void setPhrase(String phrase)
    {
        this.phrase = phrase;
    }

    public String getWords()
    {
        return words;
    }

    public void setWords(String words)
    {
        this.words = words;
    }

    public String getAdvanced()
    {
        return advanced;
    }

    public void setAdvanced(String advanced)
    {
        this.advanced = advanced;
    }

    public String getTranslate()
    {
        return translate;
    }

    public void setTranslate(String translate)
    {
        this.translate = translate;
    }
    //endregion

    //region action

    public void start(ViewGroup view)
    {
        // Order matters: reset() and the title update use the views that init() looks up, and
        // reset(true) restarts the try counter at 1.
        this.view = view;
        this.init();
        this.reset(true);
        callback.setTitle(task);
    }

    /**
     * Starts another try on the same exercise, counting it only when inc is true; the repeat
     * button passes false, so the count stays.
     */
    protected void tryNext(boolean inc)
    {
        if(inc)
        {
            realTryNumber++;
        }

        reset(false);
    }

    protected void init()
    {
        // Clears anything an earlier start() left in the container, so layouts are not stacked.
        view.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(ContextService.get().getActivity());
        // With attachToRoot false the host only supplies layout parameters; the view is attached
        // explicitly on the next line.
        ViewGroup container = (ViewGroup)inflater.inflate(layoutResourceId, view, false);
        view.addView(container);

        success = false;
        selected = -1;
        realTryNumber = 1;
        resultsHolder = (ViewGroup)view.findViewById(R.id.results_holder);
        taskHolder = (TextView)view.findViewById(R.id.task);
        phraseHolder = (TextView)view.findViewById(R.id.phrase);
        controlsHolder = view.findViewById(R.id.btns_holder);
        partsHolder = view.findViewById(R.id.parts_holder);
        buttonVoiceToText = (TintImageButton)view.findViewById(R.id.btn_voice_to_text);
        buttonTranslate = (TintImageButton)view.findViewById(R.id.btn_translate_force);
        buttonParts = (TintImageButton)view.findViewById(R.id.btn_parts);
        buttonCheck = (TintImageButton)view.findViewById(R.id.btn_check);
        buttonRepeat = (TintImageButton)view.findViewById(R.id.btn_repeat);
        buttonRemove = (TintImageButton)view.findViewById(R.id.btn_remove);
        buttonSpeaker = (TintImageButton)view.findViewById(R.id.btn_speaker);
        buttonResult = (ButtonFlat)view.findViewById(R.id.btn_result);
        buttonNext = (ButtonFlat)view.findViewById(R.id.btn_next);
        tryNumber = (TextView)view.findViewById(R.id.try_number);

        // resultsHolder and buttonVoiceToText are null-checked, but the other views are used
        // directly, so the layout must contain them.
        if(resultsHolder != null)
        {
            // Tagged "source" and given a DefaultTouchListener, as the phrase view and the
            // finished result views are.
            resultsHolder.setTag("source");
            resultsHolder.setOnTouchListener(new DefaultTouchListener());
        }

        partsHolder.setVisibility(callback.isPartsVisible() ? View.VISIBLE : View.GONE);
        buttonSpeaker.setVisibility(controller.isSpeakerVisible() ? View.VISIBLE : View.GONE);

        if(buttonVoiceToText != null)
        {
            buttonVoiceToText.setVisibility(View.VISIBLE);
        }

        buttonTranslate.setVisibility(View.GONE);
        partsHolder.setVisibility(!controller.isPartsVisible() ? View.GONE : View.VISIBLE);

        if(buttonVoiceToText != null)
        {
            buttonVoiceToText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    AdvancedIntegrationService.get().startRecognizer(ContextService.get().getActivity());
                }
            });
        }

        buttonSpeaker.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                speak();
            }
        });
        buttonCheck.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                customCheck();
            }
        });
        // Repeat clears the current answer without using up a try.
        buttonRepeat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                tryNext(false);
            }
        });
        buttonRemove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                remove();
            }
        });

        phraseHolder.setTag("source");
        phraseHolder.setOnTouchListener(new DefaultTouchListener());

        buttonResult.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Once no try is left or the answer was right, the counter restarts: it is set to
                // 0 and the increment makes it 1. Otherwise the click uses up a try; with 3 tries,
                // a click on try 1 moves to try 2.
                if(!hasAnyTry() || success)
                {
                    realTryNumber = 0;
                }

                realTryNumber++;

                reset(false);
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                controller.next();
            }
        });

        // Flips the controller-wide parts flag, then shows or hides the panel and tints the button
        // to match the new state.
        buttonParts.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                controller.setPartsVisible(!controller.isPartsVisible());
                partsHolder.setVisibility(controller.isPartsVisible() ? View.VISIBLE : View.GONE);

                buttonParts.changeColorFilter(controller.isPartsVisible() ? ContextService.get().getResources().getColor(R.color.button_filter_default) : ContextService.get().getResources().getColor(R.color.button_filter_inactive_enabled));
            }
        });
    }

    /**
     * Toggles playback on the shared AudioService. While audio plays, it restores the idle icon
     * and stops it; otherwise it shows the cancel icon and plays the controller's current source.
     */
    protected void speak()
    {
        final Activity activity = ContextService.get().getActivity();

        if(AudioService.get().isPlayingSimple())
        {
            buttonSpeaker.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_up_black_36dp));
            buttonSpeaker.changeColorFilter(activity.getResources().getColor(R.color.button_filter_default));
            AudioService.get().stopForceSimple();
        }
        else
        {
            buttonSpeaker.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_off_black_36dp));
            buttonSpeaker.changeColorFilter(activity.getResources().getColor(R.color.speacker_cancel));

            AudioService.get().playForceSimple(controller.getCurrentSource(), new ISpeakerCallback()
            {
                @Override
                public void endOfSpeakingItem(Primitive item)
                {
                    // post() queues the icon restore on the button's UI thread, so the view is
                    // only changed there, whichever thread reports the end of speech.
                    buttonSpeaker.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            buttonSpeaker.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_volume_up_black_36dp));
                            buttonSpeaker.changeColorFilter(activity.getResources().getColor(R.color.button_filter_default));
                        }
                    });
                }
            });
        }
    }

    /**
     * Total tries are the stored option plus one, so an option of 2 gives 3 tries.
     */
    protected int getTryCount()
    {
        return PreferenceService.get().getInteger(R.string.OPTION_CONSTRUCTOR_TRY_COUNT)+1;
    }

    /**
     * True while the current try is below the total; with 3 tries it holds on tries 1 and 2 and
     * fails on try 3.
     */
    protected boolean hasAnyTry()
    {
        return realTryNumber < getTryCount();
    }

    /**
     * Rebuilds the exercise view for a new try; resetTries true also puts the counter back to 1.
     */
    public void reset(boolean resetTries)
    {
        success = false;
        selected = -1;

        if(resetTries)
        {
            realTryNumber = 1;
        }

        resultsHolder.removeAllViews();
        // task must be non-null, since isEmpty() is called on it below, and phrase must be
        // non-null for replaceAll().
        taskHolder.setText(task);
        phraseHolder.setText(phrase.replaceAll("/", ""));
        resultsHolder.setVisibility(View.VISIBLE);
        taskHolder.setVisibility(task.isEmpty() ? View.GONE : View.VISIBLE);
        phraseHolder.setVisibility(controller.isPhraseForceVisible() ? View.VISIBLE : View.GONE);
        partsHolder.setVisibility(controller.isPartsVisible() ? View.VISIBLE : View.GONE);

        // Order matters: the lists are emptied first, parsePhrase() fills them, and
        // parseAdvancedWords() then adds the extra words. prepareControls() comes last because
        // filled() and empty() read those lists.
        clearLists();
        parsePhrase();
        parseAdvancedWords();

        prepareControls(false);
    }

    /**
     * Hooks each subclass implements: filled() and empty() describe the answer area, corrected()
     * tests it, success() evaluates a check, and remove() runs on the remove button.
     */
    protected abstract boolean filled();
    protected abstract boolean corrected();
    protected abstract void unselectAll();
    protected abstract void parsePhrase();
    protected abstract void prepareFirstWord();
    protected abstract void parseAdvancedWords();
    protected abstract void clearLists();
    protected abstract void success();
    protected abstract void remove();
    protected abstract boolean empty();

    /**
     * Derives every control's enabled and visible state from filled(), empty(), success, the try
     * count and finished, which customCheck() passes as true.
     */
    protected void prepareControls(boolean finished)
    {
        // A full, empty or already checked answer disables check, repeat and remove; in every
        // other case all three are enabled.
        if(this.filled() || this.empty() || finished)
        {
            buttonCheck.setEnabled(false);
            buttonRepeat.setEnabled(false);
            buttonRemove.setEnabled(false);
        }
        else
        {
            buttonCheck.setEnabled(!this.filled() && !this.empty());
            buttonRepeat.setEnabled(!this.empty());
            buttonRemove.setEnabled(!this.filled() && !this.empty());
        }

        buttonResult.setVisibility(this.filled() || finished ? View.VISIBLE : View.GONE);
        // Next starts out shown only while tries remain, but the branches below still show it
        // after a success and for a filled or finished answer.
        buttonNext.setVisibility((this.filled() || success) && hasAnyTry() || finished && hasAnyTry() ? View.VISIBLE : View.GONE);

        if(success)
        {
            if(resultsHolder != null)
            {
                resultsHolder.setVisibility(View.GONE);
            }

            phraseHolder.setVisibility(View.VISIBLE);

            buttonResult.setText("Верно. Повторить");
            buttonNext.setVisibility(View.VISIBLE);
        }
        else
        {
            buttonResult.setText("Неверно. Повторить");

            if(this.filled() || finished)
            {
                buttonNext.setVisibility(View.VISIBLE);
            }
        }

        if(buttonTranslate != null)
        {
            buttonTranslate.setVisibility(View.GONE);
        }

        buttonParts.changeColorFilter(controller.isPartsVisible() ? ContextService.get().getResources().getColor(R.color.button_filter_default) : ContextService.get().getResources().getColor(R.color.button_filter_inactive_enabled));

        if(this.filled() || finished)
        {
            buttonParts.setEnabled(false);
        }
        else
        {
            buttonParts.setEnabled(true);
        }

        buttonSpeaker.setVisibility(controller.isSpeakerVisible() ? View.VISIBLE : View.GONE);

        // The speaker is usable only after a right answer, or once the answer is filled or checked
        // with no try left, so the phrase cannot be heard while tries remain.
        if(!success && (!this.filled() || hasAnyTry()) && (!finished || hasAnyTry()))
        {
            buttonSpeaker.setEnabled(false);
        }
        else
        {
            buttonSpeaker.setEnabled(true);
        }

        // Shows the tries left: with 3 tries, try 1 shows 3 and try 3 shows 1.
        tryNumber.setText(String.valueOf(getTryCount() - realTryNumber + 1));
    }

    /**
     * Does nothing here; a subclass can override it to react to a rotation.
     */
    public void changeOrientation(int newOrientation)
    {

    }

    /**
     * Evaluates only a full answer; a partial one just refreshes the controls.
     */
    protected void simpleCheck()
    {
        if(this.filled())
        {
            success();
        }
        else
        {
            prepareControls(false);
        }
    }

     /**
      * Evaluates whatever is entered, then refreshes the controls as finished, which disables
      * check, repeat and remove and shows the result button.
      */
     protected void customCheck()
    {
        success();
        prepareControls(true);
    }

    /**
     * On the last try it also reveals the phrase and calls callback.error, before the
     * callback.incorrect call that every wrong answer gets.
     */
    protected void error()
    {
        if(!hasAnyTry())
        {
            phraseHolder.setVisibility(View.VISIBLE);
            callback.error(this);
        }

        callback.incorrect(this);
        prepareControls(false);
    }
    //endregion
}
