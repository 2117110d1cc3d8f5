/*
 * Runs FiberGen with incomplete or malformed arguments and checks that each run returns false and
 * prints its message to System.err, which is swapped for a buffer during each test. Only the third
 * test passes -o, and that run fails on the missing model file.
 */
package fiber.gen.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** FiberGen's argument handling and model loading: each error path fails the run with its message. */
public class FiberGenArgumentsTest {
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private PrintStream oldErr;

    @Before
    public void captureErrors() {
        oldErr = System.err;
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void restoreErrors() {
        System.setErr(oldErr);
    }

    private boolean run(String... args) {
        return new FiberGen().run(args);
    }

    @Test
    public void withoutAModelFileItPrintsTheUsage() {
        // Without a model argument the error is followed by the usage text.
        assertFalse(run("-gen", "as"));
        assertTrue(err.toString().contains("No model file was given."));
        assertTrue(err.toString().contains("Usage: FiberGen model -gen"));
    }

    @Test
    public void anUnknownSwitchIsRefused() {
        // The unknown switch is refused even though neither -gen nor -o was given.
        assertFalse(run("model.xml", "-x"));
        assertTrue(err.toString().contains("unknown switch: -x"));
    }

    @Test
    public void aMissingModelFileIsReported() {
        assertFalse(run("no-such-model.xml", "-gen", "as", "-o", "target"));
        assertTrue(err.toString().contains("Unable to find the model file no-such-model.xml"));
    }
}
