/*
 * Builds a class by rendering a FreeMarker template into a CodeGenerationTask instead of
 * assembling declarations. The constructor seeds codeModel with classCd and params.
 * makeImplementation then adds the template variables. makeGenerationTask passes that same map to
 * the task, so it must run after makeImplementation, or the template sees only the two seed
 * entries.
 */
package pl.velmerel.codegen.java.base

import freemarker.ext.beans.GenericObjectModel
import freemarker.template.TemplateMethodModelEx
import pl.velmerel.codegen.CodeGenerationTask
import pl.velmerel.codegen.NEW_LINE
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.template.TemplateGenerator

class ClassTemplateBuilder<M>(
    private val context: BuildContext<M>,
    private val template: TemplateGenerator,
    private val dependencies: List<Any>,

    ) : ClassBuilder<M>(context.model, context.typeOfCode, context.classCm, context.generator, false) {

    private val codeModel = mutableMapOf<String, Any>(
        "classCd" to classCd,
        "params" to context.params
    )

    override fun makeDecoration() {

    }

    override fun makeDeclaration() {

    }

    override fun makeImplementation() {
        // Params are keyed by their class's simple name and dependencies by toString(). A later
        // key overwrites an earlier one, including "classCd" or "params".
        context.params.paramsMap.forEach { (k, v) -> codeModel[k.simpleName] = v }
        dependencies.forEach {
            codeModel[it.toString()] = context.getClass(it)
        }
        codeModel["importDependencies"] = ImportDependencies()
    }

    override fun makeGenerationTask(filePath: String): CodeGenerationTask<*> {
        return CodeGenerationTask(filePath, codeModel, template)
    }

    /**
     * Exposed to the template as importDependencies. With no arguments it imports every
     * dependency; otherwise it imports only the classes passed. Same-package classes are dropped,
     * and the rest are sorted and emitted as one "import X;" per line.
     */
    inner class ImportDependencies : TemplateMethodModelEx {
        override fun exec(args: MutableList<*>): String {
            val classes = if (args.isEmpty()) {
                dependencies.map { context.getClass(it) }
            } else {
                // Each argument must be a bean-wrapped ClassCd, or the cast throws
                // ClassCastException.
                args.map { (it as GenericObjectModel).wrappedObject as ClassCd }
            }.filter { it.packageName != classCd.packageName }

            return classes.map { it.toString() }.sorted()
                .joinToString(separator = NEW_LINE) { "import $it;" }
        }
    }
}
