// Stand-in for the absent fiber.core model library: a source position (file name and optional line).
package fiber.core.impl;

import fiber.core.api.Location;

public class LocationImpl implements Location {
    private final String file;
    private final int line;

    public LocationImpl(String file) {
        this(file, 0);
    }

    public LocationImpl(String file, int line) {
        this.file = file == null ? "" : file;
        this.line = line;
    }

    public String getFile() {
        return file;
    }

    // "file:line", or just the file name when the line is unknown.
    @Override
    public String toString() {
        return line > 0 ? file + ":" + line : file;
    }
}
