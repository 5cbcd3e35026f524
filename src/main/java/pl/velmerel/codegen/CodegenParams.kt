package pl.velmerel.codegen

import kotlin.reflect.KClass

/**
 * The parameters of generation, one object per parameter class; an absent one is created with its defaults.
 */
class CodegenParams {

    /**
     * In a dry run the modules make no generation task.
     */
    var dryRun: Boolean = false

    val paramsMap: MutableMap<Class<*>, Any> = linkedMapOf()

    @Suppress("UNCHECKED_CAST")
    operator fun <T : Any> get(paramsClass: KClass<T>): T =
        paramsMap.getOrPut(paramsClass.java) { paramsClass.java.getDeclaredConstructor().newInstance() } as T

    inline fun <reified T : Any> get(): T = get(T::class)
}
