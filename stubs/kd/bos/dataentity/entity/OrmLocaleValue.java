// Host platform stand-in (kd.bos): a localized text, one value per language.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;

import kd.bos.lang.Lang;

public class OrmLocaleValue extends LinkedHashMap<String, String> {

    public OrmLocaleValue() {
    }

    public OrmLocaleValue(String value) {
        setLocaleValue(value);
    }

    public String getLocaleValue() {
        return get(Lang.get().name());
    }

    public void setLocaleValue(String value) {
        put(Lang.get().name(), value);
    }

    @Override
    public String toString() {
        return getLocaleValue();
    }
}
