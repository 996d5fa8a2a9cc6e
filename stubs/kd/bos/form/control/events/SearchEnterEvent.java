// Host platform stand-in (kd.bos): Enter pressed in a search box.
package kd.bos.form.control.events;

import java.util.EventObject;

public class SearchEnterEvent extends EventObject {

    private final String text;

    public SearchEnterEvent(Object search, String text) {
        super(search);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
