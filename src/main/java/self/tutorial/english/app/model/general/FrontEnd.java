/*
 * FrontEnd is the abstract base for a content frontend, with a persisted weight and second-level
 * flag and an in-memory parent Content. initSecondLevelTabs shows or hides the second-level view,
 * and it builds the tabs through a protected hook that is empty here, as are invalidate and the
 * tab index mapping. getFragmentClasses reads the fragment list from the HierarchyAnnotation on
 * the runtime class, and readFromAssets gives subclasses asset text.
 */
package self.tutorial.english.app.model.general;

import android.view.View;

import com.j256.ormlite.field.DatabaseField;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.model.EHModel;
import self.tutorial.english.app.reflection.HierarchyAnnotation;
import self.tutorial.english.app.reflection.SubjectTabAnnotation;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.viewmodel.fragment.FragmentOwner;

public abstract class FrontEnd extends EHModel{
	@JsonProperty("wt")
	@DatabaseField(columnName = "wt")
	protected int weight;
	
	/**
	 * When this flag is false, initSecondLevelTabs hides the second-level view.
	 */
	@JsonProperty("l2")
	@DatabaseField(columnName = "l2")
	protected boolean secondLevelVisible = false;
	
	@JsonIgnore
	protected Content parent;
	
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	
	public Content getParent() {
		return parent;
	}
	public void setParent(Content parent) {
		this.parent = parent;
	}	
	
	public boolean isSecondLevelVisible() {
		return secondLevelVisible;
	}
	
	public void setSecondLevelVisible(boolean secondLevelVisible) {
		this.secondLevelVisible = secondLevelVisible;
	}
	
	public String getTypeName() {
		return "Объект";
	}	
	
	public String getHelp() {
		return "";
	}
	
	/**
	 * Opens the asset through the current activity and joins its lines with no separator, so line
	 * breaks are lost; any failure, such as a missing asset, gives an empty string.
	 */
	protected static String readFromAssets(String fileName){
		try{		     
		    BufferedReader reader = new BufferedReader(new InputStreamReader(ContextService.get().getActivity().getAssets().open(fileName )));
		       
		    // do reading, usually loop until end of file reading  
		    StringBuilder builder = new StringBuilder();
		    String mLine = reader.readLine();
		    while (mLine != null) {
		        builder.append(mLine);
		        mLine = reader.readLine(); 
		    }		    
		    reader.close();
		    return builder.toString();
		}catch(Exception e){
			return "";
		}
	}
	/**
	 * The view becomes visible only when the flag is set, an owner is given and the owner's class
	 * carries SubjectTabAnnotation, after tabs are built for that annotation's tab id. With the
	 * flag set but no owner or annotation, the view's visibility is left unchanged.
	 */
	public void initSecondLevelTabs(FragmentOwner owner, View second) {
		if(isSecondLevelVisible()){
			if(owner != null){					
				SubjectTabAnnotation an = owner.getClass().getAnnotation(SubjectTabAnnotation.class);
				if(an != null){
					initSecondLevelTabs(second, an.secondLevelTab());							
					second.setVisibility(View.VISIBLE);
				}
			}			
		}else{
			second.setVisibility(View.GONE);
		}
	}
	/**
	 * This hook is empty here, as is invalidate.
	 */
	protected void initSecondLevelTabs(View second, int tabId) {	
	}
	
	public void invalidate() {
	}
	/**
	 * Returns the index unchanged for every mode.
	 */
	public int resolveSecondLevelTabIndex(int index, ESecondLevelMode mode) {
		return index;
	}
	/**
	 * The runtime class must carry HierarchyAnnotation; otherwise getAnnotation returns null and
	 * this call throws.
	 */
	public Class[] getFragmentClasses(){
		return getClass().getAnnotation(HierarchyAnnotation.class).fragments();
	}
}
