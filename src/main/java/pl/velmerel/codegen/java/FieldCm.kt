package pl.velmerel.codegen.java

/**
 * A field, a method parameter or, without a name, an expression of a type.
 */
class FieldCm @JvmOverloads constructor(var type: ClassCd, var name: String = "") {

    /**
     * Sets up a field; the field is the receiver of its lambda.
     */
    fun interface Setter {
        fun FieldCm.set()
    }

    constructor(name: String, type: ClassCd, builder: Setter) : this(type, name) {
        with(builder) { set() }
    }

    var value: ValueCm? = null
    var annotations: MutableList<AnnotationCm> = mutableListOf()
    var accessModifier: AccessModifier = AccessModifier.PRIVATE
    var isFinal = false
    var isStatic = false
    var isTransient = false

    /**
     * The model element that the field was made from.
     */
    var model: Any? = null
    var description: String? = null

    fun addAnnotation(annotation: AnnotationCm) = apply { annotations += annotation }

    fun setValue(expression: String) = apply { value = ValueCm.value(expression) }

    /**
     * A field of the same type under another name, e.g. a parameter made from a field.
     */
    fun withName(name: String) = FieldCm(type, name)

    fun collectDependencies(dependencies: Dependencies) {
        type.collectDependencies(dependencies)
        annotations.forEach { it.collectDependencies(dependencies) }
        value?.let { dependencies.addAll(it.dependencies) }
    }

    override fun toString() = "$name: $type"
}
