/*
 * Shows numbered English–Russian text lines, each with an optional options area and a check box
 * that checks or unchecks every line at once. Rows are never reused, so each call builds a new
 * view and fills it in from the model and the frontend's visibility flags. Unchecking is saved for
 * all EngRusDetail entries of the frontend together.
 */
package self.tutorial.english.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IListObserver;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.EngRus;
import self.tutorial.english.app.model.general.primitive.EngRusDetail;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public class EngRusAdapter extends TextAdapter {

    public EngRusAdapter(ListView listView, View viewEmpty, EngRus frontend, IListObserver listObserver) {
        super(listView, viewEmpty, frontend, listObserver);
        itemResourceId = R.layout.frontend_minidialog_item;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Passing null instead of the recycled view makes the superclass build a fresh row each
        // time, so no visibility state is carried over from another row.
        return super.getView(position, null, parent);
    }

    protected void prepareView(View viewContainer, final Primitive _model, final int position) {
        super.prepareView(viewContainer, _model, position);
        final TextView textViewEnglish = (TextView) viewContainer.findViewById(R.id.item_general_value);
        final TextView textViewRus = (TextView) viewContainer.findViewById(R.id.item_rus);
        // The forced flag can only make both language lines visible; when it is false, whatever
        // visibility the superclass set is kept.
        if (_model.isShowEngRusForce()) {
            textViewEnglish.setVisibility(View.VISIBLE);
            textViewRus.setVisibility(View.VISIBLE);
        }

        final EngRusDetail model = (EngRusDetail) _model;

        final TextView number = (TextView) viewContainer.findViewById(R.id.number);
        final TintImageButton optionsVisible = (TintImageButton) viewContainer.findViewById(R.id.item_options_visible);

        // The number view may be absent from the layout, so both lines guard against null. With
        // the number hidden the view collapses (GONE) instead of keeping its space.
        if (number != null) number.setText("" + model.getNumber());
        if (number != null) number.setVisibility(((EngRus) frontend).isNumberVisible() ? View.VISIBLE : View.GONE);

        if (((EngRus) frontend).isOptionsVisible()) {
            viewContainer.findViewById(R.id.options_container).setVisibility(View.VISIBLE);

            final CheckBox check = (CheckBox) viewContainer.findViewById(R.id.item_check_all);

            if (check != null) {
            check.setChecked(isCheckedItem(_model));
            check.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The box's new state after the click decides the direction: checked means
                    // check every line, unchecked means clear them all.
                    if(check.isChecked()) checkAll();
                    else uncheckAll();
                }
            });

                check.setVisibility(frontend.getParent().isCheckVisible() ? View.VISIBLE : View.INVISIBLE);

            }

        } else {
            viewContainer.findViewById(R.id.options_container).setVisibility(View.GONE);
            // Hiding the options button here saves space only; it is hidden again unconditionally
            // at the end of the method.
            viewContainer.findViewById(R.id.item_options_visible).setVisibility(View.GONE);
        }

        // This runs after the options branch, so the check-all box shows only on the first row,
        // and only while the parent shows check boxes.
        viewContainer.findViewById(R.id.item_check_all).setVisibility(position == 0 && frontend.getParent().isCheckVisible() ? View.VISIBLE : View.INVISIBLE);

        // Options are prepared after the visibility rules above, so anything prepareOptions
        // changes in the row wins over them.
        prepareOptions(viewContainer, _model, position);

        optionsVisible.setVisibility(View.GONE);
    }

    @Override
    protected void saveUnchecked() {
        // Unchecking is saved for every EngRusDetail entry of this frontend in one call instead of
        // one line at a time.
        ContentService.get().uncheckAll(frontend, EngRusDetail.class);
    }
}
