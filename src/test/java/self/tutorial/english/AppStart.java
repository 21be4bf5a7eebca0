package self.tutorial.english;

import org.junit.Test;

/**
 * The start (README): the stub server and MainActivity under Robolectric until the loader has
 * finished, then the subjects of the main menu as the main screen shows them.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        MainActivity activity = startMain();
        System.out.println("Главное меню:");
        for (String name : texts(activity.findViewById(R.id.main_menu_holder), R.id.main_menu_item_name)) {
            System.out.println("  " + name);
        }
    }
}
