// HR base layer stand-in (kd.hr.hbp): formats a date field's value as yyyy-MM-dd.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HRInteDateTimeUtil {

    public static String formatDate(String entityName, String field, Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
