/*
 * Models a Java annotation in generated code; its class and the values of its parameters feed the
 * Dependencies that decide the file's imports.
 */
package pl.velmerel.codegen.java

/**
 * An annotation with its parameters by name.
 */
class AnnotationCm @JvmOverloads constructor(
    val annotationClass: ClassCd,
    val params: Map<String, ValueCm> = emptyMap()
) {

    @JvmOverloads
    constructor(annotationClass: String, params: Map<String, ValueCm> = emptyMap()) : this(ClassCd.of(annotationClass), params)

    /**
     * An annotation with its sole `value` parameter.
     */
    constructor(annotationClass: String, value: ValueCm) : this(annotationClass, mapOf("value" to value))

    fun collectDependencies(dependencies: Dependencies) {
        annotationClass.collectDependencies(dependencies)
        // Only the parameter values are collected; the parameter names need no import.
        params.values.forEach { dependencies.addAll(it.dependencies) }
    }

    override fun toString() = "@$annotationClass$params"
}
