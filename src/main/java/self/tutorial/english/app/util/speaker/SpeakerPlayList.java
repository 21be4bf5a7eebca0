/*
 * A list of SpeakerItem that adds lookup by model, compared with equals: find gives the first
 * match or null, and indexOf gives its position or -1.
 */
package self.tutorial.english.app.util.speaker;

import java.util.ArrayList;

import self.tutorial.english.app.model.general.Primitive;

public class SpeakerPlayList extends ArrayList<SpeakerItem> {

    public SpeakerPlayList(){
        super();
    }

    public SpeakerItem find(Primitive model){
        for (SpeakerItem item:this) {
            if (item.getModel().equals(model)) {
                return item;
            }
        }
        return null;
    }

    /**
     * A Primitive argument selects this overload rather than the inherited indexOf, so it compares
     * models, not items.
     */
    public int indexOf(Primitive model){
        int i = 0;
        for (SpeakerItem item:this) {
            if (item.getModel().equals(model)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Returns the item it inserts, so the caller can keep using it.
     */
    public SpeakerItem addSource(int position, SpeakerItem item){
        super.add(position, item);
        return item;
    }

}
