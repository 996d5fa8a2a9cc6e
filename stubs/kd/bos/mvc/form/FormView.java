// Host platform stand-in (kd.bos): the host's view of an open form. It runs the plug-ins that the
// form's definition names through the form's life and its events, and keeps what they showed for
// a driver to read. The driver's side: click, answer, pick and the getters below.
package kd.bos.mvc.form;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.host.Host;
import kd.bos.list.BillList;

public class FormView implements IFormView {

    private final FormShowParameter parameter;
    private final FormView parent;
    private final JSONObject definition;
    private final AbstractFormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, List<AbstractFormPlugin>> clickListeners = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<FieldTip> fieldTips = new ArrayList<>();
    private final List<String> confirmMessages = new ArrayList<>();
    private final List<ConfirmCallBackListener> confirms = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private final List<String> operations = new ArrayList<>();
    private Object returnData;
    private boolean closed;
    private FormView mainView;

    public FormView(FormShowParameter parameter, FormView parent, JSONObject definition) {
        this.parameter = parameter;
        this.parent = parent;
        this.definition = definition == null ? new JSONObject() : definition;
        this.model = new AbstractFormDataModel(this, this.definition) {
        };
    }

    /** Creates the plug-ins, then initialize, registerListener, the data and its binding. */
    public void open() {
        for (Object className : definition.containsKey("plugins") ? definition.getJSONArray("plugins") : new ArrayList<>()) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName((String) className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        EventObject event = new EventObject(this);
        plugins.forEach(AbstractFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(event));
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pkId != null) {
            model.load(Host.find(pkId));
        } else {
            model.beginInit();
            model.createNewData();
            plugins.forEach(p -> p.afterCreateNewData(event));
            model.endInit();
        }
        bindData();
    }

    /** Binds the data to the view again: beforeBindData, then afterBindData. */
    public void bindData() {
        EventObject event = new EventObject(this);
        plugins.forEach(p -> p.beforeBindData(event));
        plugins.forEach(p -> p.afterBindData(event));
    }

    public String getEntityName() {
        return definition.containsKey("entity") ? definition.getString("entity") : parameter.getFormId();
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    public void addClickListener(AbstractFormPlugin plugin, String... keys) {
        for (String key : keys) {
            clickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(plugin);
        }
    }

    public void propertyChanged(PropertyChangedArgs args) {
        plugins.forEach(p -> p.propertyChanged(args));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    private Control createControl(String key) {
        JSONObject types = definition.getJSONObject("controls");
        String type = types == null ? null : types.getString(key);
        if (type == null) {
            JSONObject fields = definition.getJSONObject("fields");
            JSONObject entries = definition.getJSONObject("entries");
            if (fields != null && "basedata".equals(fields.getString(key))) {
                return new BasedataEdit(key, this);
            }
            return entries != null && entries.containsKey(key) ? new EntryGrid(key, this) : null;
        }
        switch (type.split(":")[0]) {
            case "tree": return new TreeView(key, this);
            case "search": return new Search(key, this);
            case "custom": return new CustomControl(key, this);
            case "billlist": return new BillList(key, this);
            case "tab": return new Tab(key, this, Arrays.asList(type.split(":")[1].split(",")));
            default: return new Control(key, this);
        }
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    /**
     * Any service other than the page cache gives null in this stub, unlike the platform's view,
     * which also hands out others such as its client view proxy.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return type == IPageCache.class ? (T) pageCache : null;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    @Override
    public FormView getMainView() {
        return mainView;
    }

    public void setMainView(FormView mainView) {
        this.mainView = mainView;
    }

    @Override
    public FormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return Host.getView(pageId);
    }

    @Override
    public void setStatus(OperationStatus status) {
        parameter.setStatus(status);
    }

    @Override
    public void cacheFormShowParameter() {
        // the parameter object is kept for the page's whole life
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        Arrays.stream(keys).forEach(key -> visible.put(key, value));
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        Arrays.stream(keys).forEach(key -> enabled.put(key, value));
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    @Override
    public void updateView(String key) {
        // the view shows the model as it is
    }

    @Override
    public void showForm(FormShowParameter shown) {
        shownForms.add(shown);
        children.add(Host.open(shown, this));
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The view of the form this one showed last. */
    public FormView getLastChild() {
        return children.get(children.size() - 1);
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    public List<String> getTips() {
        return tips;
    }

    @Override
    public void showErrorNotification(String message) {
        errors.add(message);
    }

    public List<String> getErrors() {
        return errors;
    }

    @Override
    public void showMessage(String title, String message, MessageTypes type) {
        messages.add(title);
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void showFieldTip(FieldTip tip) {
        fieldTips.add(tip);
    }

    public List<FieldTip> getFieldTips() {
        return fieldTips;
    }

    /**
     * The confirm is only queued with its listener; no dialog appears, and it stays open until a
     * driver calls answer, whereas the platform shows it to the user.
     */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        confirmMessages.add(message);
        confirms.add(listener);
    }

    public List<String> getConfirmMessages() {
        return confirmMessages;
    }

    /** Answers the open confirm; the answer goes to its listener's plug-in. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirms.remove(confirms.size() - 1);
        ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
    }

    /** Plays a user clicking the control with that key: the plug-ins that listen to it hear it. */
    public void click(String key) {
        Control control = getControl(key);
        EventObject event = new EventObject(control == null ? new Control(key, this) : control);
        clickListeners.getOrDefault(key, new ArrayList<>()).forEach(p -> p.click(event));
    }

    @Override
    public void invokeOperation(String operateKey) {
        invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * The option is ignored and only close and refresh do anything beyond the plug-in events in
     * this stub; the platform also runs the operation's own configured work, such as saving, and
     * gives back its result.
     */
    @Override
    public void invokeOperation(String operateKey, OperateOption option) {
        operations.add(operateKey);
        FormOperate operate = new FormOperate(operateKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return;
        }
        if ("close".equals(operateKey)) {
            close();
        } else if ("refresh".equals(operateKey)) {
            refresh();
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate);
        plugins.forEach(p -> p.afterDoOperation(after));
    }

    /** The operations run on this view, in order. */
    public List<String> getOperations() {
        return operations;
    }

    public void refresh() {
        // a form other than a list has nothing to reload
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    /** Plays a user picking rows of a list page: they go back to the parent, and the page closes. */
    public void pick(Object... primaryKeys) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        Arrays.stream(primaryKeys).forEach(pk -> rows.add(new ListSelectedRow(pk)));
        returnDataToParent(rows);
        close();
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        plugins.forEach(p -> p.beforeClosed(new BeforeClosedEvent(this)));
        closed = true;
        Host.closed(this);
        MutexHelper.release(getPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && parent != null) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    public boolean isClosed() {
        return closed;
    }

    private static class PageCache implements IPageCache {

        private final Map<String, String> values = new HashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }
    }
}
