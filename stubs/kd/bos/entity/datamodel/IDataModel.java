// Host platform stand-in (kd.bos): a form's data as the plug-ins see it.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IDataModel {

    Object getValue(String name);

    void setValue(String name, Object value);

    void setValue(String name, Object value, int rowIndex);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntries);

    DynamicObjectCollection getEntryEntity(String entryName);

    void deleteEntryData(String entryName);

    boolean getDataChanged();

    void setDataChanged(boolean changed);
}
