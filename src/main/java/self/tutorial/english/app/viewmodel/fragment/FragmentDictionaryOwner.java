/*
 * The base class for dictionary list fragments. It loads a Dictionary frontend's words from
 * ContentService once, and shapes the drawer menu for dictionaries. The mode-change item switches
 * the content type between "dictionaries" and "dictionaries_inspection", saves it, and rebuilds
 * the subject. The clear item asks for confirmation in a dialog, empties the dictionary through
 * ContentService, and refreshes the subject and its tab.
 */
package self.tutorial.english.app.viewmodel.fragment;

import java.util.ArrayList;

import self.tutorial.english.R;
import self.tutorial.english.app.dialog.OperationCompletedWithParamDialog;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogWithParamCallback;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.frontend.Dictionary;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.viewmodel.menu.DrawerMenu;
import self.tutorial.english.app.viewmodel.menu.drawer.DrawerMenuItem;

public abstract class FragmentDictionaryOwner
        extends FragmentWithList {

    public FragmentDictionaryOwner() {
    }

    public FragmentDictionaryOwner(Content content) {
        super(content);
        // FragmentDictionaryInspection sets this back to true after calling this constructor.
        needConstructorOptions = false;
    }

    @Override
    protected void requestContent() {
        Dictionary frontend = (Dictionary) content.getFrontend();

        // Words are fetched only while the models are null. Replacing them with an empty list
        // later does not trigger a new fetch.
        if (frontend.getModels() == null) {
            frontend.setModels(ContentService.get().getWords(frontend));
        }
    }

    @Override
    protected void tuneMenu(DrawerMenu menu) {
        super.tuneMenu(menu);
        Dictionary frontend = (Dictionary) content.getFrontend();
        DrawerMenuItem item = menu.getItemById(R.id.action_dict_mode_change);

        if (item != null) {
            // The type "dictionaries" gets the learn/know title, and any other type gets the
            // eng/rus title.
            item.setTitle(content.getType().equals("dictionaries") ? R.string.menu_dict_mode_learnknow : R.string.menu_dict_mode_engrus);
            // This amounts to: canSimple is true or the type is "dictionaries", and the dictionary
            // is not the user's own. For example, canSimple false with type
            // "dictionaries_inspection" hides the item.
            item.setVisible(
                    (frontend.isCanSimple() || !frontend.isCanSimple() && content.getType().equals("dictionaries")) &&
                            !frontend.isMyDictionary()
            );
        }

        item = menu.getItemById(R.id.action_check_visible);
        if (item != null) {
            // The checked state is kept in sync even though the item is always hidden here.
            item.setChecked(content.isCheckVisible());
            item.setVisible(false);
        }

        item = menu.getItemById(R.id.action_speak_visible);
        if (item != null) {
            item.setChecked(content.isSpeakerVisible());
            item.setVisible(false);
        }

        // The clear item is only ever made visible here. Otherwise its visibility is left as it
        // was set elsewhere.
        if (frontend.isMyDictionary() || ContentService.get().getSourceByDictionary(frontend) != null) {
            item = menu.getItemById(R.id.action_dict_my_clear);
            if (item != null) {
                item.setVisible(true);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(DrawerMenuItem item) {
        boolean needUpdate = false;
        final Dictionary dictionary = (Dictionary) content.getFrontend();
        switch (item.getId()) {
            case R.id.action_dict_mode_change:
                // For example, "dictionaries" becomes "dictionaries_inspection", and any other
                // type becomes "dictionaries". The new type is saved before the subject is
                // rebuilt.
                content.setType(content.getType().equals("dictionaries") ? "dictionaries_inspection" : "dictionaries");
                content.save();
                needUpdate = true;
                break;
            case R.id.action_dict_my_clear:
                // This is the same test tuneMenu uses to show the item, so the dialog appears only
                // when the item could be offered.
                if (dictionary.isMyDictionary() || ContentService.get().getSourceByDictionary(dictionary) != null) {
                    new OperationCompletedWithParamDialog(getActivity(),
                            "Очистка словаря",
                            "Вы действительно хотите очистить словарь?",
                            "только отмеченные", new IOperationCompletedDialogWithParamCallback() {
                        @Override
                        public void operationAccept(boolean onlySelected) {
                            if (onlySelected) {
                                ContentService.get().clearMyDictionaryOnlySelected(dictionary);
                            } else {
                                ContentService.get().clearMyDictionary(dictionary);
                            }
                            // The models are set to an empty list rather than null, so
                            // requestContent does not fetch the cleared words again.
                            dictionary.setModels(new ArrayList<>());
                            ViewerService.get().updateSubject(content);
                            content.updateTabView();
                        }

                        @Override
                        public void operationCancel() {
                        }
                    }).show();
                }
                break;
        }
        // The clear path does not set this flag. It refreshes inside the dialog callback, only
        // once the user accepts.
        if (needUpdate) {
            ViewerService.get().updateSubject(content);
            content.updateTabView();
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public boolean canSeekCallback() {
        return false;
    }
}
