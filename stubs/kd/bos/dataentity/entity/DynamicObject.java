// Host platform stand-in (kd.bos): a data record. Properties are read by name in any case, dotted
// paths read through references, a reference held as an id reads as the stored record, and
// "x_id" is the id of reference x.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.Host;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object get(String name) {
        String key = name.toLowerCase();
        int dot = key.indexOf('.');
        if (dot > 0) {
            DynamicObject ref = getDynamicObject(key.substring(0, dot));
            return ref == null ? null : ref.get(key.substring(dot + 1));
        }
        if (key.endsWith("_id")) {
            Object ref = values.get(key.substring(0, key.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get("id") : ref;
        }
        return values.get(key);
    }

    public void set(String name, Object value) {
        String key = name.toLowerCase();
        values.put(key.endsWith("_id") ? key.substring(0, key.length() - 3) : key, value);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            return (DynamicObject) value;
        }
        return value instanceof Number && ((Number) value).longValue() != 0L ? Host.find(value) : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (!(value instanceof DynamicObjectCollection)) {
            value = new DynamicObjectCollection();
            set(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    /** The value of a property, a referenced record read as its id. */
    private Object plainValue(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
    }

    public String getString(String name) {
        Object value = plainValue(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = plainValue(name);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public OrmLocaleValue getLocaleString(String name) {
        Object value = get(name);
        return value instanceof OrmLocaleValue || value == null ? (OrmLocaleValue) value : new OrmLocaleValue(value.toString());
    }

    /** A copy of this record with the same values; collections are copied row by row. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
                value = rows;
            }
            copy.values.put(key, value);
        });
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
