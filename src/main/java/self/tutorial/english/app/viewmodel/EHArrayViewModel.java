package self.tutorial.english.app.viewmodel;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import self.tutorial.english.app.interfaces.IScrolledView;
import self.tutorial.english.app.model.general.Subject;

/**
 * Base of the menus that show a list of subjects. The constructors only store their arguments;
 * each subclass builds its views itself by calling modelsToView().
 */
public abstract class EHArrayViewModel {

    /**
     * The container view (ViewGroup) or the scrolled view (IScrolledView) the menu is drawn into.
     */
    protected Object view;

    /**
     * The parent subject whose children are shown; null for a plain list of subjects.
     */
    protected Subject subject;

    protected List<Subject> models;

    public EHArrayViewModel(List<Subject> models, ViewGroup container) {
        this.models = models;
        this.view = container;
    }

    /**
     * The models are the subject's children as they are at this moment.
     */
    public EHArrayViewModel(Subject subject, IScrolledView view) {
        this.subject = subject;
        this.models = subject.getChilds();
        this.view = view;
    }

    /**
     * Puts one item view per model into the container.
     */
    public abstract void modelsToView();

    public abstract View getItemView(Subject subject);

    public abstract void update();

    public Subject getSubject() {
        return subject;
    }
}
