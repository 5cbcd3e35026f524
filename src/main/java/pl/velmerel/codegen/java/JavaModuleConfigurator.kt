package pl.velmerel.codegen.java

import pl.velmerel.codegen.CodegenParams
import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.codegen.java.base.ClassBuilderConfigurator

/**
 * The configuration of a Java module: how each type of code is built, the parameters and the mapper methods.
 */
abstract class JavaModuleConfigurator<M> {

    val params = CodegenParams()
        @JvmName("params") get

    val codeBuilders = ClassBuilderConfigurators()

    val mappers: MutableList<MethodCm> = mutableListOf()

    fun getParams(): CodegenParams = params

    /**
     * Configures how classes of a type of code are built; a type of code configured again keeps what it has.
     */
    fun <T> typeOfCode(typeOfCode: TypeOfCode<T>, block: ClassBuilderConfigurator<T>.() -> Unit): ClassBuilderConfigurator<T> =
        (codeBuilders[typeOfCode] ?: ClassBuilderConfigurator(typeOfCode, params).also { codeBuilders.put(it) }).apply(block)
}

/**
 * The configurators of the types of code of a module.
 */
class ClassBuilderConfigurators {

    private val configurators = linkedMapOf<TypeOfCode<*>, ClassBuilderConfigurator<*>>()

    val values: Collection<ClassBuilderConfigurator<*>>
        get() = configurators.values

    @Suppress("UNCHECKED_CAST")
    operator fun <M> get(typeOfCode: TypeOfCode<in M>): ClassBuilderConfigurator<M>? =
        configurators[typeOfCode] as ClassBuilderConfigurator<M>?

    fun getValue(typeOfCode: TypeOfCode<*>): ClassBuilderConfigurator<*> =
        configurators[typeOfCode] ?: throw NoSuchElementException("No configurator of $typeOfCode")

    fun put(configurator: ClassBuilderConfigurator<*>) {
        configurators[configurator.typeOfCode] = configurator
    }
}
