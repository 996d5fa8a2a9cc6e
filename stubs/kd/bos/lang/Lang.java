// Host platform stand-in (kd.bos): the languages, and the current one.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US;

    private static Lang current = zh_CN;

    public static Lang get() {
        return current;
    }
}
