/*
 * Runs a list of phrase exercises inside a view: it keeps an index into the phrase list, builds
 * the matching ConstructorItem through ConstructorInstantiator, starts it in the content holder,
 * and shows or hides the previous and next buttons. It implements IConstructorCallback and hands
 * itself to each item as both controller and callback. Item events therefore arrive here and are
 * forwarded to the outer callback, with success and incorrect also updating the phrase's
 * statistics and possibly showing an end-of-list dialog. One of the start methods must run before
 * previous or next, because reset looks up the buttons and holder that prepareView uses.
 */
package self.tutorial.english.app.util.constructor;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IConstructorCallback;
import self.tutorial.english.app.interfaces.IConstructorItem;
import self.tutorial.english.app.service.AlertService;

public class ConstructorController implements IConstructorCallback {

    private List<IConstructorItem> phrases;
    private List<ConstructorItemButtonsEasy> items;
    private ViewGroup view;
    private ViewGroup contentHolder;
    private View previousButton;
    private View nextButton;
    /**
     * Index into phrases of the item on screen; 0 makes start() open the first phrase.
     */
    private int currentIndex = 0;
    private ConstructorItem currentItem;
    /**
     * When false, prepareView hides both navigation buttons whatever the index.
     */
    private boolean prevNextVisible = true;
    private boolean speakerVisible = false;
    private boolean phraseForceVisible = false;
    private boolean partsVisible = false;
    private static final String CURRENT_INDEX = "constructor_index";
    private static final String CURRENT_STATUS = "constructor_status";
    private IConstructorCallback callback;

    /**
     * Convenience form: Arrays.asList wraps the varargs in a fixed-size list.
     */
    public ConstructorController(IConstructorCallback callback, ViewGroup view, boolean prevNextVisible, boolean speakerVisible, IConstructorItem... phrases) {
        this(callback, view, prevNextVisible, speakerVisible, Arrays.asList(phrases));
    }

    public ConstructorController(IConstructorCallback callback, ViewGroup view, boolean prevNextVisible, boolean speakerVisible, List<IConstructorItem> phrases) {
        this.items = new ArrayList<ConstructorItemButtonsEasy>();
        this.callback = callback;
        this.view = view;
        this.phrases = phrases;
        this.prevNextVisible = prevNextVisible;
        this.speakerVisible = speakerVisible;
        // Initial value only; prepareView reloads it from the outer callback on each step.
        this.partsVisible = callback.isPartsVisible();
    }

    /**
     * Looks up the child views by id and wires the buttons; prepareView dereferences these, so it
     * must run first.
     */
    private void reset() {
        contentHolder = (ViewGroup) (view.findViewById(R.id.content_holder));
        previousButton = view.findViewById(R.id.button_previous);
        nextButton = view.findViewById(R.id.button_next);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previous();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    /**
     * Unlike next(), this neither clears the last-run statistics nor notifies the callback;
     * prepareView hides the previous button at index 0, so the buttons never step below 0.
     */
    public void previous() {
        currentIndex--;
        prepareView();
        currentItem = ConstructorInstantiator.instantiate(this, this, phrases.get(currentIndex));
        currentItem.start(contentHolder);
    }

    public void next() {
        currentIndex++;
        // Wraps to the start: with 3 phrases at index 2, the index becomes 3 > 2 and resets to 0.
        // The next button is hidden at the last index, but next() is public and can be called
        // directly.
        if (currentIndex > phrases.size() - 1) {
            currentIndex = 0;
        }
        // Button visibility and the parts flag are updated for the new index before the item is
        // built and shown.
        prepareView();
        currentItem = ConstructorInstantiator.instantiate(this, this, phrases.get(currentIndex));
        currentItem.start(contentHolder);
        // The phrase's last-run statistics are cleared before the outer callback learns of the new
        // item.
        prepareCurrent();
        this.next(currentItem);
    }

    public void start() {
        this.reset();
        this.prepareView();
        currentItem = ConstructorInstantiator.instantiate(this, this, phrases.get(currentIndex));
        currentItem.start(contentHolder);
        this.prepareCurrent();
        this.next(currentItem);
    }

    public void start(IConstructorItem constructorPhrase) {
        this.reset();
        // indexOf uses equals; a phrase not in the list gives -1, and phrases.get then throws
        // IndexOutOfBoundsException. Unlike start(), this does not call next(currentItem).
        currentIndex = phrases.indexOf(constructorPhrase);
        this.prepareView();
        currentItem = ConstructorInstantiator.instantiate(this, this, phrases.get(currentIndex));
        currentItem.start(contentHolder);
        this.prepareCurrent();
    }

    public void restart() {
        // Before any start there is no item, so nothing happens; otherwise the item starts again,
        // on the outer view.
        if (currentItem != null) {
            currentItem.start(view);
        }
    }

    /**
     * With 3 phrases and prevNextVisible true: index 0 shows only next, 1 shows both, 2 shows only
     * previous. With one phrase, both buttons are hidden.
     */
    private void prepareView() {
        if (currentIndex != 0 && prevNextVisible) {
            previousButton.setVisibility(View.VISIBLE);
        } else {
            previousButton.setVisibility(View.GONE);
        }
        if (currentIndex != phrases.size() - 1 && prevNextVisible) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }
        this.setPartsVisible(callback.isPartsVisible());
    }

    private void prepareCurrent() {
        currentItem.getSource().clearConstructorStatisticLast();
    }

    private void check() {
    }

    public void setPhraseForceVisible(boolean visible) {
        this.phraseForceVisible = visible;
    }

    public boolean isPhraseForceVisible() {
        return phraseForceVisible;
    }

    public boolean isSpeakerVisible() {
        return speakerVisible;
    }

    public String getCurrentSource() {
        // Needs a started item; for example "I/am/here" becomes "Iamhere".
        return currentItem.getPhrase().replaceAll("/", "");
    }

    public ConstructorItem getCurrentItem() {
        return this.currentItem;
    }

    @Override
    public void next(ConstructorItem item) {
        this.callback.next(item);
    }

    @Override
    public void error(ConstructorItem item) {
        this.callback.error(item);
    }

    @Override
    public void incorrect(ConstructorItem item) {
        // The outer callback hears the result first, then the all-time and last-run error counters
        // of the source phrase go up.
        this.callback.incorrect(item);
        item.getSource().incConstructorStatisticAllError();
        item.getSource().incConstructorStatisticLastError();
        if (this.isLastItem(item)) {
            AlertService.showTextDialog("Конструктор", "Фразы закончились.\nПри нажатии на кнопку \"Следующая фраза\" будет открыта первая фраза.");
        }
    }

    @Override
    public void success(ConstructorItem item) {
        this.callback.success(item);
        // Mirrors incorrect(): forward the event, then raise both success counters.
        item.getSource().incConstructorStatisticAllSuccess();
        item.getSource().incConstructorStatisticLastSuccess();
        if (this.isLastItem(item)) {
            AlertService.showTextDialog("Конструктор", "Фразы закончились.\nПри нажатии на кнопку \"Следующая фраза\" будет открыта первая фраза.");
        }
    }

    private boolean isLastItem(ConstructorItem item) {
        int index = phrases.indexOf(item.getSource());
        // True only when the list has more than one phrase, the item's source sits at the final
        // index, and hasAnyTry() is false; with 4 phrases the source must be at index 3, and a
        // single-phrase list never shows the dialog.
        return phrases.size() > 1 && index != -1 && index == phrases.size() - 1 && !item.hasAnyTry();
    }

    @Override
    public void setTitle(String name) {
        this.callback.setTitle(name);
    }

    @Override
    public boolean isTranslateForceVisible() {
        return this.callback.isTranslateForceVisible();
    }

    @Override
    public boolean isPartsVisible() {
        // Returns the local flag; setPartsVisible can change it, but the next prepareView reloads
        // it from the outer callback.
        return this.partsVisible;
    }

    public void setPartsVisible(boolean visible) {
        this.partsVisible = visible;
    }

}
