/*
 * Shared base for dictionary word lists. Unchecking is persisted by asking ContentService to
 * uncheck every word of the frontend for the current mode. Row binding is left to the base adapter
 * until a subclass adds to it.
 */
package self.tutorial.english.app.adapter;

import android.view.View;
import android.widget.ListView;

import self.tutorial.english.app.interfaces.IListObserver;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.Dictionary;
import self.tutorial.english.app.service.ContentService;

public abstract class DictionaryAdapter extends OwnerAdapter {

    public DictionaryAdapter(ListView parent, View loader, Dictionary frontend, IListObserver observer) {
        super(parent, loader, frontend, observer);
    }

    @Override
    protected void saveUnchecked() {
        ContentService.get().uncheckAllWords(frontend, mode);
    }

    @Override
    protected void prepareView(View rowView, Primitive model, int position) {
        super.prepareView(rowView, model, position);
    }
}
