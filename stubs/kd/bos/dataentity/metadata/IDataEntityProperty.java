// Host platform stand-in (kd.bos): a field of a form's data, known by its name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
