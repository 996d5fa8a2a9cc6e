// Host platform stand-in (kd.bos): hears F7 on a basedata field.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
