package self.tutorial.english.app.dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners in the order added, duplicates allowed.
 */
class ListenerList<L> {
    private List<L> listenerList = new ArrayList<L>();
    
    public interface FireHandler<L> {
        void fireEvent(L l);
    }
    
    public void add(L l){
    	listenerList.add(l);
    }
    
    public void fireEvent(FireHandler<L> fireHandler){
    	// Create a copy of the listener list to prevent concurrent modification
    	List<L> temp = new ArrayList<L>(listenerList);
        // Now we iterate 'temp' to make sure we don't bomb if we remove a handler
        // (which would modify 'listenerList')
        for (L handler : temp) {
            fireHandler.fireEvent(handler);
        }
    }
    
    public void remove(L l){
    	// Removes only the first occurrence.
    	listenerList.remove(l);
    }
	
    public List<L> getListenerList() {
		// Returns the live list, not a copy.
		return listenerList;
	}
}
