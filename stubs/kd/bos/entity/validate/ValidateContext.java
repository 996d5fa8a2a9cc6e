// Host platform stand-in (kd.bos): names the given languages for validation messages.
package kd.bos.entity.validate;

import java.util.List;
import java.util.stream.Collectors;

public class ValidateContext {

    public static String switchLang(List<String> langs) {
        return langs.stream().map(lang -> "zh_CN".equals(lang) ? "简体中文" : "en_US".equals(lang) ? "English" : lang)
            .collect(Collectors.joining("、"));
    }
}
