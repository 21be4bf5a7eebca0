/*
 * Renders a list of Subject models as rows inside the container's main_menu_holder and handles
 * taps on them. The constructor renders at once: the holder is cleared and one row per subject
 * comes from getItemView. Rows are cached on the Subject through getSavedView/setSavedView, which
 * subclasses override to use their own cache. A row tap either sends a locked subject to
 * MarketService, starts a background load and activates the subject on success, or activates it
 * directly.
 */
package self.tutorial.english.app.viewmodel.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.ISubjectLoadCallback;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.service.MarketService;
import self.tutorial.english.app.service.SubjectLoadTaskService;
import self.tutorial.english.app.task.DownloadTask;
import self.tutorial.english.app.viewmodel.EHArrayViewModel;
import self.tutorial.english.app.viewmodel.custom.TintImageView;

public class MainMenu extends EHArrayViewModel implements View.OnClickListener {
    /**
     * Assigned only in modelsToView, and scrollToTop depends on it.
     */
    protected ViewGroup menuHolder;

    public MainMenu(List<Subject> subjects, ViewGroup container) {
        super(subjects, container);
        // Called from the super-constructor chain of subclasses too, so an overriding
        // modelsToView/getItemView runs before the subclass constructor body.
        modelsToView();
    }

    @Override
    public void modelsToView() {
        menuHolder = (ViewGroup) ((View)view).findViewById(R.id.main_menu_holder);
        // Clearing first keeps repeated calls from duplicating rows, and detaches cached row views
        // so they can be added again without already having a parent.
        menuHolder.removeAllViews();
        for (Subject subject : models) {
            menuHolder.addView(getItemView(subject));
        }
    }

    public void scrollToTop() {
        // Posting defers the scroll until pending layout is done. The holder's grandparent must be
        // a ScrollView or the cast fails.
        menuHolder.post(new Runnable() {
            @Override
            public void run() {
                ((ScrollView)menuHolder.getParent().getParent()).scrollTo(0, 0);
            }
        });
    }

    @Override
    public View getItemView(final Subject subject) {
        View view = getSavedView(subject);
        if(view == null) {
            // The view is inflated detached (null root), and the tag is set only on first
            // inflation. onClick reads the Subject back from this tag.
            view = LayoutInflater.from(ContextService.get().getActivity()).inflate(R.layout.menu_item_main, null, false);
            view.setTag(subject);
        }

        TextView name = (TextView) view.findViewById(R.id.main_menu_item_name);
        TintImageView info = (TintImageView) view.findViewById(R.id.main_menu_item_info);
        ImageView logo = (ImageView) view.findViewById(R.id.main_menu_item_image);
        TextView description = (TextView) view.findViewById(R.id.main_menu_item_description);
        View additional = view.findViewById(R.id.main_menu_item_additional);
        View video = view.findViewById(R.id.main_menu_item_inc_video);
        View audio = view.findViewById(R.id.main_menu_item_inc_audio);
        TextView price = (TextView) view.findViewById(R.id.main_menu_item_price);

        name.setText(subject.getName());
        description.setText(subject.getDescription());
        File logoFile;

        try {
            // Only the file-name part of the logo path is looked up in the image storage
            // directory; for example "img/cat.png" is checked as "cat.png". A null result means no
            // local file, and the logo is hidden.
            logoFile = FileSystemService.get().isFileExists(new File(FileSystemService.get().getImageStorage()), FilenameUtils.getName(subject.getLogo()));
            if(logoFile != null) {
                Picasso.with(view.getContext()).load(logoFile).into(logo);
                logo.setVisibility(View.VISIBLE);
            }
            else {
                logo.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logo.setVisibility(View.GONE);
        }
        // This check runs last, so a null or empty logo hides the image even if a matching file
        // was found above.
        if (subject.getLogo() == null || subject.getLogo().isEmpty()) logo.setVisibility(View.GONE);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subject.openDetails();
            }
        });

        // The main menu always hides the additional area (price, media markers); ShopMenu turns it
        // back on.
        additional.setVisibility(View.GONE);

        // One shared listener serves all rows; it tells subjects apart by the view tag set at
        // inflation.
        view.setOnClickListener(this);

        // Cached so the next getItemView for this subject reuses this view instead of inflating a
        // new one; each menu keeps its own view (see setSavedView).
        setSavedView(subject, view);

        return view;
    }

    /**
     * Left empty; rows are refreshed only by calling modelsToView again.
     */
    @Override
    public void update() {

    }

    protected View getSavedView(Subject subject) {
        return subject.getMainMenuView();
    }

    protected void setSavedView(Subject subject, View view) {
        subject.setMainMenuView(view);
    }

    @Override
    public void onClick(final View v) {

        final Subject s = (Subject) v.getTag();

        // A locked subject goes to the market when it is unpaid, or when its payment type is 1
        // even if paid. For example, a locked, paid subject with payment type 2 falls through to
        // loading or activation.
        if(s.isLocked() && (!s.isPaid() || s.getPaymentType() == 1)) {
            MarketService.get().process(s, true);
        }
        else {
            // A background load starts only for subjects that are not loaded, have a type other
            // than 0 and are not custom; all others activate immediately.
            if(!s.isLoaded() && s.getType() != 0 && !s.isCustom()) {
                SubjectLoadTaskService.get().create(new ISubjectLoadCallback() {
                    @Override
                    public Subject getSubject() {
                        return s;
                    }

                    @Override
                    public String getTaskId() {
                        // For example, subject id 7 gives the task id "LoadSubject7".
                        return "LoadSubject" + s.getId();
                    }

                    @Override
                    public int getGlobalId() {
                        // The global id is the subject id offset by DownloadTask.TYPE_SUBJECT.
                        return s.getId() + DownloadTask.TYPE_SUBJECT;
                    }

                    @Override
                    public void cancel() {}

                    @Override
                    public void success(Object... params) {
                        // Activation happens only on success; cancel and error do nothing, so a
                        // failed load leaves the subject inactive.
                        s.activate();
                    }

                    @Override
                    public void error(String error) {}

                    @Override
                    public boolean activeNotification() {
                        return true;
                    }

                    @Override
                    public ViewGroup getProgressHolder() {
                        // Progress is drawn inside the tapped row's own download_progress holder.
                        return (ViewGroup) v.findViewById(R.id.download_progress);
                    }

                    @Override
                    public boolean needProgressBar() {
                        return true;
                    }

                    @Override
                    public boolean withNotification() {
                        return true;
                    }
                });
            }
            else {
                s.activate();
            }
        }
    }
}
