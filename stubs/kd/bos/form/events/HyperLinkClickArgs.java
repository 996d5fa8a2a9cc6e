// Host platform stand-in (kd.bos): the hyperlink click given to list plug-ins.
package kd.bos.form.events;

public class HyperLinkClickArgs {

    private final HyperLinkClickEvent event;
    private boolean cancel;

    public HyperLinkClickArgs(HyperLinkClickEvent event) {
        this.event = event;
    }

    public HyperLinkClickEvent getHyperLinkClickEvent() {
        return event;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
