// Host platform stand-in (kd.bos): the grid of a list; its focused row is the list view's.
package kd.bos.list;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class BillList extends Control {

    public BillList(String key, IFormView view) {
        super(key, view);
    }

    public Object getFocusRowPkId() {
        return ((IListView) getView()).getFocusRowPkId();
    }
}
