/*
 * Decides how a ClassCd is spelled in Java source: simple or qualified name, generic arguments, an
 * optional "extends" bound and an array suffix. It works either with an outer class model and its
 * Imports, or with just a package name. format and formatGenericParams recurse into each other for
 * generic arguments, passing nested = true. getClassName chooses the short form when the outer
 * class owns the class or isImported accepts it.
 */
package pl.velmerel.codegen.java.formatter

import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.ClassCm
import pl.velmerel.codegen.java.Imports

class ClassNameFormatter
constructor(private val outerClass: ClassCm?, private val packageName: String?, private val imports: Imports?) {

    constructor(outerClass: ClassCm) : this(outerClass, outerClass.packageName, outerClass.imports)
    constructor(packageName: String?) : this(null, packageName, null)

    fun classRef(classCd: ClassCd): String {
        return getClassName(classCd) + arraySuffix(classCd) + ".class"
    }

    @JvmOverloads
    fun format(classCd: ClassCd?, nested: Boolean = false, withGenericParamExtends: Boolean = false): String {
        // Null or void gives "void", but "Void" inside generic arguments, e.g. Callable<Void>.
        if (classCd == null || classCd.isVoid()) {
            return if (nested) "Void" else "void"
        }
        val buf = StringBuilder()
        buf.append(getClassName(classCd))
        buf.append(formatGenericParams(classCd.genericParams, withGenericParamExtends))
        // Unknown generic params always show their bound. Declared params show it only when
        // withGenericParamExtends is set, e.g. "T extends Number".
        if (classCd.superClass != null && (classCd.isUnknownGenericParam() || withGenericParamExtends && classCd.isGenericParam())) {
            buf.append(" extends " + format(classCd.superClass, true, withGenericParamExtends))
        }
        // The suffix goes after generics and bound, and is a single "[]" whatever the ClassCd
        // holds.
        buf.append(arraySuffix(classCd))
        return buf.toString()
    }

    fun genericParamsDeclaration(genericParams: Collection<ClassCd>): String {
        // Declarations pass true so bounds appear, e.g. "<T extends Number>".
        return formatGenericParams(genericParams, true)
    }

    fun getClassName(classCd: ClassCd): String {
        if (classCd.isNested) {
            if (outerClass != null) {
                val canonicalName = classCd.canonicalName
                // the outer class and its interfaces may own the nested class
                val ctxClasses: MutableList<ClassCd> = mutableListOf(outerClass)
                ctxClasses.addAll(outerClass.interfaces)
                val owners = ctxClasses.map { it.canonicalName }
                // Given outer a.b.Outer and nested a.b.Outer.Inner.X, the prefix "a.b.Outer." is
                // stripped, leaving "Inner.X".
                val ownerName = owners.stream().filter { canonicalName.startsWith("$it.") }.findFirst()
                if (ownerName.isPresent) {
                    return canonicalName.substring(ownerName.get().length + 1)
                }
            }
            // For className "Map.Entry" in package java.util, the root is java.util.Map. If Map is
            // imported, "Map.Entry" is written.
            val rootClass = ClassCd(classCd.packageName + '.' + classCd.className.split('.')[0])
            if (isImported(rootClass)) {
                return classCd.className
            }
        }
        return if (isImported(classCd)) classCd.className else classCd.canonicalName
    }

    private fun isImported(classCd: ClassCd): Boolean {
        // Without Imports, only java.lang and the current package count as imported.
        return if (imports != null) imports.isImported(classCd) else classCd.packageName == "java.lang" || classCd.packageName == packageName
    }

    private fun formatGenericParams(genericParams: Collection<ClassCd>, withGenericParamExtends: Boolean): String {
        val params = genericParams.joinToString(", ") { format(it, true, withGenericParamExtends) }
        // An empty collection yields "" rather than "<>".
        return if (params.isNotEmpty()) "<$params>" else ""
    }

    private fun arraySuffix(classCd: ClassCd): String {
        return if (classCd.isArray()) "[]" else ""
    }
}
