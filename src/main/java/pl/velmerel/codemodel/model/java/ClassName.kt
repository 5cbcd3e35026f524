/*
 * Holds a simple name and an optional package, joined by a dot into the canonical name.
 */
package pl.velmerel.codemodel.model.java

class ClassName(
    val name: String,
    val classPackage: String? = null,
) {
    val canonicalName get() = if (classPackage == null) name else "$classPackage.$name"

    companion object {
        @JvmStatic
        fun of(canonicalName: String): ClassName {
            val dot = canonicalName.lastIndexOf('.')
            // "a.b.C" splits at the last dot into package "a.b" and name "C". With no dot, or a
            // dot only at index 0, no package is set.
            return if (dot > 0) {
                val name = canonicalName.substring(dot + 1, canonicalName.length)
                val classPackage = canonicalName.substring(0, dot)
                ClassName(name, classPackage)
            } else {
                ClassName(canonicalName)
            }
        }
    }
}
