/*
 * Returns the content string for a page selected by its int index.
 */
package self.tutorial.english.app.interfaces;

public interface IPageContent {

	String getContents(int pageIndex);
	
}
