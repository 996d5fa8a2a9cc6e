// Host platform stand-in (kd.bos): the view of a list form. A refresh gives the plug-ins the
// host's own filters in a SetFilterEvent and keeps the filters, order and rows that follow; a
// driver focuses a row and clicks its hyperlink.
package kd.bos.mvc.list;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.host.Host;
import kd.bos.list.IListView;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView implements IListView {

    private final List<QFilter> hostFilters = new ArrayList<>();
    private List<QFilter> filters = new ArrayList<>();
    private String orderBy;
    private List<DynamicObject> rows = new ArrayList<>();
    private Object focusRowPkId;

    public ListView(FormShowParameter parameter, FormView parent, JSONObject definition) {
        super(parameter, parent, definition);
    }

    @Override
    public void open() {
        super.open();
        refresh();
    }

    @Override
    public void refresh() {
        SetFilterEvent event = new SetFilterEvent(new ArrayList<>(hostFilters));
        getPlugins().forEach(p -> p.setFilter(event));
        filters = new ArrayList<>(event.getQFilters());
        filters.addAll(event.getCustomQFilters());
        orderBy = event.getOrderBy();
        rows = Host.query(getEntityName(), filters.toArray(new QFilter[0]));
    }

    /** The host's own filters (permissions, say), given to the plug-ins first at each refresh. */
    public List<QFilter> getHostFilters() {
        return hostFilters;
    }

    public List<QFilter> getFilters() {
        return filters;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public void focusRow(Object pkId) {
        focusRowPkId = pkId;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusRowPkId;
    }

    /** Plays a user clicking the hyperlink of the focused row in the list control "billlistap". */
    public void clickHyperLink() {
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(getControl("billlistap")));
        getPlugins().forEach(p -> p.billListHyperLinkClick(args));
    }
}
