// Host platform stand-in (kd.bos): the rows of an entry or a multi-basedata field.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
