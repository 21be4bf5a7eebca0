/*
 * A shop screen built on the main screen's layout. Every start shows the content, the optional
 * advert, a freshly built shop menu and the drawer, with no loader step. It registers only as the
 * current activity, not as the main one.
 */
package self.tutorial.english;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.FileSystemService;
import self.tutorial.english.app.viewmodel.menu.ShopMenu;

public class ShopActivity extends ActivityOwner {

    private ShopMenu shopMenu;

    private View contentHolder;
    private View loaderHolder;
    private ImageView advertHolder;
    private View advertDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reusing activity_main is what makes the content, loader and advert view ids below
        // resolve here.
        setContentView(R.layout.activity_main);

        ContextService.get().setActivity(this);

        contentHolder = findViewById(R.id.content_holder);
        loaderHolder = findViewById(R.id.loader_holder);
        advertHolder = (ImageView) findViewById(R.id.advert_image);
        advertDivider = findViewById(R.id.advert_divider);

        title = getResources().getString(R.string.app_shop);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the shop menu is rebuilt each time the screen returns.
        unlock();
    }

    /**
     * Each call replaces the previous ShopMenu instead of reusing it.
     */
    private void initShopMenu() {
        List menu = ContentService.get().getShopMenu();

        shopMenu = new ShopMenu(menu, (ViewGroup) findViewById(R.id.main_layout));
    }

    public void unlock() {
        contentHolder.setVisibility(View.VISIBLE);
        loaderHolder.setVisibility(View.GONE);

        try {
            // The advert rule matches MainActivity: shown only when isAdvertFileExists() is
            // non-null, and hidden on any exception.
            if (FileSystemService.get().isAdvertFileExists() != null) {
                advertHolder.setImageBitmap(FileSystemService.get().getAdvert());
                advertHolder.setVisibility(View.VISIBLE);
                advertDivider.setVisibility(View.GONE);
            } else {
                advertHolder.setVisibility(View.GONE);
                advertDivider.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();

            advertHolder.setVisibility(View.GONE);
            advertDivider.setVisibility(View.GONE);
        }

        initShopMenu();
        initDrawerMenu(false);
    }
}
