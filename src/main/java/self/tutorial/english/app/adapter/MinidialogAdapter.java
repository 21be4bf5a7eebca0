/*
 * Shows a minidialog as one flat list where each title is followed by its own items, with titles
 * and items using different layouts and check behaviour. When the dialog has any title, a check
 * box acts on a whole title group; otherwise the first row's box checks or unchecks everything and
 * other boxes act on single items. A title's checked flag is kept in step with its items:
 * unchecking one item clears the title, and checking the last unchecked item sets it. Rows are
 * never reused, so each row's layout is picked per model in instantiateView.
 */
package self.tutorial.english.app.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IListObserver;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.Minidialog;
import self.tutorial.english.app.model.general.primitive.MinidialogDetailItem;
import self.tutorial.english.app.model.general.primitive.MinidialogDetailTitle;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public class MinidialogAdapter extends TextAdapter {
    /**
     * This is fixed in the constructor from the frontend. It decides whether check boxes work on
     * title groups or on single items and the whole list.
     */
    protected boolean withTitles;

    public MinidialogAdapter(ListView listView, View viewEmpty, Minidialog frontend, IListObserver listObserver) {
        super(listView, viewEmpty, frontend, listObserver);
        withTitles = frontend.existAnyTitle();
    }

    protected void prepareModels() {
        models = new ArrayList<Primitive>();
        // Titles are followed by their own items in the flat list
        for (Primitive model : (List<Primitive>) frontend.getModels()) {
            models.add(model);
            if (model instanceof MinidialogDetailTitle) {
                MinidialogDetailTitle title = ((MinidialogDetailTitle) model);
                // A title with null items adds only itself. Items are added in the title's own
                // order, right after it.
                if (title.getItems() != null) for (MinidialogDetailItem item : title.getItems()) models.add(item);
            }
        }
        // The flattened list is passed to tuneModels before the adapter uses it.
        tuneModels();
    }

    protected void saveUnchecked() {
        ContentService.get().uncheckAll(frontend, MinidialogDetailTitle.class);
        // Titles and items are stored as separate types, so both are unchecked for this frontend.
        ContentService.get().uncheckAll(frontend, MinidialogDetailItem.class);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        return super.getView(position, null, parent);
    }

    protected View instantiateView(Primitive _model, ViewGroup viewGroup) {
        Minidialog minidialog = (Minidialog) frontend;
        if (_model instanceof MinidialogDetailTitle) {
            // itemResourceId must be set before the superclass call below, because that call
            // builds the view from it. An item gets the shadow layout when it is the last in its
            // group or whenever options are shown.
            itemResourceId = minidialog.isOptionsVisible() ? R.layout.frontend_minidialog_title : R.layout.frontend_minidialog_title_no_options;
        } else {
            itemResourceId = ((MinidialogDetailItem) _model).isLastItem() || minidialog.isOptionsVisible() ? R.layout.frontend_minidialog_item_with_shadow : R.layout.frontend_minidialog_item;
        }
        return super.instantiateView(_model, viewGroup);
    }

    protected void prepareView(View viewContainer, final Primitive _model, final int position) {
        super.prepareView(viewContainer, _model, position);
        final Minidialog minidialog = (Minidialog) frontend;
        final TextView number = (TextView) viewContainer.findViewById(R.id.number);
        final TintImageButton optionsVisible = (TintImageButton) viewContainer.findViewById(R.id.item_options_visible);
        final View container = viewContainer.findViewById(R.id.options_container);
        final View checkAll = viewContainer.findViewById(R.id.item_check_all);

        final TextView textViewEnglish = (TextView) viewContainer.findViewById(R.id.item_general_value);
        final TextView textViewRus = (TextView) viewContainer.findViewById(R.id.item_rus);
        final View draggedContainer = viewContainer.findViewById(R.id.dragged_container);

        if (number != null) number.setVisibility(minidialog.isNumberVisible() ? View.VISIBLE : View.INVISIBLE);

        final MinidialogDetailTitle title;
        if (_model instanceof MinidialogDetailTitle) {
            title = (MinidialogDetailTitle) _model;
            // A number of 0 shows as empty text; 3 shows as "3.".
            if (number != null) number.setText((title.getNumber() != 0 ? title.getNumber() + "." : ""));
            if (title.isTextFormatBold() && title.isTextFormatItalic()) {
                textViewEnglish.setTypeface(null, Typeface.BOLD_ITALIC);
            } else if (title.isTextFormatBold()) {
                textViewEnglish.setTypeface(null, Typeface.BOLD);
            } else if (title.isTextFormatItalic()) {
                // When neither format flag is set, the typeface is left as the layout gave it.
                textViewEnglish.setTypeface(null, Typeface.ITALIC);
            }
            if (title.getTextFormatColor() != null)
                textViewEnglish.setTextColor(Color.parseColor(title.getTextFormatColor()));

            if (title.getEng().isEmpty()) textViewEnglish.setVisibility(View.GONE);
            else textViewEnglish.setVisibility(View.VISIBLE);

            if (title.getRus().isEmpty()) textViewRus.setVisibility(View.GONE);
            else textViewRus.setVisibility(View.VISIBLE);

            // A title with both texts empty hides its whole text container, leaving only the
            // number and check area.
            draggedContainer.setVisibility(title.getEng().isEmpty() && title.getRus().isEmpty() ? View.GONE : View.VISIBLE);

            if (!minidialog.isOptionsVisible()) {
                final CheckBox check = (CheckBox) viewContainer.findViewById(R.id.item_check_all);
                if (check != null) {
                    check.setChecked(isCheckedItem(_model));
                    check.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (withTitles) {
                                // With titles present, the title's box checks or unchecks its own
                                // group; without titles, it acts on the whole list.
                                checkGroup(title, check.isChecked());
                            } else {
                                if (check.isChecked()) checkAll();
                                else uncheckAll();
                            }
                        }
                    });
                    // The tag lets the view be traced back to its title.
                    check.setTag(title);
                    check.setVisibility(frontend.getParent().isCheckVisible() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        } else {
            final MinidialogDetailItem item = (MinidialogDetailItem) _model;
            final TextView actorName = (TextView) viewContainer.findViewById(R.id.item_actor);
            final View visibleOptions = viewContainer.findViewById(R.id.item_options_visible);

            // Only the first item of a group shows its number, so one group has one number. A
            // number of 0 shows as empty text.
            if (number != null && item.isFirstItem())
                number.setText(item.getNumber() == 0 ? "" : item.getNumber() + ".");
            if (actorName != null && !item.getActor().isEmpty())
                actorName.setText(item.getActor() + ") ");
            if (_model.isShowEngRusForce()) {
                textViewEnglish.setVisibility(View.VISIBLE);
                textViewRus.setVisibility(View.VISIBLE);
            }

            if (actorName != null) {
                actorName.setVisibility(item.getActor().isEmpty() ? View.GONE : View.VISIBLE);
                // This tag marks the actor view for left-padding handling elsewhere; it is a
                // marker string, not a model.
                actorName.setTag("padding_left");
            }

            // The options area appears on the very first model of the flat list, or on every item
            // when the dialog's options are shown.
            if (models.indexOf(item) == 0 || minidialog.isOptionsVisible()) {
                container.setVisibility(View.VISIBLE);
                final CheckBox check = (CheckBox) viewContainer.findViewById(R.id.item_check_all);
                if (check != null) {
                    // The box state comes from the parent title when there is one, so every item
                    // of a checked group shows as checked.
                    check.setChecked(isCheckedTitle(_model));
                    check.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            if (withTitles) {
                                checkGroup(item.getParent(), check.isChecked());
                            } else {
                                // Without titles, the first item's box works as a check-all, and
                                // every other box toggles only its own item.
                                if (item.isFirstItem() || models.indexOf(item) == 0) {
                                    if (check.isChecked()) {
                                        checkAll();
                                    } else {
                                        uncheckAll();
                                    }
                                } else {
                                    checkItem(item, check.isChecked());
                                }
                            }
                        }
                    });
                    // With titles the tag is the title that owns the group, so a box can be traced
                    // to what it actually toggles.
                    check.setTag(withTitles ? item.getParent() : item);
                    check.setVisibility(frontend.getParent().isCheckVisible() ? View.VISIBLE : View.INVISIBLE);
                }
                visibleOptions.setVisibility(item.isFirstItem() || models.indexOf(item) == 0 ? View.VISIBLE : View.GONE);
            } else {
                container.setVisibility(View.GONE);
                visibleOptions.setVisibility(View.GONE);
            }

            // This runs after the branch above and decides again whether the check box shows: only
            // on the first item of a group or the first model in the list.
            checkAll.setVisibility(item.isFirstItem() || models.indexOf(item) == 0 ? View.VISIBLE : View.INVISIBLE);

            prepareOptions(viewContainer, _model, position);

            // The tint tells shown options from hidden ones, although the button is then hidden
            // straight away.
            optionsVisible.changeColorFilter(minidialog.isOptionsVisible() ? context.getResources().getColor(R.color.button_filter_default) : context.getResources().getColor(R.color.button_filter_inactive));
            optionsVisible.setVisibility(View.GONE);
            optionsVisible.setTag(item);
        }
    }

    @Override
    protected void prepareOptions(View viewContainer, final Primitive _model, int position) {
        super.prepareOptions(viewContainer, _model, position);
        Minidialog minidialog = (Minidialog) frontend;
        final TintImageButton constructor = (TintImageButton) viewContainer.findViewById(R.id.item_constructor);
        final TintImageButton dictionaryContext = (TintImageButton) viewContainer.findViewById(R.id.item_dictionary_context);

        // Only the constructor view is checked for null; the dictionary-context view is assumed to
        // exist whenever the constructor view does.
        if (constructor != null && !minidialog.isOptionsVisible()) {
            constructor.setVisibility(View.GONE);
            dictionaryContext.setVisibility(View.GONE);
        }
    }

    /**
     * The result works out to this: for an item with a parent, whether the parent title is checked
     * in the current mode; for anything else, the superclass's checked state. The last line
     * repeats the superclass check for a title, which can only be reached when that check was
     * already false.
     */
    protected boolean isCheckedTitle(Primitive _model) {
        if (_model instanceof MinidialogDetailItem) {
            MinidialogDetailItem item = (MinidialogDetailItem) _model;
            if (item.getParent() != null) {
                if (item.getParent().isChecked(mode)) return true;
            } else if (super.isCheckedItem(_model)) return true;
        } else if (super.isCheckedItem(_model)) return true;

        if (_model instanceof MinidialogDetailTitle) return super.isCheckedItem(_model);
        else return false;
    }


    protected void checkItem(Primitive model, boolean checked) {
        if (model instanceof MinidialogDetailItem) {
            MinidialogDetailTitle parent = ((MinidialogDetailItem) model).getParent();
            if (parent != null) {
                // The checked item itself is left out of the loop by its id, because its own flag
                // is only written later by the superclass call. For example, with 3 items where 2
                // are checked, checking the third one marks the title checked.
                if (!checked && parent.isCheckedDefault()) {
                    parent.setChecked(false);
                } else if (checked && !parent.isCheckedDefault()) {
                    // The title becomes checked once all of its other items are checked
                    boolean active = true;
                    for (MinidialogDetailItem item : parent.getItems())
                        if (!item.isCheckedDefault() && item.getId() != model.getId())
                            active = false;
                    if (active) parent.setChecked(true);
                }
            }
        }

        super.checkItem(model, checked);
        // The whole list is refreshed because changing one item can change the title row and the
        // boxes of its sibling items.
        notifyDataSetChanged();
    }

    protected void checkGroup(MinidialogDetailTitle model, boolean checked) {
        model.setChecked(checked);
        // The title and each item are saved one at a time; items are skipped when the title has
        // none.
        model.save();
        if (model.getItems() != null) for (MinidialogDetailItem item : model.getItems()) {
            item.setChecked(checked);
            item.save();
        }

        // prepare() is called after every save so the rebuilt rows read the new checked flags.
        prepare();
    }
}
