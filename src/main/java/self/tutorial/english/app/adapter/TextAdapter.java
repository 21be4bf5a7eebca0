/*
 * Base for list adapters whose rows show an English and a Russian text, with download buttons on
 * the first row and per-row constructor and context dictionary buttons. prepareView fills the
 * texts and the download buttons; subclasses call prepareOptions to set up the two option buttons,
 * whose shared click listeners find the row's item through the view tag. The class also acts as
 * the constructor dialog's callback: moving to the next exercise item selects and scrolls to its
 * source row, while the other callbacks do nothing.
 */
package self.tutorial.english.app.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import self.tutorial.english.R;
import self.tutorial.english.app.dialog.ConstructorDialog;
import self.tutorial.english.app.dialog.ContextDictionaryDialog;
import self.tutorial.english.app.interfaces.IConstructorCallback;
import self.tutorial.english.app.interfaces.IConstructorItem;
import self.tutorial.english.app.interfaces.IListMultimediaObserver;
import self.tutorial.english.app.interfaces.IListObserver;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.FrontEndText;
import self.tutorial.english.app.model.general.primitive.TextDetail;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.MediaService;
import self.tutorial.english.app.util.constructor.ConstructorItem;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

public abstract class TextAdapter extends OwnerAdapter implements IConstructorCallback
{
	public TextAdapter(ListView listView,View emptyView, FrontEndText frontend,IListObserver observer)
	{
		super(listView, emptyView, frontend, observer);
	}
	
	/*******************************************************************************************************************************************************
	 * 
	 * Prepare view
	 * 
	 *******************************************************************************************************************************************************/ 
	@Override
	protected void prepareView(View view, Primitive item, int position)
	{
		super.prepareView(view, item, position);
		
		FrontEndText frontend = (FrontEndText)this.frontend;

		TextView itemGeneralValue = (TextView) view.findViewById(R.id.item_general_value);
		TextView itemRusValue = (TextView) view.findViewById(R.id.item_rus);
		
		itemGeneralValue.setText(item.getEng());
		itemRusValue.setText(item.getRus());		
		
		// Both texts follow the same rule: shown when enabled in the parent, or when translation
		// is on and this row is selected; otherwise GONE or INVISIBLE depending on
		// isHideInvisibleText.
		itemGeneralValue.setVisibility(this.frontend.getParent().isEngVisible() || (MediaService.get().isTranslateVisible() && item.equals(selected))  ? View.VISIBLE : frontend.isHideInvisibleText() ? View.GONE : View.INVISIBLE); 
		itemRusValue.setVisibility(this.frontend.getParent().isRusVisible() || (MediaService.get().isTranslateVisible() && item.equals(selected))  ? View.VISIBLE : frontend.isHideInvisibleText() ? View.GONE : View.INVISIBLE);

		itemGeneralValue.setTag("source");
		
		// Если download - показывам кнопку
		View downloadVideo = view.findViewById(R.id.item_download_video);
		if (downloadVideo != null)
		{
			// Only row 0 can offer the intro video download, and only while the observer reports a
			// video that is not yet downloaded; every other case sets GONE, so the button state is
			// decided on each pass.
			if (position == 0 && ((IListMultimediaObserver)observer).isVideoExisted() && !((IListMultimediaObserver)observer).isVideoDownloaded())
			{
				downloadVideo.setOnClickListener(
					new View.OnClickListener() 
					{
		    			@Override
	    				public void onClick(View view)
		    			{
		    				((IListMultimediaObserver)observer).downloadIntroVideo();
		    			}
		    		} );
				
				downloadVideo.setTag(item);
				downloadVideo.setVisibility(View.VISIBLE);
			}
			else
				downloadVideo.setVisibility(View.GONE);
		}
		
		View downloadAudio = view.findViewById(R.id.item_download_audio);
		if (downloadAudio != null)
		{
			// Same rule for the intro audio download: row 0 only, audio present and not yet
			// downloaded.
			if (position == 0 && ((IListMultimediaObserver)observer).isAudioExisted() && !((IListMultimediaObserver)observer).isAudioDownloaded())
			{
				downloadAudio.setOnClickListener(
					new View.OnClickListener() 
					{
		    			@Override
	    				public void onClick(View view)
		    			{
		    				((IListMultimediaObserver)observer).downloadIntroAudio();
		    			}
		    		} );
				downloadAudio.setTag(item);
				downloadAudio.setVisibility(View.VISIBLE);
			}
			else
				downloadAudio.setVisibility(View.GONE);
		}

	}

	protected void prepareOptions(View view, Primitive item, int position)
	{
		FrontEndText frontend = (FrontEndText)this.frontend;
		TextDetail itemTextDetail = (TextDetail)item;

		TintImageButton constructor = (TintImageButton) view.findViewById(R.id.item_constructor);
		TintImageButton dictionaryContext = (TintImageButton) view.findViewById(R.id.item_dictionary_context);

		// The dictionary button shows only when the item has context words; it is assumed present
		// whenever the constructor button is.
		if (constructor != null)
		{
			constructor.setVisibility(frontend.isConstructorButtonVisible() ? View.VISIBLE : View.GONE); 
			dictionaryContext.setVisibility(itemTextDetail.isContextWordsEmpty() ? View.GONE : View.VISIBLE);
		}
		
		if (constructor != null)
		{
			// The tag carries the row's item to the shared listeners below.
			constructor.setTag(item); 
			dictionaryContext.setTag(item);
		}

	    if (constructor != null)
		{
	    	constructor.setOnClickListener(constructorOnClickListener);
	    	dictionaryContext.setOnClickListener(dictContextOnClickListener);
		}
	}

	/**
	 * One listener serves every row; it gathers all models active for the constructor, in list
	 * order, and opens the dialog on the tapped item with this adapter as callback.
	 */
	protected View.OnClickListener constructorOnClickListener = new View.OnClickListener() 
    {
		@Override
		public void onClick(View view)
		{
			Primitive item = (Primitive) view.getTag();
			List<IConstructorItem> items = new ArrayList<IConstructorItem>();
			for(IConstructorItem itemLocal:models)
				if (itemLocal.isConstructorActive())
					items.add(itemLocal);
			new ConstructorDialog(ContextService.get().getActivity(),false,true,TextAdapter.this,items).show(item);
			// Refreshes the rows right after the dialog is shown.
			notifyDataSetChanged();
		}
	};

	
	
    /**
     * One shared listener opens the context dictionary for the tapped row's item, read from the
     * view tag.
     */
    protected View.OnClickListener dictContextOnClickListener = new View.OnClickListener() 
    {
		@Override
		public void onClick(View view)
		{
			Primitive item = (Primitive) view.getTag();
			
			// Показать словарь
			new ContextDictionaryDialog(ContextService.get().getActivity(),(FrontEndText)frontend, (TextDetail)item).show();
			notifyDataSetChanged();
		}
	};
	
   /*************************************************************************************************************************************************************
	 * 
	 * Override
	 *  
	 *************************************************************************************************************************************************************/

	@Override
	public void success(ConstructorItem item)
	{
		
	}

	/**
	 * Moving to the next constructor item selects its source row and scrolls to it.
	 */
	@Override
	public void next(ConstructorItem item)
	{
		select((Primitive) item.getSource(), true);
	}

	@Override
	public void error(ConstructorItem item)
	{
		
	}

	@Override
	public void incorrect(ConstructorItem item)
	{
		
	}

	/**
	 * The constructor dialog gets false from both of these display queries.
	 */
	@Override
	public boolean isPartsVisible()
	{
		return false;
	}

	@Override
	public boolean isTranslateForceVisible()
	{
		return false;
	}

	@Override
	public void setTitle(String title)
	{
		
	}
}
