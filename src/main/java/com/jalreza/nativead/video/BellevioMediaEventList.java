/*
 * A list of media events that also keeps a separate list of event names, so has() can answer by
 * name without scanning the events. The name list matches the events only after updateBelongs
 * runs. removeEvent runs it on its own, but put and the inherited ArrayList additions leave it
 * stale until it is rerun. get scans the events directly, so it sees every added event.
 */
package com.jalreza.nativead.video;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * Array with addition method.
 */
class BellevioMediaEventList extends ArrayList<BellevioMediaEvent> {
    private ArrayList<String> belongs = new ArrayList<>();

    void updateBelongs () {
        belongs = new ArrayList<String>();
        for (BellevioMediaEvent nativeVideoEvent : this) {
            belongs.add(nativeVideoEvent.getName());
        }
    }

    public boolean has (String name) {
        if (belongs == null) {
            return false;
        } else {
            return belongs.contains(name);
        }
    }

    public ArrayList<BellevioMediaEvent> get (String name) {
        ArrayList<BellevioMediaEvent> responseMediaEvents = new ArrayList<>();
        for (BellevioMediaEvent nativeVideoEvent : this) {
            if (nativeVideoEvent.getName().equals(name)) {
                responseMediaEvents.add(nativeVideoEvent);
            }
        }
        return responseMediaEvents;
    }

    void removeEvent (Object name) {
        Iterator<BellevioMediaEvent> iterator  = iterator();
        belongs = new ArrayList<>();

        while(iterator.hasNext()) {
            if (iterator.next().name.equals(name)) iterator.remove();
        }

        updateBelongs();
    }

    public boolean put(BellevioMediaEvent bellevioNativeVideoEvent) {
        return add(bellevioNativeVideoEvent);
    }
}
