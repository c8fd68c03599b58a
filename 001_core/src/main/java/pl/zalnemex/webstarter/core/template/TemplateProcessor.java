/*
 * Renders a FreeMarker template to text: each call builds a fresh configuration, loads the named
 * template, merges in the data model and returns the filled StringWriter, whose toString gives the
 * output.
 */
package pl.zalnemex.webstarter.core.template;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

/**
 * Renders FreeMarker templates loaded relative to this class's package.
 */
public class TemplateProcessor {

    public Writer process(String classPathTemplate, Map<String, Object> dataModel) throws IOException, TemplateException {
        Configuration cfg = new Configuration();
        // With an empty base path, a name such as mail.ftl resolves to
        // pl/zalnemex/webstarter/core/template/mail.ftl.
        cfg.setClassForTemplateLoading(TemplateProcessor.class, "");
        cfg.setObjectWrapper(new DefaultObjectWrapper());
        Template template = cfg.getTemplate(classPathTemplate);
        Writer out = new StringWriter();
        template.process(dataModel, out);
        return out;
    }
}
