/*
 * Binds constructor items to list rows: each row shows four success and error counters, a 1-based
 * number and the item title, plus a settings button. The button stores its row model as a tag and
 * sends clicks to onClick. onClick gathers every model whose constructor is active and selects the
 * clicked one. It then opens a ConstructorDialog on that model with the shared callback and the
 * frontend's parts-visibility flag, and refreshes the list. The speaker gets an empty source, and
 * unchecking persists nothing.
 */
package self.tutorial.english.app.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.dialog.ConstructorDialog;
import self.tutorial.english.app.interfaces.IConstructorCallback;
import self.tutorial.english.app.interfaces.IConstructorItem;
import self.tutorial.english.app.interfaces.IListMultimediaObserver;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.Constructor;
import self.tutorial.english.app.model.general.primitive.ConstructorDetail;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public class ConstructorAdapter extends OwnerAdapter {
    protected IConstructorCallback callback;

    public ConstructorAdapter(ListView parent, View loader, Constructor frontend, IListMultimediaObserver observer,
                              IConstructorCallback callback) {
        super(parent, loader, frontend, observer);
        this.callback = callback;
        // Assigned after the base constructor returns, so it overrides any layout id that
        // constructor set.
        itemResourceId = R.layout.frontend_constructor_item;
    }

    @Override
    protected void prepareSpeakerSource() {
        // An empty list, so this adapter hands no rows to the speaker.
        speakerSource = new ArrayList<>();
    }

    @Override
    protected void saveUnchecked() {

    }

    @Override
    protected void prepareView(View rowView, Primitive model, final int position) {
        super.prepareView(rowView, model, position);

        // Every model in this list is expected to be a ConstructorDetail; any other type fails
        // here with a ClassCastException.
        ConstructorDetail detail = (ConstructorDetail) model;

        TextView statisticSuccessAll = (TextView)rowView.findViewById(R.id.statistic_success_all);
        TextView statisticErrorAll = (TextView)rowView.findViewById(R.id.statistic_error_all);
        TextView statisticSuccessLast = (TextView)rowView.findViewById(R.id.statistic_success_last);
        TextView statisticErrorLast = (TextView)rowView.findViewById(R.id.statistic_error_last);

        TextView number =  (TextView) rowView.findViewById(R.id.number);
        TextView value = (TextView)rowView.findViewById(R.id.item_general_value);
        TintImageButton settings = (TintImageButton) rowView.findViewById(R.id.item_constructor);

        statisticSuccessAll.setText(String.valueOf(detail.getStatisticSuccessAll()));
        statisticErrorAll.setText(String.valueOf(detail.getStatisticErrorsAll()));
        statisticSuccessLast.setText(String.valueOf(detail.getStatisticSuccessLast()));
        statisticErrorLast.setText(String.valueOf(detail.getStatisticErrorsLast()));
        // Positions start at 0, so the first row reads "1.".
        number.setText(String.valueOf(position + 1) + ".");
        value.setText(detail.getTitle());

        settings.setOnClickListener(this);
        // The tag is how onClick recovers the row's model from the pressed button alone.
        settings.setTag(model);
    }

    @Override
    public void onClick(View view) {
        Primitive model = (Primitive) view.getTag();
        List<IConstructorItem> items = new ArrayList<>();
        // The dialog receives only active items, which may leave out the clicked model itself.
        for (IConstructorItem item : models){
            if (item.isConstructorActive()){
                items.add(item);
            }
        }
        select(model,false);

        ConstructorDialog dialog = new ConstructorDialog
                (ContextService.get().getActivity(), false, ((Constructor)frontend).isPartsVisible() , callback, items);
        dialog.show(model);
        notifyDataSetChanged();
    }


}
