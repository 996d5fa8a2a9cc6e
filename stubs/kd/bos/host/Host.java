// Host platform stand-in (kd.bos): the host itself. It holds the in-memory store (records by
// entity, ids unique across entities), the settings a driver sets (current user, entities that
// need audit, control strategies), the form definitions (forms.json) and the open views.
package kd.bos.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;

public class Host {

    /** The current user's id. */
    public static long currentUserId;
    /** The entities whose records need audit. */
    public static final Set<String> AUDIT_ENTITIES = new HashSet<>();
    /** The basedata control strategy by "entity#orgId". */
    public static final Map<String, String> CTRL_STRATEGIES = new HashMap<>();

    private static final Map<Long, DynamicObject> RECORDS = new LinkedHashMap<>();
    private static final Map<String, FormView> VIEWS = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);
    private static final JSONObject FORMS = readForms();

    private static JSONObject readForms() {
        try (InputStream in = Host.class.getResourceAsStream("/forms.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Empties the store, the settings, the open views and their locks; ids go on counting. */
    public static void reset() {
        RECORDS.clear();
        VIEWS.clear();
        AUDIT_ENTITIES.clear();
        CTRL_STRATEGIES.clear();
        currentUserId = 0L;
        MutexHelper.clear();
    }

    public static long genId() {
        return IDS.incrementAndGet();
    }

    /** Stores a copy of the record, with a new id when it has none. */
    public static DynamicObject save(DynamicObject record) {
        if (record.getLong("id") == 0L) {
            record.set("id", genId());
        }
        RECORDS.put(record.getLong("id"), record.copy());
        return record;
    }

    /** Stores a new record of an entity from name/value pairs. */
    public static DynamicObject record(String entity, Object... namesAndValues) {
        DynamicObject record = new DynamicObject(new MainEntityType(entity));
        for (int i = 0; i < namesAndValues.length; i += 2) {
            record.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return save(record);
    }

    public static DynamicObject find(Object id) {
        if (id == null) {
            return null;
        }
        DynamicObject record = RECORDS.get(id instanceof Number ? ((Number) id).longValue() : Long.parseLong(id.toString()));
        return record == null ? null : record.copy();
    }

    public static DynamicObject find(String entity, Object id) {
        DynamicObject record = find(id);
        return record != null && record.getDataEntityType().getName().equals(entity) ? record : null;
    }

    public static List<DynamicObject> query(String entity, QFilter... filters) {
        return RECORDS.values().stream()
            .filter(r -> r.getDataEntityType().getName().equals(entity) && Arrays.stream(filters).allMatch(f -> f.test(r)))
            .map(DynamicObject::copy).collect(Collectors.toList());
    }

    public static DynamicObject[] load(String entity, QFilter... filters) {
        return query(entity, filters).toArray(new DynamicObject[0]);
    }

    public static void delete(String entity, QFilter filter) {
        RECORDS.values().removeIf(r -> r.getDataEntityType().getName().equals(entity) && filter.test(r));
    }

    /** Opens a form with no parent page. */
    public static FormView open(FormShowParameter parameter) {
        return open(parameter, null);
    }

    /** Opens a form: a list view, a form view, or a plain view when the form has no definition. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        if (parameter.getPageId() == null) {
            parameter.setPageId(parameter.getFormId() + "-" + genId());
        }
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
        }
        JSONObject definition = FORMS.getJSONObject(parameter.getFormId());
        FormView view = definition != null && "list".equals(definition.getString("type"))
            ? new ListView(parameter, parent, definition) : new FormView(parameter, parent, definition);
        VIEWS.put(parameter.getPageId(), view);
        view.open();
        return view;
    }

    public static FormView getView(String pageId) {
        return VIEWS.get(pageId);
    }

    public static void closed(FormView view) {
        VIEWS.remove(view.getPageId());
    }
}
