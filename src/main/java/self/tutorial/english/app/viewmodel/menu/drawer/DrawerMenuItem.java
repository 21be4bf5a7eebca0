/*
 * Base class for drawer entries. It holds title and icon resource ids plus checkable/clickable
 * flags, which are read when getView inflates the view once and caches it. Row clicks and checkbox
 * toggles are forwarded to the DrawerMenuController with this item as the source. A freshly built
 * view starts hidden until setVisible(true) is called.
 */
package self.tutorial.english.app.viewmodel.menu.drawer;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import self.tutorial.english.R;
import self.tutorial.english.app.viewmodel.custom.TintImageView;
import self.tutorial.english.app.viewmodel.menu.DrawerMenuController;

public abstract class DrawerMenuItem {

    protected DrawerMenuController controller;
    /**
     * Set once by getView(ViewGroup) and then reused. textView, imageView and checkView are looked
     * up from it at the same time.
     */
    protected View view;
    protected TextView textView;
    protected TintImageView imageView;
    protected AppCompatCheckBox checkView;

    protected int id;
    protected int titleResourceId;
    protected int iconResourceId;
    protected int layoutResourceId;
    /**
     * The flags and resource ids are applied only when the view is first built, so they must be
     * set before getView.
     */
    protected boolean checkable = false;
    protected boolean clickable = true;

    public DrawerMenuItem(DrawerMenuController controller) {
        this.controller = controller;
        layoutResourceId = R.layout.menu_item_drawer;
    }

    public int getId() {
        return id;
    }

    /**
     * textView exists only after getView has built the view, so both setTitle overloads and
     * getTitle require that first.
     */
    public void setTitle(int titleResourceId) {
        this.titleResourceId = titleResourceId;
        textView.setText(titleResourceId);
    }

    public void setTitle(String title) {
        textView.setText(title);
    }

    public String getTitle() {
        return textView.getText().toString();
    }

    /**
     * Only stores the id; a view that is already built keeps the icon it had.
     */
    public void setIcon(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

    public View getView() {
        // Passes a null parent, which works only once the view is cached, because inflation reads
        // the parent's context.
        return getView(null);
    }

    public View getView(ViewGroup parent) {

        // Returning the cached view means later changes to the flags or resource ids are not
        // applied to it.
        if(view != null) {
            return view;
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        view = inflater.inflate(layoutResourceId, parent, false);

        textView = (TextView) view.findViewById(R.id.drawer_menu_item_text);
        imageView = (TintImageView) view.findViewById(R.id.drawer_menu_item_icon);
        checkView = (AppCompatCheckBox) view.findViewById(R.id.drawer_menu_item_check);

        textView.setText(titleResourceId);
        imageView.setImageResource(iconResourceId);
        imageView.setVisibility(iconResourceId > 0 ? View.VISIBLE : View.GONE);
        checkView.setVisibility(checkable ? View.VISIBLE : View.GONE);
        if(clickable) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the row view field, which is the same view the listener is attached
                    // to.
                    DrawerMenuItem.this.onClick(view);
                }
            });
        }
        view.setClickable(clickable);

        // New views start as GONE.
        setVisible(false);

        if(checkable) {
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A checkbox tap reports the check first and then a click, both with the row
                    // view rather than the checkbox as the view argument.
                    onCheck(view, checkView.isChecked());
                    DrawerMenuItem.this.onClick(view);
                }
            });
        }

        return view;
    }

    public void setChecked(boolean checked) {
        checkView.setChecked(checked);
    }

    public void setVisible(boolean visible) {
        if(view == null) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isVisible() {
        if(view == null) {
            return false;
        }
        // INVISIBLE counts as not visible; only VISIBLE returns true.
        return view.getVisibility() == View.VISIBLE;
    }

    public boolean isCheckable() {
        return checkable;
    }

    public boolean isChecked() {
        // False when the item is not checkable or its view is not built yet, whatever the checkbox
        // would show.
        return isCheckable() && checkView != null && checkView.isChecked();
    }

    protected void onClick(View v) {
        controller.onClick(this, v);
    }

    protected void onCheck(View v, boolean checked) {
        controller.onCheck(this, v, checked);
    }
}
