// Host platform stand-in (kd.bos): a search box; enter() plays a user pressing Enter.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {

    private final List<SearchEnterListener> listeners = new ArrayList<>();

    public Search(String key, IFormView view) {
        super(key, view);
    }

    public void addEnterListener(SearchEnterListener listener) {
        listeners.add(listener);
    }

    public void enter(String text) {
        listeners.forEach(l -> l.search(new SearchEnterEvent(this, text)));
    }
}
