// Stand-in for the absent fiber.core model library: a console message sink that counts errors and warnings.
package fiber.core.impl;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import fiber.core.api.BuildContext;
import fiber.core.api.Location;

// Errors and warnings always go to System.err ("Error: " / "Warning: " prefix, then the location
// when given); info goes to System.out only at message level 2 or more. A message with arguments
// is a MessageFormat pattern; a message without arguments is printed as is.
public class BuildContextImpl implements BuildContext {
    private int messageLevel;
    private int errorCount;
    private int warningCount;
    private final List<Integer> errorMarks = new ArrayList<Integer>();

    public BuildContextImpl() {
        this(1);
    }

    public BuildContextImpl(int messageLevel) {
        this.messageLevel = messageLevel;
    }

    public void error(String pattern, Object... args) {
        error(null, pattern, args);
    }

    public void error(Location location, String pattern, Object... args) {
        errorCount++;
        print(System.err, "Error: ", location, pattern, args);
    }

    public void warn(String pattern, Object... args) {
        warn(null, pattern, args);
    }

    public void warn(Location location, String pattern, Object... args) {
        warningCount++;
        print(System.err, "Warning: ", location, pattern, args);
    }

    public void info(String pattern, Object... args) {
        if (messageLevel >= 2) {
            print(System.out, "", null, pattern, args);
        }
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getWarningCount() {
        return warningCount;
    }

    public void pushErrorCount() {
        errorMarks.add(Integer.valueOf(errorCount));
    }

    // Errors reported since the matching push (all errors when there was no push).
    public int popErrorCount() {
        int mark = errorMarks.isEmpty() ? 0 : errorMarks.remove(errorMarks.size() - 1).intValue();
        return errorCount - mark;
    }

    public void setMessageLevel(int level) {
        this.messageLevel = level;
    }

    static String format(String pattern, Object... args) {
        if (pattern == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return pattern;
        }
        try {
            return MessageFormat.format(pattern, args);
        } catch (IllegalArgumentException e) {
            return pattern;
        }
    }

    private static void print(PrintStream out, String prefix, Location location, String pattern, Object... args) {
        String where = location == null ? "" : location.toString();
        out.println(prefix + (where.length() == 0 ? "" : where + ": ") + format(pattern, args));
    }
}
