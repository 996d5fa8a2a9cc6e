// Host platform stand-in (kd.bos): the languages, and the current one.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US;

    public static Lang get() {
        return zh_CN;
    }
}
