/*
 * A drawer entry that holds child items and shows them under a header. addItem stores the child in
 * this group and also registers it with the controller. getView inflates the group layout, fills
 * the header from the title and icon resource ids, then appends each child's view. Header clicks
 * and checkbox toggles are reported to the controller with the group as the source.
 */
package self.tutorial.english.app.viewmodel.menu.drawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.viewmodel.custom.TintImageView;
import self.tutorial.english.app.viewmodel.menu.DrawerMenuController;

public abstract class DrawerMenuGroup extends DrawerMenuItem {

    protected List<DrawerMenuItem> items = new ArrayList<>();

    public DrawerMenuGroup(DrawerMenuController controller) {
        super(controller);
        // Groups start non-clickable. The header click listener is attached only if a subclass
        // sets clickable and the layout has a checkbox.
        clickable = false;
        layoutResourceId = R.layout.menu_item_drawer_group;
    }

    @Override
    public int getId() {
        return id;
    }

    public void addItem(DrawerMenuItem item) {
        items.add(item);
        // Each child is registered with the controller as well as listed here, so the controller
        // sees children as items of their own.
        controller.addItem(item);
    }

    public List<DrawerMenuItem> getItems() {
        return items;
    }

    @Override
    public View getView(ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Unlike DrawerMenuItem, this inflates anew on every call and replaces the stored view
        // rather than returning a cached one.
        view = (ViewGroup) inflater.inflate(layoutResourceId, parent, false);

        final ViewGroup headerHolder = (ViewGroup) view.findViewById(R.id.drawer_menu_item_header);
        final ViewGroup groupHolder = (ViewGroup) view.findViewById(R.id.drawer_menu_item_group_holder);
        final TextView title = (TextView) headerHolder.findViewById(R.id.drawer_menu_item_text);
        final TintImageView icon = (TintImageView) headerHolder.findViewById(R.id.drawer_menu_item_icon);
        final CheckBox checkbox = (CheckBox) headerHolder.findViewById(R.id.drawer_menu_item_check);

        title.setText(titleResourceId);
        icon.setImageResource(iconResourceId);
        // A zero resource id, the int default when setIcon was never called, hides the icon.
        icon.setVisibility(iconResourceId > 0 ? View.VISIBLE : View.GONE);
        if(checkbox != null) {
            checkbox.setVisibility(checkable ? View.VISIBLE : View.GONE);
        }
        if(checkbox != null && clickable) {
            headerHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DrawerMenuGroup.this.onClick(v);
                }
            });
        }
        // Applied whatever the checkbox state, so a non-clickable group header does not take taps.
        headerHolder.setClickable(clickable);
        if(checkable) {
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCheck(view, checkbox.isChecked());
                }
            });
        }

        // A child's first getView hides its view, so children appear collapsed until something
        // calls setVisible(true) on them.
        for (DrawerMenuItem item : items) {
            groupHolder.addView(item.getView(groupHolder));
        }

        return view;
    }

    @Override
    protected void onClick(View v) {
        controller.onClick(this, v);
    }

    @Override
    protected void onCheck(View v, boolean checked) {
        controller.onCheck(this, v, checked);
    }
}
