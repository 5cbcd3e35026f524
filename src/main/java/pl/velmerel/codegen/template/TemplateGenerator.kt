/*
 * Renders a string-keyed model through a FreeMarker template from the class path and returns the
 * output as text; all instances share one UTF-8 configuration.
 */
package pl.velmerel.codegen.template

import freemarker.template.Configuration
import freemarker.template.Template
import java.io.StringWriter
import pl.velmerel.codegen.CodeFormatter

/**
 * Formats a code model with a FreeMarker template, found by its name on the class path.
 */
class TemplateGenerator(private val templateName: String) : CodeFormatter<Map<String, Any>> {

    /**
     * Looked up on the first format call, so an unknown template name fails there rather than at
     * construction.
     */
    private val template: Template by lazy { configuration.getTemplate(templateName) }

    override fun format(model: Map<String, Any>): String {
        val out = StringWriter()
        template.process(model, out)
        return out.toString()
    }

    override fun toString() = templateName

    companion object {
        private val configuration = Configuration(Configuration.VERSION_2_3_34).apply {
            setClassForTemplateLoading(TemplateGenerator::class.java, "/")
            defaultEncoding = "UTF-8"
        }
    }
}
