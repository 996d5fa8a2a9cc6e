// Host platform stand-in (kd.bos): a logger.
package kd.bos.logging;

public interface Log {

    void error(String message, Throwable error);

    void error(String message, Object... args);
}
