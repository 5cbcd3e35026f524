package pl.velmerel.codegen.java

import pl.velmerel.codegen.CodegenParams
import pl.velmerel.codegen.Generator
import pl.velmerel.codegen.Model
import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.codegen.java.base.ClassBuilderConfigurator

/**
 * Sets up a Java generator module: its model, its types of code ([toc]) and parameters; [make] makes the module.
 */
abstract class JavaGeneratorBuilder<M : Model, TOC, SELF : JavaGeneratorBuilder<M, TOC, SELF>>(val toc: TOC) :
    JavaModuleConfigurator<M>() {

    private var currentModel: M? = null

    val model: M
        get() = currentModel ?: throw IllegalStateException("${this::class.simpleName} has no model")

    /**
     * Run when the builder is created, to configure the types of code.
     */
    protected abstract fun init()

    init {
        @Suppress("LeakingThis")
        init()
    }

    @Suppress("UNCHECKED_CAST")
    fun setModel(model: M): SELF {
        currentModel = model
        return this as SELF
    }

    abstract fun make(): Generator<M>

    /**
     * A part of a builder's configuration, kept in a class of its own.
     */
    abstract class Delegate {

        private lateinit var builder: JavaModuleConfigurator<*>

        protected val params: CodegenParams
            get() = builder.getParams()

        fun configure(builder: JavaModuleConfigurator<*>) {
            this.builder = builder
            configure()
        }

        abstract fun configure()

        protected fun <T> typeOfCode(typeOfCode: TypeOfCode<T>, block: ClassBuilderConfigurator<T>.() -> Unit) =
            builder.typeOfCode(typeOfCode, block)
    }
}
