// Host platform stand-in (kd.bos): a lock on entity + id + operation, held by one page until it
// closes; another page is refused with a message.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class MutexHelper {

    private static final Map<String, String> LOCKS = new HashMap<>();

    public static synchronized boolean require(IFormView view, String entity, Object id, String operation,
                                               boolean reentrant, StringBuilder errMsg) {
        String key = entity + "#" + id + "#" + operation;
        String holder = LOCKS.putIfAbsent(key, view.getPageId());
        if (holder == null || holder.equals(view.getPageId())) {
            return true;
        }
        errMsg.append("The data is being modified on another page (" + holder + "); try again later.");
        return false;
    }

    /** Frees the locks that a page holds; the host calls it when the page closes. */
    public static synchronized void release(String pageId) {
        LOCKS.values().removeIf(pageId::equals);
    }

    public static synchronized void clear() {
        LOCKS.clear();
    }
}
