/*
 * Shows a Constructor frontend as a list. The models are fetched from ContentService once and kept
 * on the frontend, and a ConstructorAdapter is built that receives this fragment both as its owner
 * and as its IConstructorCallback. Of the callbacks, only next() acts: it selects the source
 * Primitive of the item it is given. The other callbacks, and setTitle, are left empty.
 */
package self.tutorial.english.app.viewmodel.fragment;

import android.view.ViewGroup;

import self.tutorial.english.R;
import self.tutorial.english.app.adapter.ConstructorAdapter;
import self.tutorial.english.app.adapter.OwnerAdapter;
import self.tutorial.english.app.interfaces.IConstructorCallback;
import self.tutorial.english.app.model.general.Content;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.Constructor;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.util.constructor.ConstructorItem;

public class FragmentConstructor
        extends FragmentWithList
        implements IConstructorCallback {

    public FragmentConstructor() {
    }

    /**
     * These flags are read by the FragmentWithList base. The no-arg constructor leaves them as the
     * base sets them.
     */
    public FragmentConstructor(Content content) {
        super(content);
        needMenu = true;
        needPlayer = false;
        needConstructorOptions = true;
    }

    @Override
    protected void requestContent() {
        // Models are requested only while the frontend has none, so later calls keep the list that
        // is already stored.
        Constructor frontend = (Constructor)content.getFrontend();
        if(frontend.getModels() == null) {
            frontend.setModels(ContentService.get().getConstructorDetails(content.getFrontend()));
        }
    }

    @Override
    protected void tuneSubject() {
        super.tuneSubject();

        // These are set after super.tuneSubject(), so they override whatever the base chose for
        // both language flags.
        rusEmpty = true;
        engEmpty = true;
    }

    @Override
    protected OwnerAdapter instantiateAdapter() {
        // An existing adapter is returned unchanged, so a new adapter is built only on the first
        // call.
        return adapter != null ? adapter : new ConstructorAdapter(list, rootView, (Constructor) content.getFrontend(), this, this);
    }

    @Override
    protected void initContent() {
        if(rootView == null) {
            // The layout is inflated before super.initContent(), so the base sets up this layout.
            // A rootView kept from an earlier call is reused.
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_constructor, null, false);
        }
        super.initContent();
    }

    @Override
    protected void initAddonsButton() {
        super.initAddonsButton();
    }

    @Override
    public void setTitle(String title) {
    }

    /**
     * The error, incorrect and success callbacks are empty, so reaching them changes nothing in
     * this fragment.
     */
    public void error(final ConstructorItem item) {
    }

    public void incorrect(final ConstructorItem item) {
    }

    public void success(ConstructorItem item) {
    }

    public void next(ConstructorItem item) {
        // The item's source must be a Primitive in the adapter's list. The true flag is passed
        // through to the adapter's select.
        adapter.select((Primitive) item.getSource(), true);
    }

    public boolean isPartsVisible() {
        return ((Constructor)content.getFrontend()).isPartsVisible();
    }

    /**
     * Always returns false for this fragment.
     */
    public boolean isTranslateForceVisible() {
        return false;
    }
}
