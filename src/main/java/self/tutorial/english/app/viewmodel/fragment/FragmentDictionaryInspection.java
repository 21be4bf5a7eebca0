/*
 * Shows the words of a DictionaryInspection frontend filtered by mode: 2 here, while the Know and
 * Learn subclasses set 0 and 1. That mode value goes to getWords, clearWords, randomWords, setMode
 * and the adapter. When the fragment is activated it pushes its mode to the frontend and refreshes
 * the adapter if the word count has changed. An event subscription reloads the words after a word
 * is added to a dictionary. The menu toggles training mode, clears or shuffles this mode's words,
 * then updates the adapter and the second-level tabs.
 */
package self.tutorial.english.app.viewmodel.fragment;

import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.adapter.DictionaryAdapterInspection;
import self.tutorial.english.app.adapter.OwnerAdapter;
import self.tutorial.english.app.enums.EEvent;
import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.DictionaryInspection;
import self.tutorial.english.app.reflection.SubjectTabAnnotation;
import self.tutorial.english.app.service.EventService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.viewmodel.menu.DrawerMenu;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;

@SubjectTabAnnotation(
        mode = ESecondLevelMode.DICTIONARY,
        secondLevelTab = R.id.content_second_level_1)
public class FragmentDictionaryInspection
        extends FragmentDictionaryAll {

    /**
     * Subclass constructors assign this after this class's constructor has run. The value is only
     * read later, when content is requested, the menu is built or the tab is activated.
     */
    protected int mode = 2;

    public FragmentDictionaryInspection() {
    }

    public FragmentDictionaryInspection(Content content) {
        super(content);
        needConstructorOptions = true;
        // Only the Content constructor subscribes, so an instance made with the no-arg constructor
        // receives no events.
        EventService.get().subscribe(this, EEvent.WORD_ADD_TO_DICTIONARY);
    }

    public void event(EEvent event, Object data) {
        // Any exception thrown during the refresh, including a failed cast, is caught and dropped,
        // so the event handler returns normally.
        try {
            switch (event) {
                case WORD_ADD_TO_DICTIONARY:
                    ((DictionaryInspection) content.getFrontend()).updateWords();
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void requestContent() {
        DictionaryInspection frontend = (DictionaryInspection) content.getFrontend();
        // Words are loaded only when the frontend has none yet. The parent's tab view is then
        // refreshed so it reflects the load.
        if (frontend.getWords() == null) {
            frontend.updateWords();
            frontend.getParent().updateTabView();
        }
    }

    @Override
    protected List<Primitive> getModels() {
        DictionaryInspection frontend = (DictionaryInspection) content.getFrontend();

        // Returns only this tab's mode slice instead of the full model list loaded by
        // FragmentDictionaryOwner.
        return frontend.getWords(mode);
    }

    @Override
    protected void tuneMenu(DrawerMenu menu) {
        super.tuneMenu(menu);

        DictionaryInspection frontend = (DictionaryInspection) content.getFrontend();

        DrawerMenuItem item = menu.getItemById(R.id.action_training_mode);
        if (item != null) {
            item.setChecked(frontend.isTrainingMode());
            item.setVisible(frontend.isConstructorEnable());
            // If training mode is on while both the rus and eng visibility flags are set, it is
            // switched off. The frontend and its parent are then saved, so the change persists and
            // the checkbox shows false.
            if (frontend.isTrainingMode() && content.isRusVisible() && content.isEngVisible()) {
                frontend.changeTrainingMode();
                frontend.save();
                frontend.getParent().save();
                item.setChecked(false);
            }
        }

        item = menu.getItemById(R.id.action_dict_insp_clear);
        if (item != null) {
            // The clear item is hidden on the mode-2 tab and shown for every other mode.
            item.setVisible(mode != 2);
        }

        item = menu.getItemById(R.id.action_list_random);
        if (item != null) {
            item.setVisible(true);
        }

        item = menu.getItemById(R.id.action_constructor_repeat);
        // This item is only ever hidden here. It stays as super left it only when mode is 2 and
        // training mode is on.
        if (item != null && (mode != 2 || !frontend.isTrainingMode())) {
            item.setVisible(false);
        }
    }

    @Override
    public boolean onMenuItemClick(DrawerMenuItem item) {
        // canUpdate refreshes the adapter, and needUpdate also rebuilds the second-level tabs. A
        // training-mode toggle needs only the adapter refresh.
        boolean canUpdate = false;
        boolean needUpdate = false;
        DictionaryInspection frontend = (DictionaryInspection) content.getFrontend();
        switch (item.getId()) {
            case R.id.action_training_mode:
                frontend.changeTrainingMode();
                frontend.save();
                frontend.getParent().save();
                canUpdate = true;
                break;
            case R.id.action_dict_insp_clear:
                frontend.clearWords(mode);
                canUpdate = true;
                needUpdate = true;
                break;
            case R.id.action_list_random:
                frontend.randomWords(mode);
                // activate() runs after shuffling, so the frontend mode and the word reload are
                // synced before adapter.update().
                activate();
                canUpdate = true;
                needUpdate = true;
                break;
        }
        if (canUpdate) {
            adapter.update();
        }
        if (needUpdate) {
            ViewerService.get().prepareSecondLevelTabs(content);
        }
        // Every click also reaches FragmentDictionaryOwner, which handles the mode-change and
        // clear items, and its result is returned.
        return super.onMenuItemClick(item);
    }

    @Override
    protected OwnerAdapter instantiateAdapter() {
        return adapter != null ? adapter :
                new DictionaryAdapterInspection(list, rootView, (DictionaryInspection) content.getFrontend(), this, mode);
    }

    @Override
    public void activate() {
        DictionaryInspection frontend = (DictionaryInspection) content.getFrontend();

        // The frontend's mode is set first, so the count check and later reads use this tab's
        // mode.
        frontend.setMode(mode);

        // For example, if the adapter shows 10 rows but getWords(mode) now returns 12, the words
        // are reloaded and the adapter updated. The previous selection index is then selected
        // again, unless it was -1, which means nothing was selected.
        if (adapter.getCount() != frontend.getWords(mode).size()) {
            frontend.updateWords();
            int selectedId = adapter.getSelectedIndex();
            adapter.update();
            if (selectedId != -1) {
                adapter.select(selectedId, false);
            }
        }
        // Swiping between slides is disabled each time this tab activates. tuneSubject runs before
        // the base activation.
        ViewerService.get().disableSwipeSlides();
        tuneSubject();
        super.activate();
    }
}
