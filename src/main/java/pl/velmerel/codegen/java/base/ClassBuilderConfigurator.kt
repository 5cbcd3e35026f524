package pl.velmerel.codegen.java.base

import pl.velmerel.codegen.CodegenParams
import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.JavaParams
import pl.velmerel.codegen.template.TemplateGenerator
import pl.velmerel.model.data.DataType

/**
 * How the classes of one type of code are built: their names, builders, template and dependencies.
 */
class ClassBuilderConfigurator<M>(val typeOfCode: TypeOfCode<M>, val params: CodegenParams) {

    /**
     * Makes a name from the model: the fixed name or the resolver's, between the prefix and the suffix, then
     * the tail after a dot.
     */
    class NameMaker<M> {
        var fixed: String? = null
            @JvmName("fixed") set
        private var prefix = ""
        private var suffix = ""
        private var tail: String? = null
        private var resolver: ((M) -> String)? = null

        fun setFixed(fixed: String?) {
            this.fixed = fixed
        }

        fun setPrefix(prefix: String) {
            this.prefix = prefix
        }

        fun setSuffix(suffix: String) {
            this.suffix = suffix
        }

        fun setTail(tail: String?) {
            this.tail = tail
        }

        fun resolver(resolver: (M) -> String) {
            this.resolver = resolver
        }

        operator fun invoke(block: NameMaker<M>.() -> Unit) = block()

        fun make(model: M): String {
            val name = fixed ?: resolver?.invoke(model)
                ?: throw IllegalStateException("No name is set, nor a resolver of it from $model")
            return prefix + name + suffix + (tail?.let { ".$it" } ?: "")
        }
    }

    val className = NameMaker<M>()

    val packageName = NameMaker<M>()

    /**
     * The folder that the classes are written to, relative to the base directory.
     */
    var baseDir: String = "src/main/java"

    val builders: MutableList<IClassCmBuilder<M>> = mutableListOf()

    /**
     * A template that writes the classes instead of the builders.
     */
    var template: TemplateGenerator? = null

    /**
     * Types of code (or classes) that the template names.
     */
    val dependencies: MutableList<Any> = mutableListOf()

    /**
     * Generates the classes even when no other code uses them.
     */
    var forceGeneration: Boolean = false

    /**
     * The type of code that the classes are indexed under, when not their own.
     */
    var registerAsTypeOfCode: TypeOfCode<*>? = null

    var dataTypeMapper: ((DataType) -> ClassCd)? = null

    private var managedComponent = false

    fun onDeclaration(block: ClassCmBuilderTemplate<M>.() -> Unit) {
        builders += object : ClassCmBuilderTemplate<M>() {
            override fun makeDeclaration() = block()
        }
    }

    fun onImplementation(block: ClassCmBuilderTemplate<M>.() -> Unit) {
        builders += object : ClassCmBuilderTemplate<M>() {
            override fun makeImplementation() = block()
        }
    }

    /**
     * Marks the classes as components of the DI container.
     */
    fun addManagedComponentBuilder() {
        managedComponent = true
    }

    /**
     * The configured builders with those of the Java parameters, highest priority first.
     */
    @Suppress("UNCHECKED_CAST")
    fun orderedStrategies(): List<IClassCmBuilder<M>> {
        val javaParams = params[JavaParams::class]
        val common = listOfNotNull(
            javaParams.generatedMarkBuilder,
            javaParams.dependencyInjectionBuilder,
            if (managedComponent) javaParams.managedComponentBuilder else null
        ) as List<IClassCmBuilder<M>>
        return (builders + common).sortedByDescending { it.priority }
    }
}
