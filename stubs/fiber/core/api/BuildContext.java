// Stand-in for the absent fiber.core model library: the message sink and error counter of a build.
package fiber.core.api;

public interface BuildContext {
    void error(String pattern, Object... args);

    void error(Location location, String pattern, Object... args);

    void warn(String pattern, Object... args);

    void warn(Location location, String pattern, Object... args);

    void info(String pattern, Object... args);

    int getErrorCount();

    void pushErrorCount();

    int popErrorCount();

    void setMessageLevel(int level);
}
