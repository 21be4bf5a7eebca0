/*
 * Shows a sentence pattern as an expandable list: each title from the front end becomes a group
 * and its items become children, while a flat list of all items is kept alongside for selection,
 * checking and scrolling. prepareModels fills both lists, and getGroupView and getChildView build
 * a view per row through instantiateView and hand it to prepareView, which sets text, style,
 * visibility and the group check box by row type. Checking a group writes the flag to the title
 * and every item, saves them, then calls prepare. The adapter keeps its own observer set, so
 * notifyDataSetChanged, including the calls from checks and selection, reaches the observers the
 * list registered.
 */
package self.tutorial.english.app.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeterogeneousExpandableList;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IListObserver;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.FrontEndText;
import self.tutorial.english.app.model.general.frontend.SentencePattern;
import self.tutorial.english.app.model.general.primitive.SentencePatternDetail;
import self.tutorial.english.app.model.general.primitive.SentencePatternDetailItem;
import self.tutorial.english.app.model.general.primitive.SentencePatternDetailTitle;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.service.MediaService;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public class SentencePatternAdapter extends OwnerAdapter implements ExpandableListAdapter, HeterogeneousExpandableList 
{
	/**
	 * Titles in front-end order; each one is a group, and its index in this list serves as both
	 * group position and group id.
	 */
	protected List<SentencePatternDetailTitle> groups;

	public SentencePatternAdapter(ListView listView,View emptyView, SentencePattern frontend, IListObserver observer) 
	{
		super(listView, emptyView, frontend, observer);
	}

	
	/*******************************************************************************************************************************************************
	 * 
	 * Prepare model
	 * 
	 *******************************************************************************************************************************************************/ 
	
	@Override
	protected void prepareModels()
	{
		// Both lists are rebuilt from scratch on each call. Every front-end model is cast to a
		// title, and a title with null items still becomes a group but adds nothing to models, so
		// models holds only items, in group order.
		groups = new ArrayList<SentencePatternDetailTitle>();
		models = new ArrayList<Primitive>();
		
		for(Primitive obj:(List<Primitive>) frontend.getModels())
		{
			groups.add((SentencePatternDetailTitle) obj);
			if(((SentencePatternDetailTitle) obj).getItems() == null)
				continue;
			for(SentencePatternDetailItem item:((SentencePatternDetailTitle) obj).getItems())
			{
				models.add(item);
			}			
		}
		
		tuneModels();
	}

	@Override
	protected void saveUnchecked() 
	{
		// Clears the check flag on titles and on items, since this adapter lets both kinds be
		// checked.
		ContentService.get().uncheckAll(frontend, SentencePatternDetailTitle.class);
		ContentService.get().uncheckAll(frontend, SentencePatternDetailItem.class);
	}
	
	/*******************************************************************************************************************************************************
	 * 
	 * Prepare view
	 * 
	 *******************************************************************************************************************************************************/ 

	@Override
	protected View instantiateView(Primitive item,ViewGroup parent)
	{		
		// The layout is chosen per row into the shared itemResourceId field before delegating to
		// the base instantiation, so titles and items get different layouts from one code path.
		itemResourceId = (item instanceof SentencePatternDetailTitle) ? R.layout.frontend_sp_title : R.layout.frontend_sp_item;
		return super.instantiateView(item, parent);
	}
	
	@Override
	protected void prepareView(View view,Primitive item,int position) 
	{
		super.prepareView(view, item, position);
		FrontEndText frontend = (FrontEndText) this.frontend;

		// item_number exists only in some layouts, so it is null-checked; the value and words
		// fields are used without a check in both row kinds.
		TextView itemGeneralNumber = (TextView) view.findViewById(R.id.item_number);
		TextView itemGeneralValue = (TextView) view.findViewById(R.id.item_general_value);
		TextView itemWords = (TextView) view.findViewById(R.id.item_words);

		if (itemGeneralNumber != null)
			itemGeneralNumber.setText(String.valueOf(((SentencePatternDetail) item).getNumber()));
		itemGeneralValue.setText(item.getEng());
		itemWords.setText(((SentencePatternDetail) item).getWords());

		// English text shows when enabled in the parent, or when translations show and this row is
		// the selected one; otherwise it is removed or only hidden depending on
		// isHideInvisibleText.
		itemGeneralValue.setVisibility(this.frontend.getParent().isEngVisible() || (MediaService.get().isTranslateVisible() && item.equals(selected))  ? View.VISIBLE : frontend.isHideInvisibleText() ? View.GONE : View.INVISIBLE);
		itemWords.setVisibility(((SentencePattern)this.frontend).isWordsVisible() ? View.VISIBLE : View.INVISIBLE); // Важно, не GONE

		if (item instanceof SentencePatternDetailTitle)
		{
			final SentencePatternDetailTitle title = (SentencePatternDetailTitle) item;
			
			// Bold and italic are tested together first because setTypeface takes a single style;
			// with neither flag set the typeface is left as the layout gives it.
			if(title.isTextFormatBold() && title.isTextFormatItalic())
				itemGeneralValue.setTypeface(null, Typeface.BOLD_ITALIC);
			else if(title.isTextFormatBold())
				itemGeneralValue.setTypeface(null, Typeface.BOLD);
			else if(title.isTextFormatItalic())
				itemGeneralValue.setTypeface(null, Typeface.ITALIC);
			
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
			// stored color must be in a format it accepts.
			if(title.getTextFormatColor() != null)
				itemGeneralValue.setTextColor(Color.parseColor(title.getTextFormatColor()));

			// For titles this overrides the visibility chosen above: an empty English title is
			// removed and any other is shown, whatever the English and translation settings.
			if(title.getEng().isEmpty())
				itemGeneralValue.setVisibility(View.GONE);
			else
				itemGeneralValue.setVisibility(View.VISIBLE);
			
			// Titles get no audio, so a speak button in the layout is hidden but keeps its space.
			TintImageButton audio = (TintImageButton) view.findViewById(R.id.item_speak);
			if (audio != null)
				audio.setVisibility(View.INVISIBLE);
			
			final CheckBox checkGroup = (CheckBox) view.findViewById(R.id.item_check_all);
			if (checkGroup != null)
			{
				// set
				checkGroup.setChecked((isCheckedItem(item)));
				
				// handler
			    checkGroup.setOnClickListener(
			    	new View.OnClickListener() 
			    	{
		    			@Override
	    				public void onClick(View v)
		    			{ 
		    				// Reads the box after the click has toggled it, so the new state is
		    				// pushed to the title and all its items.
		    				checkGroup(title, checkGroup.isChecked()); 
		    			}
		    		} );
			    
			    checkGroup.setTag(title);				

			    // visibility: get check - value from options
				checkGroup.setVisibility(!this.frontend.getParent().isCheckVisible() ? View.INVISIBLE : View.VISIBLE);
			}
		}
		else
		{
			if (itemGeneralNumber != null)
			{
				// Item rows carry their title's number but keep it invisible, so the number column
				// still takes its space.
				itemGeneralNumber.setVisibility(View.INVISIBLE);				
				itemGeneralNumber.setText( String.valueOf(((SentencePatternDetailItem) item).getParent().getNumber()) );
			}

			// Only item rows get the "source" tag on both text fields; title rows do not.
			itemGeneralValue.setTag("source");
			itemWords.setTag("source");
		}
	}
	
	@Override
	public boolean areAllItemsEnabled()
	{
		// Expands every group each time the list asks this, so all children are shown without the
		// user opening groups; the answer itself comes from the base class.
		for (int i = 0;i<getGroupCount();i++)
			((ExpandableListView) list).expandGroup(i);
		
		return super.areAllItemsEnabled();
	}	
	
	/*************************************************************************************************************************************************************
	 * 
	 * Check
	 *  
	 *************************************************************************************************************************************************************/

	@Override
	protected void checkItem(Primitive item,boolean isChecked)
	{
		super.checkItem(item, isChecked);
		// Goes through this adapter's own observable so the expandable list redraws the new check
		// state.
		notifyDataSetChanged();
	}
	
	protected void checkGroup(SentencePatternDetailTitle title, boolean isChecked)
	{
		// The title and each of its items get the same flag and are saved one by one; prepare is
		// then called to refresh the adapter.
		title.setChecked(isChecked);
		title.save();
		
		if(title.getItems() != null)
		for(SentencePatternDetailItem item:title.getItems())
		{
			item.setChecked(isChecked);
			item.save();
		}
	
		prepare();
	}
	
	/*************************************************************************************************************************************************************
	 * 
	 * ExpandableListAdapter
	 *  
	 *************************************************************************************************************************************************************/
 
	
	@Override
	public int getGroupCount()
	{
		return groups.size();
	}
	
	@Override
	public int getChildrenCount(int groupPosition)
	{
		// A title with null items counts as having no children, which keeps getChild from being
		// asked for them.
		return groups.get(groupPosition).getItems() == null ? 0 : groups.get(groupPosition).getItems().size();
	}

	@Override
	public SentencePatternDetailTitle getGroup(int groupPosition)
	{
		return groups.get(groupPosition);
	}
	
	@Override
	public SentencePatternDetailItem getChild(int groupPosition, int childPosition)
	{
		// Valid only for childPosition below getChildrenCount; a null items list is never reached
		// that way.
		return groups.get(groupPosition).getItems().get(childPosition);
	}
	
	@Override
	public void onGroupExpanded(int groupPosition)
	{
	}

	@Override
	public void onGroupCollapsed(int groupPosition)
	{
	}
	
	@Override
	public long getGroupId(int groupPosition)
	{
		// Ids are plain positions, so they change whenever groups or items are added, removed or
		// reordered.
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent)
	{
		// convertView is ignored, so a new view is built for every group row.
		View view = instantiateView(getGroup(groupPosition), parent);
		prepareView(view, getGroup(groupPosition), groupPosition);
		
		for (int i = 0; i < getChildrenCount(groupPosition)-1; i++)
		{
			getChild(groupPosition, i);
		}
		
		return view;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent)
	{
		View view = instantiateView(getChild(groupPosition, childPosition), parent);
		// The position handed on is the child's index in the flat models list, found by equals,
		// not its place in the group; e.g. the first child of the second group, after a two-item
		// first group, gets 2.
		prepareView(view, getChild(groupPosition, childPosition), models.indexOf(getChild(groupPosition, childPosition)));
		
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
	
	@Override
	public void select(final Primitive item, final boolean scrollTo)
	{
		// The old selection is cleared first, so passing null simply clears it.
		unselect();
	
		if (item == null)
			return;
		
		// Выделить
		selected = item;
		// Refresh and scroll are posted to the view's message queue, so they run after the current
		// work on the UI thread.
		parent.post(new Runnable() 
		{
	        @Override
	        public void run() 
	        {
	        	notifyDataSetChanged();
	        	
				// Проскроллить список
				if (scrollTo)
				{								
					// The last visible row is excluded, so a selection on the bottom row still
					// triggers a scroll.
					int visibleFrom = list.getFirstVisiblePosition(), visibleTo = list.getLastVisiblePosition()-1;
				
					// Flat model indexes are turned into list rows before being compared with the
					// visible range.
					if (selected != null && (tuneIndexDefault(models.indexOf(selected)) < visibleFrom || tuneIndexDefault(models.indexOf(selected)) > visibleTo))
					{
						list.setSelection(tuneIndexForSelect(models.indexOf(selected)));
					}
				}
	        }
		});
	}

	/**
	 * Turns a flat item index into a list row by adding the item's number; e.g. index 2 with
	 * number 2 gives row 4. Only item indexes fit, since the entry is cast to an item.
	 */
	@Override
	protected int tuneIndexDefault(int index)
	{
		// Прибавим номер предложения
		return index+((SentencePatternDetailItem)models.get(index)).getNumber();
	}
	
	/**
	 * Same mapping as tuneIndexDefault, used for the row passed to setSelection.
	 */
	@Override
	protected int tuneIndexForSelect(int index)
	{
		// Прибавим номер предложения
		return index+((SentencePatternDetailItem)models.get(index)).getNumber();
	}
	
	/**
	 * Holds the observers the list registers, since this class implements the expandable adapter
	 * interface directly and keeps its own registry.
	 */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
	    mDataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
	    mDataSetObservable.unregisterObserver(observer);
	}


	@Override
	public void notifyDataSetInvalidated()
	{
		mDataSetObservable.notifyInvalidated(); 
	}

	@Override
	public void notifyDataSetChanged() 
	{
	    mDataSetObservable.notifyChanged();
	}

	
	@Override
	public boolean isEmpty()
	{
		// Emptiness counts groups only, so titles without items still make a non-empty list.
		return (getGroupCount() == 0);
	}
	
	@Override
	public long getCombinedChildId(long groupId, long childId)
	{
		// Child ids get the top bit set and the group id's low 31 bits in the upper half; e.g.
		// group 3, child 5 gives 0x8000000300000005, which cannot equal a group id because those
		// keep the top bit clear.
		return 0x8000000000000000L | ((groupId & 0x7FFFFFFF) << 32) | (childId & 0xFFFFFFFF);
	}

	@Override
	public long getCombinedGroupId(long groupId) 
	{
		// The group id goes into the upper half with the top bit clear; e.g. group 3 gives
		// 0x0000000300000000.
		return (groupId & 0x7FFFFFFF) << 32;
	}


	/**
	 * Every group and child uses one view type, matching the type counts of 1 below.
	 */
	@Override 
	public int getChildType(int groupPosition, int childPosition) 
	{
		return 0;
	}

	@Override
	public int getChildTypeCount()
	{
		return 1;
	}

	@Override
	public int getGroupType(int groupPosition)
	{
		return 0;
	}

	@Override
	public int getGroupTypeCount()
	{
		return 1;
	}
}
