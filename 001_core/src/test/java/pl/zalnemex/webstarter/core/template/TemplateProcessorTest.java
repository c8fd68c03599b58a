/*
 * Checks that TemplateProcessor renders a template looked up by name against a map data model, and
 * that an unknown name raises IOException instead of returning output.
 */
package pl.zalnemex.webstarter.core.template;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Collections;

import org.junit.Test;

public class TemplateProcessorTest {

    private final TemplateProcessor processor = new TemplateProcessor();

    @Test
    public void rendersTemplateFromPackageWithDataModel() throws Exception {
        String rendered = processor.process("greeting.ftl", Collections.<String, Object>singletonMap("name", "Ann")).toString();

        // trim makes the comparison ignore any trailing newline in the template file.
        assertEquals("Hello, Ann!", rendered.trim());
    }

    @Test(expected = IOException.class)
    public void missingTemplateThrowsIOException() throws Exception {
        processor.process("missing.ftl", Collections.<String, Object>emptyMap());
    }
}
