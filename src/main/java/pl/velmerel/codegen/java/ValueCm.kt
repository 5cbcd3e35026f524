/*
 * Models one expression for generated Java code, either as raw text or as a double-quoted literal,
 * and either as a single value or as a brace-delimited array. Each instance also carries the
 * classes its text refers to. The companion factories pick the flags and record those classes, and
 * toString renders the text.
 */
package pl.velmerel.codegen.java

/**
 * The constructor is private, so each instance comes from a factory; value holds one element
 * unless array is set.
 */
class ValueCm private constructor(
    val value: List<Any?>,
    val escaped: Boolean,
    val array: Boolean = false,
    val itemPerLine: Boolean = false,
    val dependencies: Dependencies = Dependencies(),
) {

    companion object {

        @JvmStatic
        @JvmOverloads
        fun value(value: String?, dependencies: Dependencies = Dependencies()) =
            ValueCm(listOf(value), false, dependencies = dependencies)

        @JvmStatic
        fun escaped(escaped: String?) = ValueCm(listOf(escaped), true)

        @JvmStatic
        @JvmOverloads
        fun escapedArray(value: List<String>, itemPerLine: Boolean = false) =
            ValueCm(value, true, true, itemPerLine)

        // keeps the simple class name in the expression, e.g. "a.b.C.FIELD" -> "C.FIELD"
        @JvmStatic
        fun staticRef(value: String): ValueCm {
            // The value must contain at least one dot; the prefix before the last dot is recorded
            // as a dependency.
            val clazz = value.substring(0, value.lastIndexOf('.'))
            return value(value.substring(clazz.lastIndexOf('.') + 1))
                .apply { dependencies.add(clazz) }
        }

        /**
         * For example, "java.util.ArrayList" with diamond true yields "new ArrayList<>()", and the
         * full name is recorded as a dependency.
         */
        @JvmStatic
        fun newExp(canonicalName: String, diamond: Boolean = false) =
            value("new ${canonicalName.substring(canonicalName.lastIndexOf('.') + 1)}${if (diamond) "<>" else ""}()")
                .apply { dependencies.add(canonicalName) }

        @JvmStatic
        fun annotations(vararg annotations: AnnotationCm): ValueCm {
            val dependencies = Dependencies()
            annotations.forEach { it.collectDependencies(dependencies) }
            // Array form is chosen only for two or more annotations, so a single annotation
            // renders bare and several render inside braces.
            return ValueCm(annotations.toList(), false, annotations.size > 1, true, dependencies)
        }
    }

    fun dependsOn(classCd: ClassCd): ValueCm {
        dependencies.add(classCd)
        return this
    }

    /**
     * Array elements are joined with ", ", so ["a", "b"] escaped renders as {"a", "b"}.
     */
    override fun toString() =
        if (array) "{" + value.joinToString { toString(it) } + "}"
        else toString(value.first())

    /**
     * Null always renders as the bare literal null, even when escaped; other values are wrapped in
     * quotes as they are.
     */
    fun toString(v: Any?) =
        if (v == null) "null"
        else if (escaped) "\"$v\""
        else v.toString()
}
