/*
 * Backs a ListView with Primitive items taken from a ListFrontend, and derives from them the list
 * that an IAudioObserver speaker plays. When the frontend's parent asks, models is cut down to
 * checked items. Whenever models changes, prepareSpeakerSource must run afterwards, because it
 * reads models. The selected item's id is saved through PreferenceService and restored in
 * areAllItemsEnabled, and redraws that follow a selection or playback change are posted to the
 * parent view. The inner Holder binds each row: the checkbox goes to checkItem, and the speak
 * button and row clicks go to sayItem.
 */
package self.tutorial.english.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import self.tutorial.english.R;
import self.tutorial.english.app.enums.ESecondLevelMode;
import self.tutorial.english.app.interfaces.IAudioObserver;
import self.tutorial.english.app.interfaces.IAudioSourceCallback;
import self.tutorial.english.app.interfaces.IListAdapter;
import self.tutorial.english.app.interfaces.IListObserver;
import self.tutorial.english.app.listener.DefaultTouchListener;
import self.tutorial.english.app.model.general.FrontEnd;
import self.tutorial.english.app.model.general.Primitive;
import self.tutorial.english.app.model.general.frontend.ListFrontend;
import self.tutorial.english.app.service.AudioService;
import self.tutorial.english.app.service.ContextService;
import self.tutorial.english.app.service.PreferenceService;
import self.tutorial.english.app.viewmodel.custom.TintImageButton;

/**
 * Abstract list adapter: models holds the frontend's items after tuneModels filtering, and
 * speakerSource is the subset handed to the speaker. Subclasses set itemResourceId and implement
 * saveUnchecked.
 */
public abstract class OwnerAdapter extends BaseAdapter implements IAudioSourceCallback, IListAdapter, View.OnClickListener
{
    /**
     * Layout inflated for every new row; a subclass must assign it before the first getView.
     */
    protected int itemResourceId;
    protected ListFrontend frontend;
    protected Context context;
    protected List<Primitive> models     = new ArrayList<>();
    protected List<Primitive> speakerSource = new ArrayList<>();
    protected View            parent;
    protected ListView        list;
    /**
     * Index in models of the item started from a speak button, or -1 when none; Holder compares it
     * with the row position to show the stop icon.
     */
    protected int             playing         = -1;
    /**
     * Recomputed by prepareSpeakerSource: true when at least one item in models is checked in the
     * current mode.
     */
    protected boolean         checkedPresent = false;
    /**
     * Key suffix under which the selected id is saved and read, so adapters that use another
     * suffix keep separate histories.
     */
    protected String          lastSelectedIdAddon = "selected";
    protected Primitive       selected        = null;
    /**
     * Check state is read and written per mode, so the same item can be checked in one mode and
     * unchecked in another; starts as DEFAULT.
     */
    protected ESecondLevelMode mode;

    protected IAudioObserver  speaker;
    protected IListObserver   observer;

    /**
     * The speaker is not set here, so registerReadyObserver must run before prepare, checkAll or
     * uncheckAll, which call it without a null check.
     */
    public OwnerAdapter (ListView list, View parent, ListFrontend source, IListObserver observer)
    {
        this.list = list;
        this.parent = parent;

        this.mode = ESecondLevelMode.DEFAULT;
        this.context = ContextService.get().getContext();
        this.frontend = source;
        this.observer = observer;

        prepareModels();
        prepareSpeakerSource();
    }

    /**
     * Rebuilds models and the speaker source but does not hand the new source to the speaker.
     */
    public void  setFrontend (ListFrontend source)
    {
        this.frontend = source;

        prepareModels();
        update();
    }

    public void update()
    {
        notifyDataSetChanged();
        prepareSpeakerSource();
    }

    public List getModels()
    { return models; }

    @Override
    public int getCount()
    { return models.size(); }

    /**
     * A position at or past the end yields -1; otherwise the item's own id, not its position.
     */
    @Override
    public long getItemId (int position)
    {
        if (position >= models.size())
            position = -1;
        else
            position = models.get(position).getId();
        return position;
    }

    @Override
    public Primitive getItem(int position)
    {
        if (position >= models.size())
            return null;
        return models.get(position);
    }

    @Override
    public View getView (int position, View view, ViewGroup parent)
    {
        if (view == null)
            view = instantiateView(getItem(position), parent);
        prepareView(view, getItem(position), position);
        return view;
    }

    protected View instantiateView (Primitive item, ViewGroup parent)
    {
        return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
    }

    protected Holder createHolder (final Primitive item, final int position)
    {
        return new Holder();
    }

    /**
     * The holder is created and loaded once per inflated view and cached under TAG_VIEW_HOLDER;
     * update runs on every bind.
     */
    protected void prepareView (View view, final Primitive model, final int position)
    {
        Holder holder = (Holder) view.getTag(R.attr.TAG_VIEW_HOLDER);

        if (holder == null)
        {
            holder = createHolder(model, position);
            holder.load(view, model, position);
        }
        holder.update(view, model, position);
    }

    public void onClickItem (View view)
    {
        this.onClick(view);
    }

    /**
     * Only ever checks the tagged item; it never unchecks, whatever the view's state.
     */
    public void onCheckItem (View view)
    {
        Primitive item = null;

        if (view.getTag() != null)
            item = (Primitive)view.getTag();
        if (item != null)
            checkItem(item, true);
    }

    public ESecondLevelMode getMode ()
    { return mode; }

    @Override
    public List<Primitive> getSpeakerSource()
    { return speakerSource; }

    /**
     * Copies the frontend's list rather than sharing it, so tuneModels can remove entries without
     * touching the frontend.
     */
    protected void  prepareModels ()
    {
        models.clear();
        models.addAll(frontend.getModels());
        tuneModels();
    }

    /**
     * Full refresh: refill and filter models, redraw, rebuild the speaker source, then push it to
     * the speaker.
     */
    @Override
    public void prepare ()
    {
        prepareModels();
        notifyDataSetChanged();
        prepareSpeakerSource();
        speaker.setSource(this);
    }

    /**
     * With show-only-checked on, items unchecked in the current mode are removed through the
     * iterator, so [A checked, B unchecked, C checked] becomes [A, C].
     */
    protected void  tuneModels()
    {
        if (frontend.getParent().isShowOnlyChecked())
        {
            ListIterator<Primitive> i = models.listIterator();

            while (i.hasNext() == true)
            {
                Primitive model = i.next();

                if (model.isChecked(mode) == false)
                    i.remove();
            }
        }
    }

    /**
     * The first loop only sets checkedPresent; the second needs that flag before it decides
     * whether to restrict to checked items.
     */
    protected void prepareSpeakerSource()
    {
        speakerSource.clear();
        checkedPresent = false;

        for (Primitive item : models)
            if (item.isChecked(mode) == true)
            {
                checkedPresent = true;
                break;
            }
        for (Primitive item : models)
        {
            boolean checked = item.isChecked(mode);

            // With play-checked on, unchecked items never enter the source, so if nothing is
            // checked the source ends up empty.
            if (AudioService.get().isPlayChecked() && checked == false)
                continue;
            // Example: A checked and B unchecked, both active and not swiped. With both options
            // off the source is [A, B]. With show-only-checked on it is [A]. With no checked items
            // the else branch adds every active, non-swiped item.
            if (checkedPresent && (AudioService.get().isPlayChecked() || frontend.getParent().isShowOnlyChecked()))
            {
                if (checked && item.isSwiped() == false && item.isActive() == true)
                    speakerSource.add(item);
            }
            else if (item.isSwiped() == false && item.isActive() == true)
                speakerSource.add(item);
        }
    }

    /**
     * Used as a readiness hook. It notifies the speaker and observer, restores the saved
     * selection, and otherwise selects the first active item directly, which neither saves it nor
     * redraws.
     */
    @Override
    public boolean  areAllItemsEnabled ()
    {
        if (speaker != null)
            speaker.ready(this);
        observer.adapterReady();
        selectSavedModel();
        if (selected == null)
            for (Primitive item: models)
                if (item.isActive())
                {
                    selected = item;

                    break;
                }
        return super.areAllItemsEnabled ();
    }

    protected Primitive getModelById (int id)
    {
        for (Primitive item: models)
            if (item.getId() == id)
            {
                return item;
            }
        return null;
    }

    protected void  selectSavedModel()
    {
        // A saved value of 0 means no selection was stored, so nothing is restored.
        int   id    = PreferenceService.get().getInteger(frontend.getParent(), R.string.OPTION_LIST_SELECTED_HISTORY, lastSelectedIdAddon, 0);

        if (id == 0)
            return;

        Primitive selectedItem = getModelById(id);

        if (selectedItem == null && models.size() == 0)
            return;
        // If the saved id is no longer in models, the first active item is chosen instead, and
        // select then saves that item's id.
        if (selectedItem == null)
            for (Primitive item: models)
                if (item.isActive())
                {
                    selectedItem = item;

                    break;
                }
        if (selectedItem != null)
            select(selectedItem, false);
    }

    /**
     * The position must be within models; it is not bounds-checked.
     */
    public void select (int position, boolean scroll)
    {
        Primitive item = models.get(position);

        if (item != null)
            select(item, scroll);
    }

    public void  select (Primitive item, final boolean scrollToSelected)
    {
        // Clears any previous selection first. A null item stores 0, so the next selectSavedModel
        // restores nothing.
        unselect();
        if (item == null)
        {
            PreferenceService.get().saveAsync(frontend.getParent(), R.string.OPTION_LIST_SELECTED_HISTORY, lastSelectedIdAddon, 0);
            return;
        }
        selected = item;
        PreferenceService.get().saveAsync(frontend.getParent(), R.string.OPTION_LIST_SELECTED_HISTORY, lastSelectedIdAddon, selected.getId());
        // Posted so the redraw and scroll run on the UI thread after the current layout pass.
        parent.post(new Runnable()
        {
            @Override
            public void run()
            {
                notifyDataSetChanged();

                if (scrollToSelected)
                {
                    int currentFirstPosition = tuneIndexDefault(list.getFirstVisiblePosition());
                    int currentLastPosition = tuneIndexDefault(list.getLastVisiblePosition());

                    // The pre-decrement treats the last visible row as off screen. With rows 3 to
                    // 10 visible, an item at index 10 compares against 9 and triggers
                    // setSelection.
                    if (selected != null && (models.indexOf(selected) < currentFirstPosition || models.indexOf(selected) > --currentLastPosition))
                         list.setSelection(tuneIndexForSelect(models.indexOf(selected)));
                    // The scroll position is saved whenever scrolling was requested, even if the
                    // list did not move.
                    PreferenceService.get().saveAsync(frontend.getParent(), R.string.OPTION_LIST_SCROLL_HISTORY, observer.getScrollAddonKey(), tuneIndexForSelect(models.indexOf(selected)));
                }
            }
        });
    }

    /**
     * Hooks a subclass can override to map between list positions and model indexes; both return
     * the index unchanged here.
     */
    protected int tuneIndexDefault (int index)
    { return index; }

    protected int tuneIndexForSelect (int index)
    { return index; }

    /**
     * Does nothing when nothing is selected, so there is no extra redraw.
     */
    public void  unselect ()
    {
        if (selected == null)
            return;
        selected = null;
        parent.post(new Runnable()
        {
            @Override
            public void run()
            { notifyDataSetChanged(); }
        });
    }

    @Override
    public void checkAll ()
    {
        for (Primitive model: models)
            model.setChecked(mode, true);
        notifyDataSetChanged();
        prepareSpeakerSource();
        speaker.setSource(this);
    }

    @Override
    public void uncheckAll ()
    {
        // Runs before the check states are cleared, so the subclass still sees which items were
        // checked.
        saveUnchecked();
        for (Primitive model: models)
            model.setChecked(mode, false);
        notifyDataSetChanged();
        prepareSpeakerSource();
        speaker.setSource(this);
    }

    @Override
    public void endOfSpeakingItem(Primitive item)
    {
        // Resets the stop icon; the redraw is posted because the callback's thread is not known
        // here.
        playing = -1;
        parent.post(new Runnable()
        {
            @Override
            public void run()
            { notifyDataSetChanged(); }
        });
    }

    /**
     * With readyFirst the speaker is told the adapter is ready; otherwise it just takes this
     * adapter as its source.
     */
    public void registerReadyObserver(IAudioObserver speaker, boolean readyFirst)
    {
        playing = -1;
        this.speaker = speaker;
        if (readyFirst)
            speaker.ready(this);
        else
            speaker.setSource(this);
    }

    public void unregisterReadyObserver()
    { speaker = null; }

    @Override
    public boolean rusFilesExists()
    { return frontend.getParent().isSoundRusDownloaded(); }

    @Override
    public Primitive getSelected()
    {
        return selected;
    }

    @Override
    public void callLongClick(View view, Primitive model)
    {}

    @Override
    public boolean isLongClickDetected(View view, Primitive model)
    { return false; }

    @Override
    public void onScrollList()
    {}

    @Override
    public FrontEnd getFrontEnd()
    { return frontend; }

    @Override
    public boolean isCheckedPresent()
    { return checkedPresent; }

    @Override
    public int getSelectedIndex ()
    {
        int index = -1;

        if (selected != null)
            index = models.indexOf(selected);
        return index;
    }

    /**
     * Returns 0 when nothing is selected, but -1 when the selected item is not in the speaker
     * source.
     */
    @Override
    public int getSelectedIndexInSpeakerSource ()
    {
        int index = 0;

        if (selected != null)
            index = speakerSource.indexOf(selected);
        return index;
    }

    /**
     * Inactive items are ignored. If playback is running, it switches to this item without
     * touching playing. A new playback starts only when startSpeaking is true, which the speak
     * button passes and a row click does not.
     */
    private void  sayItem (Primitive item, boolean startSpeaking)
    {
        if (item.isActive() == false)
            return;
        select(item, false);
        if (speaker == null)
            return;
        else if (speaker.isPlaying() == true)
            speaker.playForce(getSelected(), false);
        else if (startSpeaking)
        {
            // Set before the redraw so the row at this index shows the stop icon.
            playing = models.indexOf(item);
            speaker.playForce(getSelected(), true);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view)
    {
        // A click on a row view carries the model directly. A click on a child walks up every
        // ancestor and calls sayItem for each one tagged with a Primitive.
        if (view.getTag() instanceof Primitive)
            sayItem((Primitive) view.getTag(), false);
        else
        {
            View itemView = (View)view.getParent();

            for (;itemView != null; )
            {
                if (itemView.getTag() instanceof Primitive)
                    sayItem((Primitive) itemView.getTag(), false);
                if (itemView.getParent() instanceof View)
                    itemView = (View) itemView.getParent();
                else
                    itemView = null;
            }
        }
    }

    /**
     * Saves the new state and rebuilds the source. A check resets the whole speaker source, while
     * an uncheck under play-checked removes just that item and re-sets the source only once the
     * speaker's count reaches 0.
     */
    protected void  checkItem (Primitive item, boolean check)
    {
        item.setChecked(mode, check);
        item.save();
        prepareSpeakerSource();
        if (speaker != null)
        {
            if (check == true)
                speaker.setSource(this);
            else if (AudioService.get().isPlayChecked()) {
                speaker.removeSourceItem(item);
                if (speaker.getSourceCount() == 0)
                    speaker.setSource(this);
            }
        }
    }

    protected boolean isCheckedItem(Primitive item)
    { return item.isChecked(mode); }

    protected abstract void saveUnchecked();

    /**
     * Subclasses can return a different touch listener per model; here every active row gets a
     * DefaultTouchListener.
     */
    protected View.OnTouchListener resolveItemTouchListener (Primitive model)
    { return new DefaultTouchListener(this); }

    protected class Holder
    {
        protected View         draggedContainer;
        protected CheckBox     checkBox;
        protected TintImageButton speakButton;

        /**
         * Called once per view; the found children are cached in the fields, and the holder tags
         * itself onto the view.
         */
        public void load (View view, final Primitive model, final int position)
        {
            draggedContainer = view.findViewById(R.id.dragged_container);
            checkBox = (CheckBox)view.findViewById(R.id.item_check);
            speakButton = (TintImageButton)view.findViewById(R.id.item_speak);
            view.setTag(R.attr.TAG_VIEW_HOLDER, this);
        }

        public void update (View view, final Primitive model, final int position)
        {
            // A null model, from a position past the end, leaves the row unchanged apart from
            // keeping the holder tag.
            if (model == null)
            {
                view.setTag(R.attr.TAG_VIEW_HOLDER, this);
                return;
            }
            if (view.findViewById(R.id.dragged_container) != null)
                view.findViewById(R.id.dragged_container).setSelected(model.equals(selected));

            CheckBox checkBox = (CheckBox)view.findViewById(R.id.item_check);
            TintImageButton speakBtn = (TintImageButton)view.findViewById(R.id.item_speak);

            if (checkBox != null)
            {
                checkBox.setChecked(isCheckedItem(model));
                // Reattached on each bind because recycled rows get new models; by the time
                // onClick runs the checkbox has already toggled, so isChecked gives the new state.
                checkBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    { checkItem(model, checkBox.isChecked()); }
                });
                checkBox.setTag(model);
                // Hidden only when a frontend exists and its parent turns checks off; INVISIBLE
                // keeps the row layout stable.
                checkBox.setVisibility(frontend != null && frontend.getParent().isCheckVisible() == false ? View.INVISIBLE : View.VISIBLE);
            }
            if (speakBtn != null)
            {
                // The playing row shows the mute icon in the cancel color; every other row shows
                // the speaker icon.
                if (position == playing)
                {
                    speakBtn.setImageDrawable(ContextService.get().getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
                    speakBtn.changeColorFilter(context.getResources().getColor(R.color.speacker_cancel));
                } else {
                    speakBtn.setImageDrawable(ContextService.get().getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
                    speakBtn.changeColorFilter(context.getResources().getColor(R.color.speacker_default));
                }

                speakBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public  void onClick (View v)
                    {
                        // Tapping the playing row's button stops playback; any other row starts it
                        // via sayItem with startSpeaking true.
                        if (position == playing)
                            speaker.stopForce();
                        else
                            sayItem((Primitive)v.getTag(), true);
                    }
                });
                speakBtn.setTag(model);
                speakBtn.setVisibility((frontend == null || frontend.getParent().isSpeakerVisible() == true ? View.VISIBLE : View.INVISIBLE));
            }
            // The model as the plain tag lets onClick and onCheckItem recover the item from the
            // row view.
            view.setTag(model);

            // Only active rows get the click and touch listeners.
            if (model.isActive())
            {
                view.setOnClickListener(OwnerAdapter.this);
                view.setOnTouchListener(resolveItemTouchListener(model));
            }
            view.setTag(R.attr.TAG_VIEW_HOLDER, this);
        }
    }
}
