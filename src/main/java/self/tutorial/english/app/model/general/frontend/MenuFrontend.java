/*
 * Stateless frontend that only binds FragmentMenu under the type "menu"; it declares no database
 * table.
 */
package self.tutorial.english.app.model.general.frontend;

import self.tutorial.english.app.model.general.FrontEnd;
import self.tutorial.english.app.reflection.HierarchyAnnotation;
import self.tutorial.english.app.viewmodel.fragment.FragmentMenu;

@HierarchyAnnotation(fragments = FragmentMenu.class, type = "menu")
public class MenuFrontend extends FrontEnd {
}
