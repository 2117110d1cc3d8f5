/*
 * Checks that loading an FML model whose property names an undeclared type gives no model and
 * records exactly one error in the build context.
 */
package fiber.core.impl.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;

import org.junit.Test;

import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.LocationImpl;

public class FmlModelLoaderTest {
    @Test
    public void anUnknownTypeIsAnErrorAndGivesNoModel() {
        BuildContextImpl context = new BuildContextImpl();
        String xml = "<model name='m'><entity name='A'><id name='id' type='integer'/>"
                + "<property name='bs' type='B[]'/></entity></model>";

        // The loader answers with null rather than a partial model, and the context, not an
        // exception, carries the failure.
        assertNull(new FmlModelLoader().loadModel(new StringReader(xml), new LocationImpl("m.xml"), context));
        assertEquals(1, context.getErrorCount());
    }
}
