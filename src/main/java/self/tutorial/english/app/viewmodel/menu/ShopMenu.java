/*
 * Reuses MainMenu's row building but turns each row into a shop entry. The info button and
 * video/audio markers are hidden. The additional area is shown with a price label. A tap opens the
 * subject's details instead of the buy/load/activate flow. Rows are cached in the Subject's shop
 * slot, separate from the main menu's rows.
 */
package self.tutorial.english.app.viewmodel.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.model.general.Subject;
import self.tutorial.english.app.viewmodel.custom.TintImageView;

public class ShopMenu extends MainMenu {

    public ShopMenu(List<Subject> subjects, ViewGroup container) {
        super(subjects, container);
    }

    @Override
    public void modelsToView() {
        menuHolder = (ViewGroup) ((View)view).findViewById(R.id.main_menu_holder);
        menuHolder.removeAllViews();
        for (Subject subject : models) {
            menuHolder.addView(getItemView(subject));
        }
    }

    @Override
    public View getItemView(final Subject subject) {
        // The parent fills the name, description and logo, and reads and writes the cache through
        // this class's overridden shop accessors.
        View itemView = super.getItemView(subject);

        TintImageView info = (TintImageView) itemView.findViewById(R.id.main_menu_item_info);
        View video = itemView.findViewById(R.id.main_menu_item_inc_video);
        View audio = itemView.findViewById(R.id.main_menu_item_inc_audio);
        TextView price = (TextView) itemView.findViewById(R.id.main_menu_item_price);
        View additional = itemView.findViewById(R.id.main_menu_item_additional);

        info.setVisibility(View.GONE);
        video.setVisibility(View.GONE);
        audio.setVisibility(View.GONE);
        // Without a payment id the label reads "Free" ("Бесплатно"). Otherwise it reads "Paid"
        // ("Оплачено") if already paid, or the price and currency joined by a space, such as 99
        // and RUB giving "99 RUB".
        price.setText(subject.getPaymentId() == null || subject.getPaymentId().isEmpty() ? "Бесплатно"
                : (subject.isPaid() ? "Оплачено"
                : String.valueOf(subject.getPrice()) + " " + subject.getCurrency()));
        additional.setVisibility(View.VISIBLE);

        // This replaces the MainMenu listener the parent set on the row, so shop rows never reach
        // MainMenu.onClick.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subject.openDetails();
            }
        });

        subject.setShopMenuView(itemView);

        return itemView;
    }

    @Override
    protected View getSavedView(Subject subject) {
        return subject.getShopMenuView();
    }

    @Override
    protected void setSavedView(Subject subject, View view) {
        subject.setShopMenuView(view);
    }
}
