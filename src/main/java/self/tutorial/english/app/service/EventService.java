/*
 * A process-wide event bus built lazily as a singleton. It keeps a list of listeners for each
 * event type. subscribe adds a listener to each given type once, event calls that type's listeners
 * in subscription order on the caller's thread, and unsubscribe removes the listener where
 * present.
 */
package self.tutorial.english.app.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import self.tutorial.english.app.enums.EEvent;
import self.tutorial.english.app.interfaces.IEventListener;

public class EventService {

    private static EventService instance;

    private HashMap<EEvent, List<IEventListener>> config;

    private EventService(){
        config = new HashMap<>();
    }

    public static EventService get(){
        if (instance == null){
            instance = new EventService();
        }
        return instance;
    }

    /**
     * Types with no subscribers are ignored. A listener must not subscribe or unsubscribe for the
     * type being dispatched, because that changes the ArrayList under the for-each loop and it
     * then throws ConcurrentModificationException.
     */
    public void event(EEvent eventType, Object param){
        if (config.containsKey(eventType)){
            for (IEventListener listener : config.get(eventType))
                listener.event(eventType, param);
        }
    }

    public void subscribe(IEventListener listener, EEvent ... eventType){
        for (EEvent t : eventType){
            if (config.containsKey(t)){
                if (!config.get(t).contains(listener))
                    config.get(t).add(listener);
            }else{
                config.put(t, new ArrayList<IEventListener>());
                config.get(t).add(listener);
            }
        }
    }

    public void unsubscribe(IEventListener listener, EEvent ... eventType){
        for (EEvent t : eventType){
            if (config.containsKey(t)){
                config.get(t).remove(listener);
            }
        }
    }
}
