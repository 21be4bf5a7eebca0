/*
 * Lists subtitle lines on top of the text rows of TextAdapter and ties them to video playback.
 * prepareModels builds a start and end time for each line, and selectByTime searches them to
 * select the line playing at a given time. Each row shows its number and timecode, and a tap on
 * the timecode seeks the video to that line when video sync is on. The row's option buttons are
 * removed when the front end turns options off.
 */
package self.tutorial.english.app.adapter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import self.tutorial.english.R;
import self.tutorial.english.app.interfaces.IListMultimediaObserver;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.Subtitle;
import self.tutorial.english.app.model.general.primitive.SubtitleDetail;
import self.tutorial.english.app.service.ContentService;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;
import self.tutorial.english.app.viewmodel.widget.VideoControllerView;

public class SubtitleAdapter extends TextAdapter
{
	/**
	 * One [start, end] pair per model, in models order; rebuilt in prepareModels and read by
	 * selectByTime.
	 */
	private int[][] times;
	
	public SubtitleAdapter(ListView listView,View emptyView, Subtitle frontend,IListMultimediaObserver observer) 
	{
		super(listView, emptyView, frontend, observer);
		// Set after the super constructor, so every row uses the subtitle layout.
		itemResourceId = R.layout.frontend_subtitle_item;
	}
	

	/*******************************************************************************************************************************************************
	 * 
	 * Prepare model
	 * 
	 *******************************************************************************************************************************************************/ 
	@Override    
	protected void prepareModels()
	{ 
		super.prepareModels();
		
		// Время начала и окончания
		times = new int[models.size()][2];
		
		int i=0;
		for(Primitive model:models)
		{
			times[i][0] = (int)VideoControllerView.timeWithMillisecondsForString(((SubtitleDetail)model).getTimecode());
			// The ++ moves i to the next line, whose start becomes this line's end; the last line
			// ends at the fixed value 10000000. E.g. starts 1000, 4000, 9000 give [1000,4000],
			// [4000,9000], [9000,10000000].
			times[i][1] = (++i>=models.size()) ? 10000000 : (int)VideoControllerView.timeWithMillisecondsForString(((SubtitleDetail)models.get(i)).getTimecode()); 
		}
	}

	@Override
	protected void saveUnchecked() 
	{
		ContentService.get().uncheckAll(frontend, SubtitleDetail.class);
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

		SubtitleDetail subtitle = (SubtitleDetail)item;
		Subtitle frontend = (Subtitle)this.frontend;
		
		TextView itemNumber = (TextView) view.findViewById(R.id.number);
		TextView itemTimecode = (TextView) view.findViewById(R.id.timecode);
		View itemTimecodeContainer = view.findViewById(R.id.timecode_container);
		
		itemNumber.setText(subtitle.getNumber()+".");		
		// With the value turned off the field is blanked, but the container may still show and
		// take taps.
		itemTimecode.setText(frontend.isTimecodeValueVisible() ? subtitle.getTimecode() : "");
		
		itemTimecodeContainer.setVisibility(frontend.isTimecodeVisible() ? View.VISIBLE : View.INVISIBLE);
		itemTimecodeContainer.setTag(item);
		itemTimecodeContainer.setOnClickListener(
			new View.OnClickListener() 
			{
    			@Override
				public void onClick(View view)
    			{
    				onClickItem(view);
    				
    				SubtitleDetail item = (SubtitleDetail)view.getTag();
		
    				// Если нет синхронизации с видео - ничего не делаем
    				if (!frontend.isVideoSync())
    					return;
    				
    				// Если таймкод есть - запускаем видео
    				if (item.getTimecode() != null && !item.getTimecode().isEmpty())
    				{
    					// The start time is read back from models, shifted by the parent's
    					// timeshift times 1000, then clamped at zero; e.g. 2500 with timeshift -3
    					// gives -500, sent as 0.
    					int time = (int)VideoControllerView.timeWithMillisecondsForString(((SubtitleDetail)models.get(models.indexOf(item))).getTimecode()),
    						timeshift = frontend.getParent().getTimeshift()*1000;
    					
    					time += timeshift;
    					if (time < 0)
    						time = 0;
    					
    					((IListMultimediaObserver)observer).seekVideo(time);
    				}
    			}
    		} );
		
		// Options are set last, after the row's texts and listeners.
		prepareOptions(view, item, position);
	}
	
	
	@Override
	protected void prepareOptions(View view, Primitive item, int position)
	{
		super.prepareOptions(view, item, position);
 
		Subtitle frontend = (Subtitle)this.frontend;

		TintImageButton constructor = (TintImageButton) view.findViewById(R.id.item_constructor);
		TintImageButton dictionaryContext = (TintImageButton) view.findViewById(R.id.item_dictionary_context);

		// Runs after the base settings, so with options off both buttons are removed even when the
		// base made them visible; dictionaryContext is assumed present whenever constructor is.
		if (constructor != null && !frontend.isOptionsVisible())
		{
			constructor.setVisibility(View.GONE); 
			dictionaryContext.setVisibility(View.GONE);
		}
	}

	
	public void selectByTime(int time)
	{
		int i=0;
		// Lines cover half-open ranges, so a time equal to one line's end picks the next line;
		// e.g. 4000 with the ranges above picks index 1, while 500 matches none and leaves i at
		// times.length.
		for(i=0; i<times.length; i++)
			if (time >= times[i][0] && time < times[i][1])
				break;
		
		// times has one entry per model, so i reaching models.size() means no line covers the
		// time.
		if (i<models.size())
		{
			// Выделить был не тот. Если при открытии ничего не выделяем, то здесь будет всегда "не тот".  
			if (getSelectedIndex() != i)
				select(models.get(i), true);
		}
		else
			// Нет субтитра
			unselect();
		
	}
}
