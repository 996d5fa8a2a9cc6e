// Host platform stand-in (kd.bos): a form's data built from its definition: header fields with
// defaults by kind, entries of rows. A change outside initialisation marks the data changed and
// goes to the plug-ins' propertyChanged.
package kd.bos.entity.datamodel;

import com.alibaba.fastjson.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.mvc.form.FormView;

public abstract class AbstractFormDataModel implements IDataModel {

    private final FormView view;
    private final Map<String, Object> fields;
    private final Map<String, Object> entries;
    private DynamicObject data;
    private boolean dataChanged;
    private int initLevel;

    protected AbstractFormDataModel(FormView view, JSONObject definition) {
        this.view = view;
        this.fields = definition.containsKey("fields") ? definition.getJSONObject("fields") : Collections.emptyMap();
        this.entries = definition.containsKey("entries") ? definition.getJSONObject("entries") : Collections.emptyMap();
    }

    public void createNewData() {
        data = new DynamicObject(new MainEntityType(view.getEntityName()));
        fields.forEach((name, kind) -> data.set(name, defaultValue((String) kind)));
        entries.keySet().forEach(entry -> data.set(entry, new DynamicObjectCollection()));
    }

    public void load(DynamicObject record) {
        data = record;
    }

    private static Object defaultValue(String kind) {
        switch (kind) {
            case "localized": return new OrmLocaleValue();
            case "checkbox": return Boolean.FALSE;
            case "mulbasedata": return new DynamicObjectCollection();
            default: return null;
        }
    }

    public void beginInit() {
        initLevel++;
    }

    public void endInit() {
        initLevel--;
    }

    @Override
    public Object getValue(String name) {
        return "basedata".equals(fields.get(name)) ? data.getDynamicObject(name) : data.get(name);
    }

    @Override
    public void setValue(String name, Object value) {
        set(data, name, value);
    }

    @Override
    public void setValue(String name, Object value, int rowIndex) {
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            if (((List<?>) entry.getValue()).contains(name)) {
                set(getEntryEntity(entry.getKey()).get(rowIndex), name, value);
                return;
            }
        }
        throw new IllegalArgumentException("no entry has the field " + name);
    }

    /** A user's batch fill: one value on several rows of an entry, one change with a row each. */
    public void fillDown(String entryName, String name, Object value, int... rowIndexes) {
        ChangeData[] changeSet = new ChangeData[rowIndexes.length];
        beginInit();
        for (int i = 0; i < rowIndexes.length; i++) {
            DynamicObject row = getEntryEntity(entryName).get(rowIndexes[i]);
            set(row, name, value);
            changeSet[i] = new ChangeData(row);
        }
        endInit();
        dataChanged = true;
        view.propertyChanged(new PropertyChangedArgs(() -> name, changeSet));
    }

    private void set(DynamicObject target, String name, Object value) {
        Object kind = fields.get(name);
        if ("localized".equals(kind) && value instanceof String) {
            value = new OrmLocaleValue((String) value);
        } else if ("mulbasedata".equals(kind) && value instanceof Collection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            for (Object id : (Collection<?>) value) {
                DynamicObject row = new DynamicObject(new DynamicObjectType(name));
                row.set("fbasedataid", id);
                rows.add(row);
            }
            value = rows;
        }
        target.set(name, value);
        if (initLevel == 0) {
            dataChanged = true;
            view.propertyChanged(new PropertyChangedArgs(() -> name, new ChangeData[] {new ChangeData(target)}));
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) {
        return data;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryName) {
        return data.getDynamicObjectCollection(entryName);
    }

    @Override
    public void deleteEntryData(String entryName) {
        getEntryEntity(entryName).clear();
        dataChanged = dataChanged || initLevel == 0;
    }

    public void batchCreateNewEntryRow(String entryName, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryName);
        for (Object[] values : setter.getRows()) {
            DynamicObject row = new DynamicObject(new DynamicObjectType(entryName));
            ((List<?>) entries.get(entryName)).forEach(field -> row.set((String) field, null));
            for (int i = 0; i < values.length; i++) {
                row.set(setter.getFields().get(i), values[i]);
            }
            rows.add(row);
        }
        dataChanged = dataChanged || initLevel == 0;
    }

    public void updateEntryCache(DynamicObjectCollection rows) {
        // the rows are the model's own, there is no other cache to update
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }
}
