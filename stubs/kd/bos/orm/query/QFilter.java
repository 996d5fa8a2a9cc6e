// Host platform stand-in (kd.bos): a query condition with AND/OR nests. The host's store tests
// records with it; toString gives its readable form.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {

    private String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    /** The nests of this filter, with those of the nested filters too when asked. */
    public List<QFilterNest> getNests(boolean withChildren) {
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            if (withChildren) {
                all.addAll(nest.getFilter().getNests(true));
            }
        }
        return all;
    }

    /** Whether a record meets this condition and its nests, taken from left to right. */
    public boolean test(DynamicObject record) {
        boolean result = testSelf(record);
        for (QFilterNest nest : nests) {
            result = "AND".equals(nest.getOp()) ? result && nest.getFilter().test(record) : result || nest.getFilter().test(record);
        }
        return result;
    }

    private boolean testSelf(DynamicObject record) {
        Object actual = record.get(property);
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).get("id");
        }
        if (value == null) {
            return "=".equals(cp) == (actual == null);
        }
        if ("in".equals(cp) || "not in".equals(cp)) {
            Object found = actual;
            boolean in = actual != null && values().stream().anyMatch(v -> compare(found, v) == 0);
            return in == "in".equals(cp);
        }
        if (actual == null) {
            return false;
        }
        int c = compare(actual, value);
        switch (cp) {
            case "=": return c == 0;
            case "!=": case "<>": return c != 0;
            case "<": return c < 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            case ">=": return c >= 0;
            default: throw new IllegalArgumentException("unknown operator " + cp);
        }
    }

    private List<Object> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
    }

    private static int compare(Object a, Object b) {
        Object x = normalize(a);
        Object y = normalize(b);
        if (x instanceof BigDecimal && y instanceof BigDecimal) {
            return ((BigDecimal) x).compareTo((BigDecimal) y);
        }
        return x.toString().compareTo(y.toString());
    }

    private static Object normalize(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        try {
            return new BigDecimal(v.toString());
        } catch (NumberFormatException e) {
            return v.toString();
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + format(value));
        for (QFilterNest nest : nests) {
            String nested = nest.getFilter().toString();
            text.append(' ').append(nest.getOp().toLowerCase()).append(' ')
                .append(nest.getFilter().nests.isEmpty() ? nested : "(" + nested + ")");
        }
        return text.toString();
    }

    private String format(Object v) {
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
        }
        if (v instanceof Collection || v instanceof Object[]) {
            return values().stream().map(String::valueOf).collect(Collectors.joining(",", "(", ")"));
        }
        return String.valueOf(v);
    }

    public static class QFilterNest implements Serializable {

        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
