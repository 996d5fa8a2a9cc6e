// Host platform stand-in (kd.bos): the compare operators of a filter.
package kd.bos.orm.query;

public class QCP {

    public static final String in = "in";
    public static final String less_equals = "<=";
    public static final String large_equals = ">=";
}
