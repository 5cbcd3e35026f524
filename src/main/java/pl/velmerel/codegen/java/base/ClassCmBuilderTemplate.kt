/*
 * Lets a builder strategy edit the class of its current build context through properties that
 * delegate to that class. Each final phase entry point stores the context it is given and then
 * calls an argument-free hook that subclasses override. Because of that order, the properties read
 * a valid context only from the first phase call on. Nested classes are built by an anonymous
 * template that is bound to the nested class but shares the outer context.
 */
package pl.velmerel.codegen.java.base

import pl.velmerel.codegen.CodegenParams
import pl.velmerel.codegen.java.AccessModifier
import pl.velmerel.codegen.java.AnnotationCm
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.ClassCm
import pl.velmerel.codemodel.model.java.ClassKind

/**
 * A class builder that works on the class of its current build context; override the phases it takes part in.
 */
abstract class ClassCmBuilderTemplate<M> : IClassCmBuilder<M> {

    override var priority: Int = 50

    fun priority(priority: Int) = apply { this.priority = priority }

    /**
     * Set by each phase entry point; reading classCm, model or params before any phase has run
     * throws UninitializedPropertyAccessException.
     */
    protected lateinit var context: BuildContext<M>

    open val classCm: ClassCm
        get() = context.classCm

    val model: M
        get() = context.model

    val params: CodegenParams
        get() = context.params

    var kind: ClassKind
        get() = classCm.kind
        set(value) {
            classCm.kind = value
        }

    var superClass: ClassCd?
        get() = classCm.superClass
        set(value) {
            classCm.superClass = value
        }

    var accessModifier: AccessModifier
        get() = classCm.accessModifier
        set(value) {
            classCm.accessModifier = value
        }

    val fields: FieldCmList
        get() = classCm.fields

    val methods
        get() = classCm.methods

    final override fun makeDeclaration(context: BuildContext<M>) {
        // The context is stored first so that the hook and every property below see this phase's
        // class.
        this.context = context
        makeDeclaration()
    }

    final override fun makeImplementation(context: BuildContext<M>) {
        this.context = context
        makeImplementation()
    }

    final override fun makeDecoration(context: BuildContext<M>) {
        this.context = context
        makeDecoration()
    }

    open fun makeDeclaration() {}

    open fun makeImplementation() {}

    open fun makeDecoration() {}

    @JvmOverloads
    fun getClass(typeOfCode: Any, model: Any? = null): ClassCd = context.getClass(typeOfCode, model)

    fun addAnnotation(annotation: AnnotationCm) = classCm.addAnnotation(annotation)

    fun addGenericParams(vararg genericParams: ClassCd) = classCm.addGenericParams(*genericParams)

    fun implementationOf(implementedInterface: ClassCd) {
        classCm.interfaces += implementedInterface
    }

    fun implementationOf(canonicalName: String) = implementationOf(ClassCd.of(canonicalName))

    /**
     * Builds a class nested in this one.
     */
    fun addNestedClass(name: String, block: ClassCmBuilderTemplate<M>.() -> Unit): ClassCm {
        val nested = classCm.addNestedClass(name)
        val outer = this
        object : ClassCmBuilderTemplate<M>() {
            /**
             * Overriding classCm points kind, fields, methods and the other delegating properties
             * of this builder at the nested class.
             */
            override val classCm = nested
        }.apply {
            // Copied before block runs, so getClass, model and params inside block resolve against
            // the outer build.
            context = outer.context
            block()
        }
        return nested
    }
}
