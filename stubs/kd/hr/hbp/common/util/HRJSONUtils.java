// HR base layer stand-in (kd.hr.hbp): reads JSON text as an object; text it can't read throws
// IOException.
package kd.hr.hbp.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.IOException;

public class HRJSONUtils {

    public static Object cast(String json, Class<?> type) throws IOException {
        try {
            return JSON.parseObject(json, type);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
