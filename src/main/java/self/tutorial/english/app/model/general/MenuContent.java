/*
 * MenuContent.create builds an in-memory Content with the subject's id and name, already linked to
 * a MenuFrontend whose parent is that content, so getFrontend never asks ContentService.
 */
package self.tutorial.english.app.model.general;

import self.tutorial.english.app.model.general.frontend.MenuFrontend;

public class MenuContent extends Content {
	public static MenuContent create(Subject subject) {
		MenuContent temp = new MenuContent();
		temp.setId(subject.getId());		
		temp.setName(subject.getName());
		temp.setSubject(subject);		
		
		FrontEnd fe = new MenuFrontend();
		fe.setId(temp.getId());
		fe.setName(temp.getName());
		fe.setParent(temp);
		temp.setFrontend(fe);		
		
		return temp;
	}
	
}
