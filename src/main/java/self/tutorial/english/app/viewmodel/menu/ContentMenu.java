/*
 * Builds and drives a navigation menu of Subject rows inside a scroll view. Each child of the
 * menu's subject becomes a row, folder rows expand in place to show their own children, and
 * tapping a leaf row either starts a background load or opens it directly. Row views are cached on
 * each Subject through getSavedView and setSavedView, so expanding, selecting and activating all
 * reach the same view objects that getItemView built. The fields opened, selected and sortableOn
 * carry state between clicks, and selected is stored per menu subject in preferences so
 * restoreLastState can reopen the path to it later. For custom or sortable subjects the menu also
 * shows add and sort controls, and a popup menu offers favourite and delete actions.
 */
package self.tutorial.english.app.viewmodel.menu;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import self.tutorial.english.R;
import self.tutorial.english.app.dialog.FileSelectorCustomNameDialog;
import self.tutorial.english.app.dialog.OperationCompletedDialog;
import self.tutorial.english.app.enums.ENDialogType;
import self.tutorial.english.app.interfaces.IDrawerMenu;
import self.tutorial.english.app.interfaces.IFileSelectWithCustomNameCallback;
import self.tutorial.english.app.interfaces.INotificationDialogCallback;
import self.tutorial.english.app.interfaces.IOperationCompletedDialogCallback;
import self.tutorial.english.app.interfaces.IScrolledView;
import self.tutorial.english.app.interfaces.ISubjectLoadCallback;
import self.tutorial.english.app.materialdesign.views.ButtonFlat;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.service.AlertService;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.service.MarketService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.service.SubjectLoadTaskService;
import self.tutorial.english.app.service.ViewerService;
import self.tutorial.english.app.task.DownloadTask;
import self.tutorial.english.app.util.DropDownUtils;
import self.tutorial.english.app.util.imp.SubjectImportProcessor;
import self.tutorial.english.app.viewmodel.EHArrayViewModel;
import self.tutorial.english.app.viewmodel.custom.DragLinearLayout;
import self.tutorial.english.app.viewmodel.custom.TintImageView;

/**
 * Menu view model for one parent subject, and also the click listener for every row container.
 * onClick therefore receives either a row container or, from an animated activate, a whole cached
 * row view; both are tagged with the row's Subject.
 */
public class ContentMenu extends EHArrayViewModel implements View.OnClickListener {


    /**
     * Scroll view holding the normal, non-draggable list of rows. It is hidden while sort mode
     * shows the draggable list, and showChilds and scrollToSubject use it to bring a row into
     * view.
     */
    protected ScrollView menuScroll;
    /**
     * Direct parent of the top-level rows. modelsToView clears and refills it, and sort mode reads
     * its children in order to build the draggable copy.
     */
    protected ViewGroup menuHolder;

    /**
     * Advert image shown above the menu when an advert file exists. It is hidden otherwise, and
     * always hidden for custom subjects.
     */
    protected ImageView advertHolder;
    protected View advertDivider;

    /**
     * Subject whose children showChilds expanded most recently. hideLastOpened collapses upward
     * from here when only one branch may stay open.
     */
    protected Subject opened;
    /**
     * Subject whose row is highlighted. select sets it, and so does a successful open in onClick;
     * saveCurrentState stores it under the menu subject's id.
     */
    protected Subject selected;
    /**
     * True while the draggable sort list is on screen. The sort button flips it and reads it to
     * choose between entering sort mode and saving the new order.
     */
    protected boolean sortableOn;

    /**
     * Preference key prefix. An underscore and a subject id are appended, so each menu remembers
     * its own last selected item.
     */
    protected static final String STATE_LAST_SELECTED = "ContentMenu_STATE_LAST_SELECTED";

    /**
     * The view must implement IScrolledView, because modelsToView casts it at once to find the
     * scroll view, the holders and the buttons. modelsToView also iterates models, which this
     * constructor does not set itself.
     */
    public ContentMenu(Subject subject, IScrolledView view) {
        super(subject, view);
        sortableOn = false;
        modelsToView();
    }


    /**
     * Rebinds the whole screen from the current models: advert, one row per child subject, home
     * buttons, title, and the add and sort controls. It runs from the constructor and again from
     * refresh, so every listener here is set anew on each rebuild. Rows come back from the Subject
     * view cache rather than being inflated again.
     */
    @Override
    public void modelsToView() {
        menuScroll = (ScrollView) ((IScrolledView) view).getViewHolder();
        menuHolder = (ViewGroup) menuScroll.findViewById(R.id.content_menu_holder);
        advertHolder = (ImageView) ((IScrolledView) view).getContainer().findViewById(R.id.advert_image);
        advertDivider = ((IScrolledView) view).getContainer().findViewById(R.id.advert_divider);
        try {
            // Only a null result counts as no advert. Any exception while loading the bitmap falls
            // into the catch, which hides the advert and its divider.
            if (FileSystemService.get().isAdvertFileExists() != null) {
                advertHolder.setImageBitmap(FileSystemService.get().getAdvert());
                advertHolder.setVisibility(View.VISIBLE);
                if (advertDivider != null) advertDivider.setVisibility(View.GONE);
            } else {
                advertHolder.setVisibility(View.GONE);
                if (advertDivider != null) advertDivider.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            advertHolder.setVisibility(View.GONE);
            if (advertDivider != null) advertDivider.setVisibility(View.GONE);
        }
        // Custom subjects never show the advert, whatever the block above decided.
        if (subject.isCustom()) {
            advertHolder.setVisibility(View.GONE);
        }


        // Cached row views keep their identity across rebuilds, and Android refuses to add a view
        // that still has a parent. Clearing the holder first detaches them, so getItemView can
        // hand back the same views to be added again.
        menuHolder.removeAllViews();
        for (Subject subj : models) {
            menuHolder.addView(getItemView(subj));
        }

        // The optional home button and the home view both return to the main menu with the same
        // argument. Only the button's visibility depends on a preference, and update applies that
        // preference again later.
        final View buttonHomeMenu = ((IScrolledView) view).getContainer().findViewById(R.id.goto_main_menu_button);

        buttonHomeMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewerService.get().returnToMainMenu(false);
            }
        });


        buttonHomeMenu.setVisibility(PreferenceService.get().getBoolean(R.string.OPTION_BUTTON_HOME_VISIBLE) ? View.VISIBLE : View.GONE);

        ((IScrolledView) view).getContainer().findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewerService.get().returnToMainMenu(false);
            }
        });


        ((TextView) ((IScrolledView) view).getContainer().findViewById(R.id.content_title)).setText(subject.getName());
        // The controls block is used only when the layout contains it. It is shown for custom
        // subjects, or for subjects with a non-zero custom type that allow sorting, and hidden
        // otherwise.
        View controls = ((IScrolledView) view).getContainer().findViewById(R.id.content_menu_custom_controls);
        if (controls != null) {
            if (subject.isCustom() || (subject.getCustomType() != 0 && subject.canSortable())) {
                final ScrollView dragLinearLayoutHolder = (ScrollView) ((IScrolledView) view).getContainer().findViewById(R.id.content_menu_holder_draggable_holder);
                final DragLinearLayout dragLinearLayout = (DragLinearLayout) ((IScrolledView) view).getContainer().findViewById(R.id.content_menu_holder_draggable);
                // The draggable list gets its own scroll view holder, which sort mode swaps in
                // place of menuScroll.
                dragLinearLayout.setContainerScrollView(dragLinearLayoutHolder);
                final ButtonFlat buttonAdd = (ButtonFlat) controls.findViewById(R.id.button_add);
                final ButtonFlat buttonSort = (ButtonFlat) controls.findViewById(R.id.button_sort);
                buttonAdd.setVisibility(subject.canAddChild() ? View.VISIBLE : View.GONE);
                // Sorting is offered only when there are at least two rows, so with zero or one
                // child the sort button stays hidden.
                buttonSort.setVisibility(subject.canSortable() && menuHolder.getChildCount() > 1 ? View.VISIBLE : View.GONE);
                controls.setVisibility(View.VISIBLE);
                buttonAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen file and name are imported under this subject. The subject
                        // then reloads its children and the viewer refreshes so the new row
                        // appears. Cancelling does nothing.
                        new FileSelectorCustomNameDialog(ContextService.get().getActivity(), subject.getCustomOpenTitle(), new IFileSelectWithCustomNameCallback() {
                            @Override
                            public void select(File selectedFile, String customName) {
                                SubjectImportProcessor.create(subject, selectedFile, customName);
                                subject.updateChilds();
                                ViewerService.get().refresh();

                            }

                            @Override
                            public void cancel() {

                            }


                        }
                                , subject.getCustomFileTypesArray()
                        ).show();

                    }
                });


                buttonSort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Second press: the order now in the draggable list is written back as
                        // weights. The temporary list is emptied and swapped out, the button label
                        // changes back, and the children are reloaded before the viewer refreshes.
                        if (sortableOn) {
                            sorting(dragLinearLayout);
                            dragLinearLayout.removeAllViews();
                            dragLinearLayoutHolder.setVisibility(View.GONE);
                            menuScroll.setVisibility(View.VISIBLE);
                            buttonSort.setText("Сортировка");
                            buttonAdd.setEnabled(true);
                            sortableOn = false;
                            subject.updateChilds();
                            ViewerService.get().refresh();
                        } else {
                            // First press: each current row is copied, in menu order, into a plain
                            // text item tagged with the same Subject. sorting can later read the
                            // new order straight from the draggable list's children.
                            for (int i = 0; i < menuHolder.getChildCount(); i++) {
                                View v1 = menuHolder.getChildAt(i);
                                Subject sb = (Subject) v1.findViewById(R.id.content_menu_item_container).getTag();
                                TextView tv1 = (TextView) LayoutInflater.from(ContextService.get().getActivity()).inflate(R.layout.menu_item_swapped, dragLinearLayout, false);
                                tv1.setBackgroundColor(Color.WHITE);
                                tv1.setTag(sb);
                                tv1.setText(sb.getName());
                                dragLinearLayout.addView(tv1);
                                // Index i addresses the item just added only while the draggable
                                // list starts empty, which the save branch keeps true by clearing
                                // it. Each item acts as its own drag handle.
                                dragLinearLayout.setViewDraggable(dragLinearLayout.getChildAt(i), dragLinearLayout.getChildAt(i));

                            }
                            dragLinearLayoutHolder.setVisibility(View.VISIBLE);
                            menuScroll.setVisibility(View.GONE);
                            buttonSort.setText("Сохранить");
                            buttonAdd.setEnabled(false);
                            sortableOn = true;
                            // The long-press hint appears only while its preference is true.
                            // Choosing the dialog's action saves false, so the hint is not shown
                            // again.
                            if (PreferenceService.get().getBoolean(R.string.OPTION_FAVORITE_HELP_DEFAULT_VISIBLE))
                                AlertService.showNotificationDialog(ENDialogType.WARNING, "Для перемещения элемента используйте \"Долгое нажатие\"", new INotificationDialogCallback() {
                                    @Override
                                    public void action() {
                                        PreferenceService.get().save(R.string.OPTION_FAVORITE_HELP_DEFAULT_VISIBLE, false);
                                    }

                                    @Override
                                    public void cancel() {

                                    }

                                    @Override
                                    public String getActionText() {
                                        return "Не показывать";
                                    }
                                });
                        }
                    }
                });
            } else {
                controls.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Returns the row for one subject, reusing the view cached on the subject and inflating a new
     * one only when none exists, so the layout choice matters only for that first inflation.
     * Example: a type 0 subject whose parent has no parent gets the top-level layout; every other
     * subject gets the child layout.
     */
    @Override
    public View getItemView(Subject subject) {
        int layout = subject.getType() == 0 && subject.getParent().getParent() == null ? R.layout.menu_item_content : R.layout.menu_item_content_child;
        final View view = getSavedView(subject) != null ? getSavedView(subject) : LayoutInflater.from(ContextService.get().getActivity()).inflate(layout, null, false);

        // The price text is filled only for locked, unpaid subjects and is not cleared otherwise,
        // so a reused view keeps whatever text it had.
        if (subject.isLocked() && !subject.isPaid()) {
            ((TextView) view.findViewById(R.id.content_menu_item_price)).setText(String.valueOf(subject.getPrice()) + " " + subject.getCurrency());
        }
        final View itemContainer = view.findViewById(R.id.content_menu_item_container);
        // Both the row and its container carry the Subject. onClick reads the tag of whichever of
        // the two it is given, and sort mode reads the container's tag.
        view.setTag(subject);
        itemContainer.setTag(subject);


        TextView name = (TextView) view.findViewById(R.id.content_menu_item_name);
        ImageView image = (ImageView) view.findViewById(R.id.content_menu_item_image);
        ImageView play = (ImageView) view.findViewById(R.id.content_menu_item_preview_play);
        TextView description = (TextView) view.findViewById(R.id.content_menu_item_description);

        CheckBox cb = (CheckBox) view.findViewById(R.id.content_menu_item_check);
        cb.setTag(subject);

        // The checkbox mirrors the subject's checked flag, and onCheckItem saves any change by
        // reading the Subject back from the checkbox tag.
        cb.setChecked(subject.isChecked());
        cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckItem(v);
            }
        });


        // Folder subjects that sit directly under a parentless parent get a bold name unless they
        // are shown as menus. Nothing here sets the typeface back to normal.
        if (subject.getType() == 0 && subject.getParent() != null && subject.getParent().getParent() == null) {
            if (!subject.isShowAsMenu())
                name.setTypeface(Typeface.DEFAULT_BOLD);
        }


        name.setText(subject.getName());

        // The image branch runs when either the logo or the description is non-empty, because &&
        // binds tighter than ||. The logo is looked up by its bare file name inside the image
        // storage folder.
        if (subject.getLogo() != null && !subject.getLogo().isEmpty() || subject.getDescription() != null && !subject.getDescription().isEmpty()) {
            description.setText(subject.getDescription());
            try {

                File file = FileSystemService.get().isFileExists(new File(FileSystemService.get().getImageStorage()), FilenameUtils.getName(subject.getLogo()));
                if (file != null) {
                    Picasso.with(view.getContext())
                            .load(file)
                            .into(image);
                    image.setVisibility(View.VISIBLE);
                    // The play badge is shown only for non-folder subjects that include video, and
                    // only when the logo file was found.
                    if (subject.getType() != 0 && subject.includeVideo())
                        play.setVisibility(View.VISIBLE);
                } else {
                    image.setVisibility(View.GONE);
                    view.findViewById(R.id.content_menu_item_image_holder).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                image.setVisibility(View.GONE);
                view.findViewById(R.id.content_menu_item_image_holder).setVisibility(View.GONE);

            }
        }
        // Description visibility is decided separately from the image, so a row can show text
        // without an image or an image without text.
        if (subject.getDescription() != null && !subject.getDescription().isEmpty())
            description.setVisibility(View.VISIBLE);
        else description.setVisibility(View.GONE);


        // Clicks are taken on the container rather than on the whole row, which is why the
        // container carries the tag as well.
        itemContainer.setOnClickListener(this);


        // The view is cached on the subject so that later expand, select and activate calls find
        // this exact view. updateIcon then sets the arrow from the child container's current
        // visibility.
        setSavedView(subject, view);
        updateIcon(subject, view);
        return view;

    }

    /**
     * Saves the checked state on every tap. v must be a CheckBox tagged with its Subject, as
     * getItemView sets it up.
     */
    protected void onCheckItem(View v) {
        Subject item = (Subject) v.getTag();
        item.setChecked(((CheckBox) v).isChecked());
        item.save();

    }


    /**
     * The row view cache lives on the Subject itself. It returns null until getItemView has built
     * that subject's row.
     */
    protected View getSavedView(Subject subject) {
        return subject.getDrawerMenuView();
    }

    protected void setSavedView(Subject subject, View view) {
        subject.setDrawerMenuView(view);
    }


    /**
     * Delegates only when the host view is a drawer menu; for any other view this call and its
     * siblings below do nothing.
     */
    public void disable() {
        if (view instanceof IDrawerMenu) {
            ((IDrawerMenu) view).disable();
        }
    }

    public void enable() {
        if (view instanceof IDrawerMenu) {
            ((IDrawerMenu) view).enable();
        }
    }


    /**
     * Reloads the children, rebuilds every row, and then applies the current selection again
     * without animation. Any folder on its path that is collapsed gets expanded again along the
     * way.
     */
    public void refresh() {
        subject.updateChilds();
        models = subject.getChilds();
        modelsToView();
        activate(selected, false);
    }


    /**
     * Lighter than refresh: rows are not rebuilt. It only re-reads the home button preference and
     * activates the selection path again.
     */
    @Override
    public void update() {
        ((IScrolledView) view).getContainer().findViewById(R.id.goto_main_menu_button).setVisibility(PreferenceService.get().getBoolean(R.string.OPTION_BUTTON_HOME_VISIBLE) ? View.VISIBLE : View.GONE);
        activate(selected, false);
    }

    /**
     * Expands every folder on the path from this menu's subject down to target, then selects the
     * target, or clicks it when animate is true. Example: for C under B under A, where A's parent
     * is a top subject, the chain is [B, A], reversed to [A, B]. current steps through A and then
     * B, expanding each collapsed one, and finally becomes B's child C.
     */
    public void activate(Subject target, boolean animate) {
        // the parent chain is collected from the requested subject, the menu item may be its parent
        Subject tmp = target;

        // Type 1 rows never expand (toggleChilds returns early for them), so a type 2 child of a
        // type 1 parent is shown through its parent's row. Top subjects are not redirected.
        if (target != null && target.getType() == 2 && target.getParent() != null && target.getParent().getType() == 1 && !target.isTopSubject()) {
            target = target.getParent();
        }


        // Targets with no parent are ignored. So are targets whose path breaks because a parent id
        // is not found among the current subject's children.
        if (target != null && target.getParent() != null) {
            List<Subject> topParents = new ArrayList<>();
            // The walk stops below the first top subject, so that subject itself is never
            // expanded. It walks from tmp, the original target, so a redirected target's own type
            // 1 parent is still on the chain.
            while (tmp.getParent() != null && !tmp.getParent().isTopSubject()) {
                topParents.add(tmp.getParent());
                tmp = tmp.getParent();
            }

            Subject current = this.subject;


            // Reversed so the walk runs from the outermost folder downward, since a folder's row
            // exists only after its parent has been expanded.
            Collections.reverse(topParents);
            for (Subject p : topParents) {
                current = current.getChild(p.getId());
                if (current == null)
                    break;
                if (getSavedView(current) != null) {
                    // Only collapsed folders are toggled, because toggling an open one would
                    // collapse it.
                    if (getSavedView(current).findViewById(R.id.content_menu_item_childs).getVisibility() == View.GONE) {
                        if (current.getType() == 0 && current.getParent() != null && current.getParent().getParent() == null) {
                            ((TextView) getSavedView(current).findViewById(R.id.content_menu_item_name)).setTypeface(Typeface.DEFAULT_BOLD);
                        }
                        toggleChilds(current);
                    }
                }
            }


            if (current == null)
                return;

            // When the path already ends at the target, as after the redirect to a type 1 parent,
            // no further lookup is needed. Otherwise the target is looked up among the last
            // folder's children, and getChild may return null.
            if (current.getId() != target.getId()) {
                current = current.getChild(target.getId());
            }

            // An animated activation goes through onClick with the whole row view, which carries
            // the same Subject tag. Folders then toggle, and leaves open or load, as if tapped.
            if (animate)
                onClick(getSavedView(current));
            else {
                select(current);
            }
        }
    }

    public void openDrawer() {
        if (view instanceof IDrawerMenu) {
            ((IDrawerMenu) view).openDrawer();
        }
    }


    public void closeDrawer() {
        if (view instanceof IDrawerMenu) {
            ((IDrawerMenu) view).closeDrawer();
        }
    }

    /**
     * Expands or collapses a folder row depending on whether its child container is currently
     * gone. The container is cleared before the type check, so a type 1 row ends with no child
     * views and never expands.
     */
    public void toggleChilds(Subject opened) {
        toggleChilds(opened, false);
    }

    public void toggleChilds(Subject opened, boolean animate) {
        final View view = getSavedView(opened);
        final ViewGroup childsParent = (ViewGroup) view.findViewById(R.id.content_menu_item_childs);
        childsParent.removeAllViews();

        if (opened.getType() == 1) return;

        if (childsParent.getVisibility() == View.GONE) {
            showChilds(opened, animate);

        } else {
            hideChilds(opened);
        }


    }

    protected void showChilds(Subject subject) {
        showChilds(subject, false);
    }

    /**
     * Builds the child rows each time the folder expands, caching each child's view on its
     * Subject, and then records this subject as opened. With the one-active-menu option, the last
     * opened branch is collapsed first, walking up from it and stopping at this subject's parent.
     */
    protected void showChilds(final Subject subject, boolean animate) {
        final View view = getSavedView(subject);
        final ViewGroup childsParent = (ViewGroup) view.findViewById(R.id.content_menu_item_childs);
        childsParent.removeAllViews();

        // Nested folders, meaning type 0 subjects that have a grandparent, switch to the expanded
        // background colour; hideChilds switches it back.
        if (subject.getType() == 0 && subject.getParent().getParent() != null)
            view.findViewById(R.id.content_menu_item_text_holder).setBackgroundResource(R.color.content_menu_item_folder_expanded);

        int parentPaddingLeft = view.findViewById(R.id.content_menu_item_container).getPaddingLeft();
        int childPaddingLeft = getSavedView(models.get(0)).findViewById(R.id.content_menu_item_container).getPaddingLeft();

        // Child rows come from the Subject cache when present. Clearing this container above
        // detaches them, so they can be added again.
        for (Subject child : subject.getChilds()) {
            View c = getItemView(child);
            setSavedView(child, c);
            childsParent.addView(c);
            // Measuring with zero specs asks each row for its natural size before layout.
            c.measure(0, 0);

        }
        if (PreferenceService.get().getBoolean(R.string.OPTION_ONE_ACTIVE_MENU)) {
            hideLastOpened(subject);
        }
        opened = subject;
        // With animation, the container becomes visible when the animation starts, and the arrow
        // is updated at that moment because updateIcon reads the visibility. Without animation the
        // row is also scrolled into view.
        if (animate) {
            Animation show = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_down_show);
            show.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    childsParent.setVisibility(View.VISIBLE);
                    updateIcon(subject, view);

                }

                @Override
                public void onAnimationEnd(Animation animation) {


                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            childsParent.startAnimation(show);
        } else {
            childsParent.setVisibility(View.VISIBLE);


            menuScroll.requestChildFocus(view, view);
            updateIcon(subject, view);

        }
    }

    public void hideAll() {
        hideLastOpened(null);
    }

    /**
     * Collapses the last opened folder and its ancestors, walking up until a top subject,
     * opForSave's parent or opForSave itself is reached. Example: opened is D under C under B, and
     * opForSave's parent is B, so D and C are collapsed and the walk stops at B. A null argument,
     * as from hideAll, collapses the chain up to the top subject. The opened field is left
     * unchanged.
     */
    protected void hideLastOpened(Subject opForSave) {
        if (opened == null || opened.equals(opForSave)) return;

        Subject buf = opened;
        if (buf != null) {

            if (opForSave != null && buf.equals(opForSave.getParent())) return;

            while (buf != null && !buf.isTopSubject() && (opForSave == null || !buf.equals(opForSave.getParent())) && (opForSave == null || !buf.equals(opForSave))) {
                hideChilds(buf);
                buf = buf.getParent();
            }

        }

    }

    /**
     * Sets the arrow on folder rows from the child container's visibility: expand-more while open,
     * navigate-next while closed. Non-folder rows hide the icon but keep its space. Locked
     * subjects, and rows without an icon view, are left as they are.
     */
    protected void updateIcon(Subject subject, View view) {
        if (view.findViewById(R.id.content_menu_item_icon) != null) {
            TintImageView image = (TintImageView) view.findViewById(R.id.content_menu_item_icon);
            if (!subject.isLocked()) {
                if (subject.getType() == 0 && !subject.isShowAsMenu()) {
                    image.setVisibility(View.VISIBLE);
                    if (view.findViewById(R.id.content_menu_item_childs).getVisibility() == View.VISIBLE) {
                        image.setImageResource(R.drawable.ic_expand_more_black_24dp);

                    } else {
                        image.setImageResource(R.drawable.ic_navigate_next_black_24dp);
                    }
                } else {
                    image.setVisibility(View.INVISIBLE);
                }


            }
        }
    }

    protected void hideChilds(Subject subject) {
        hideChilds(subject, false);
    }

    /**
     * With animation, the children are removed and the container hidden only when the animation
     * ends, so they stay visible while it plays. The arrow is updated after that, since it reads
     * the visibility.
     */
    protected void hideChilds(final Subject subject, boolean animate) {
        final View view = getSavedView(subject);
        final ViewGroup childsParent = (ViewGroup) view.findViewById(R.id.content_menu_item_childs);
        if (subject.getType() == 0 && subject.getParent().getParent() != null)
            view.findViewById(R.id.content_menu_item_text_holder).setBackgroundResource(R.color.content_menu_item_folder_collapsed);

        if (animate) {
            Animation hide = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_up_hide);
            hide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    childsParent.removeAllViews();
                    childsParent.setVisibility(View.GONE);
                    updateIcon(subject, view);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            childsParent.startAnimation(hide);
        } else {
            childsParent.removeAllViews();
            childsParent.setVisibility(View.GONE);

            updateIcon(subject, view);
        }
    }


    public Subject getSelectedItem() {
        return selected;
    }


    /**
     * Highlights a subject's row and makes it the selection, but only when that row has already
     * been built. Otherwise selected keeps its old value, and the old selection's icon is
     * refreshed and scrolled to instead. Subjects without a parent are ignored.
     */
    public void select(final Subject subject) {
        if (subject == null || subject.getParent() == null) {
            return;
        }
        if (getSavedView(subject) != null) {
            // The previous row loses its highlight before the new one is marked, so only the
            // latest selection stays highlighted.
            unselectCurrentItem();
            getSavedView(subject).findViewById(R.id.content_menu_item_container).setSelected(true);
            selected = subject;
        }

        if (selected != null) {

            updateIcon(selected, getSavedView(selected));
            scrollToSubject(selected);

        }

    }


    /**
     * Asking the scroll view to focus the cached row makes it scroll until that row is visible.
     */
    protected void scrollToSubject(Subject subject) {
        menuScroll.requestChildFocus(getSavedView(subject), getSavedView(subject));
    }

    /**
     * Clears the highlight and refreshes the icon on the current selection without changing
     * selected itself; the caller sets the new value.
     */
    protected void unselectCurrentItem() {
        Subject lastSelected = getSelectedItem();
        if (lastSelected != null) {
            getSavedView(lastSelected).findViewById(R.id.content_menu_item_container).setSelected(false);
            updateIcon(lastSelected, getSavedView(lastSelected));
        }


    }

    /**
     * Applies the typeface to the names of every folder ancestor below the top subject. Each such
     * ancestor must already have a cached row.
     */
    protected void changeTypefaceParents(Subject subject, Typeface typeface) {
        Subject buf = subject.getParent();

        while (buf != null && !buf.isTopSubject()) {
            if (buf.getType() == 0)
                ((TextView) getSavedView(buf).findViewById(R.id.content_menu_item_name)).setTypeface(typeface);
            buf = buf.getParent();
        }
    }


    /**
     * Handles a row tap in one of three ways. Locked items that are unpaid, or that use payment
     * type 1, go to the market service; folders toggle their children with animation. Anything
     * else is opened, after a background load if it is not a folder and is not yet loaded.
     */
    @Override
    public void onClick(View v) {
        Subject subject = (Subject) v.getTag();
        if (subject.isLocked() && (!subject.isPaid() || subject.getPaymentType() == 1)) {
            MarketService.get().process(subject, false);
        } else
            if ((subject.getType() == 0 && !subject.isShowAsMenu())) {
                toggleChilds(subject, true);
            } else {
                // The old highlight is cleared at once, but selected changes only when the subject
                // opens, so during a load it still names the previous item.
                unselectCurrentItem();
                if (!subject.isLoaded() && subject.getType() != 0) {
                    SubjectLoadTaskService.get().create(new ISubjectLoadCallback() {
                                                            @Override
                                                            public Subject getSubject() {
                                                                return subject;
                                                            }

                                                            @Override
                                                            public String getTaskId() {
                                                                // The task id and the global id are both derived
                                                                // from the subject id. The global id adds
                                                                // DownloadTask.TYPE_SUBJECT to that id.
                                                                return "LoadSubject" + subject.getId();
                                                            }

                                                            @Override
                                                            public int getGlobalId() {
                                                                return subject.getId() + DownloadTask.TYPE_SUBJECT;
                                                            }

                                                            @Override
                                                            public boolean needProgressBar() {
                                                                return true;
                                                            }

                                                            @Override
                                                            public boolean withNotification() {
                                                                return true;
                                                            }

                                                            // On success the subject becomes selected, is
                                                            // activated and is saved as this menu's last
                                                            // selection. Error and cancel leave selected
                                                            // unchanged.
                                                            @Override
                                                            public void success(Object... parts) {
                                                                selected = subject;
                                                                selected.activate();
                                                                saveCurrentState();
                                                            }

                                                            @Override
                                                            public void error(String message) {

                                                            }

                                                            @Override
                                                            public void cancel() {

                                                            }

                                                            @Override
                                                            public ViewGroup getProgressHolder() {
                                                                // Progress is drawn inside the tapped view, which
                                                                // must contain a download_progress group.
                                                                return (ViewGroup) v.findViewById(R.id.download_progress);
                                                            }

                                                            @Override
                                                            public boolean activeNotification() {
                                                                return true;
                                                            }


                                                        }
                    );
                } else {

                    selected = subject;
                    selected.activate();
                    saveCurrentState();
                }

            }
    }


    /**
     * Saves the selected id under a key built from the prefix and the menu subject's id. Example:
     * with menu subject 12 and item 40 selected, 40 is stored under
     * ContentMenu_STATE_LAST_SELECTED_12. Nothing is written when no item is selected.
     */
    public void saveCurrentState() {
        if (selected != null) {
            PreferenceService.get().save(STATE_LAST_SELECTED + "_" + subject.getId(), selected.getId());
        }
    }

    /**
     * Static variant for callers without a menu instance. The key uses the id of the item's
     * target, so an item whose target is a menu's subject is restored by that menu's
     * restoreLastState. Items with no target are not saved.
     */
    public static void saveCurrentState(Subject item) {
        if (item != null) {
            Subject target = item.getTarget();
            if (target != null)
                PreferenceService.get().save(STATE_LAST_SELECTED + "_" + target.getId(), item.getId());

        }
    }


    /**
     * Reads the id saved for this menu, resolves it through ContentService and opens its path
     * again without animation. A missing preference or an unknown subject leaves the menu as it
     * is.
     */
    public void restoreLastState() {
        Integer subjectId;
        if ((subjectId = PreferenceService.get().getInteger(STATE_LAST_SELECTED + "_" + subject.getId())) != null) {
            Subject item;
            if ((item = ContentService.get().getSubject(subjectId)) != null) {
                activate(item, false);
            }
        }
    }


    /**
     * Writes each item's position as its weight and saves the items one by one, so the first row
     * gets weight 0, the next 1, and so on. Each child must carry its Subject as tag, as sort mode
     * sets up.
     */
    protected void sorting(ViewGroup holder) {
        for (int i = 0; i < holder.getChildCount(); i++) {
            View view = holder.getChildAt(i);
            Subject item = ((Subject) view.getTag());
            item.setWeight(i);
            item.save();
        }
    }

    /**
     * Shows a context popup for one subject, anchored at view, and returns it. Details and open
     * are always hidden; add-to-favourite appears only for subjects not yet in favourites, and
     * delete only for the user's own subjects.
     */
    public PopupMenu showPopupMenu(final Subject item, View view) {
        final PopupMenu popup = new PopupMenu(ContextService.get().getActivity(), view);
        popup.inflate(R.menu.menu_context_localmenu);
        DropDownUtils.setForceShowIcon(popup);


        popup.getMenu().findItem(R.id.action_context_local_details).setVisible(false);
        popup.getMenu().findItem(R.id.action_context_local_open).setVisible(false);
        popup.getMenu().findItem(R.id.action_context_local_addtofavorite).setVisible(!item.isFavorite());
        popup.getMenu().findItem(R.id.action_context_local_delete).setVisible(item.isMySubject());


        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {

                    case R.id.action_context_local_details:
                        item.openDetails();
                        break;
                    case R.id.action_context_local_open:
                        item.activate();
                        break;
                    case R.id.action_context_local_delete:
                        // Deletion happens only after confirmation. The item is also removed from
                        // the viewer's selected subject's child list when it is there, before this
                        // menu's subject reloads its children and the viewer refreshes.
                        new OperationCompletedDialog(ContextService.get().getActivity(), "Удаление", "Вы хотите удалить этот раздел?", new IOperationCompletedDialogCallback() {
                            @Override
                            public void operationAccept() {
                                SubjectImportProcessor.delete(item);
                                if (ViewerService.get().getSelected().getChilds() != null && ViewerService.get().getSelected().getChilds().contains(item)) {
                                    ViewerService.get().getSelected().getChilds().remove(item);
                                }
                                subject.updateChilds();
                                ViewerService.get().refresh();

                            }

                            @Override
                            public void operationCancel() {

                            }
                        }).show();
                        break;
                    case R.id.action_context_local_addtofavorite:
                        // After the item is added, the notification's action jumps to the
                        // favourites subject; cancelling the notification stays here.
                        ContentService.get().addToFavorites(item);
                        AlertService.showNotificationDialog(ENDialogType.WARNING, "Раздел добавлен в избранное", new INotificationDialogCallback() {
                            @Override
                            public void action() {
                                ContentService.get().getFavoriteSubject().activate();
                            }

                            @Override
                            public void cancel() {

                            }

                            @Override
                            public String getActionText() {
                                return "Перейти";
                            }
                        });
                        break;
                }
                // Returning false reports the click as not consumed, whichever action ran.
                return false;
            }
        });

        popup.show();
        return popup;

    }


}
