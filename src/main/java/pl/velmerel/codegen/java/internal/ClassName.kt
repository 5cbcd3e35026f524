/*
 * Holds a Java class name as a possibly dotted nested name plus an optional package, and joins
 * them back into the canonical form.
 */
package pl.velmerel.codegen.java.internal

class ClassName(
    val name: String,
    val classPackage: String? = null
) {

    val canonicalName: String get() = if (classPackage == null) name else "$classPackage.$name"

    fun isNested() = name.contains(".")

    val simpleClassName: String get() = if (isNested()) name.substring(name.lastIndexOf('.') + 1) else name

    companion object {

        @JvmStatic
        fun of(canonicalName: String): ClassName {
            val parts = canonicalName.split('.')
            // the package consists of the leading parts up to the last part starting with a lowercase letter
            val nameStart = if (parts.size == 1) null else parts.indices.reversed()
                .find { it > 0 && parts[it - 1].first().isLowerCase() }
            return ClassName(
                parts.subList(nameStart ?: 0, parts.size).joinToString("."),
                nameStart?.let { parts.subList(0, it).joinToString(".") }
            )
        }

    }

}
