/*
 * Models a Java type reference for code generation: a name plus a kind, generic parameters, a
 * super class and the raw class it was derived from. Instances come from parsing canonical-name
 * strings or from with(), which keeps the name and, when parameters change, links the copy back to
 * its source as genericClass. markAsUsed spreads the used flag through super class, raw class and
 * parameters so isToGenerate can pick the types to emit, and collectDependencies gathers
 * referenced types into a Dependencies. Equality and hashing rest only on the canonical name.
 */
package pl.velmerel.codegen.java

import pl.velmerel.codegen.java.internal.ClassName
import pl.velmerel.codegen.java.libs.Java
import pl.velmerel.codegen.java.libs.LIST
import pl.velmerel.codegen.java.libs.MAP
import pl.velmerel.codemodel.model.java.ClassKind
import pl.velmerel.codemodel.model.java.splitGenericParams

open class ClassCd(
    private val name: ClassName,
    open val kind: ClassKind = ClassKind.CLASS,
    private val genericClass: ClassCd? = null,
    open val genericParams: List<ClassCd> = listOf(),
    open val superClass: ClassCd? = null,
    val forceGeneration: Boolean = false
) {

    /**
     * Set by markAsUsed; together with forceGeneration it decides isToGenerate.
     */
    var used = false

    companion object {

        @JvmStatic
        fun of(packageName: String, className: String): ClassCd {
            return ClassCd(ClassName(className, packageName))
        }

        /**
         * Parses a canonical name that may denote an array ("X[]"),
         * a generic type ("X<A, B>") or a single upper-case generic symbol.
         */
        @JvmStatic
        fun of(canonicalName: String): ClassCd {
            // Only the final "[]" is stripped, so "int[]" gives name "int" with kind ARRAY.
            return if (canonicalName.endsWith("[]")) {
                ClassCd(ClassName.of(canonicalName.substring(0, canonicalName.length - 2)), ClassKind.ARRAY)
            } else if (canonicalName.endsWith('>')) {
                // Generic form: "java.util.Map<String, Long>" gives raw name "java.util.Map" and
                // parameters parsed recursively from "String" and "Long"; commas inside nested
                // brackets do not split.
                val genericStart = canonicalName.indexOf('<')
                // Cuts between the first '<' and the final '>'. For example, "Map<String,
                // List<Long>>" gives "String, List<Long>", and the raw name is everything before
                // that first '<'.
                val paramsText = canonicalName.substring(genericStart + 1, canonicalName.length - 1)
                val genericParams = splitGenericParams(paramsText).map { of(it.trim()) }
                ClassCd(ClassName.of(canonicalName.substring(0, genericStart)), genericParams = genericParams)
            } else {
                // Only a single upper-case letter such as "T" becomes a generic symbol; "TK" or
                // "t" goes through ClassName.of.
                if (canonicalName.length == 1 && canonicalName[0].isUpperCase()) {
                    genericParam(canonicalName)
                } else {
                    ClassCd(ClassName.of(canonicalName))
                }
            }
        }

        @JvmStatic
        fun of(canonicalName: String, genericParams: List<ClassCd>): ClassCd {
            return ClassCd(ClassName.of(canonicalName), genericParams = genericParams)
        }

        @JvmStatic
        fun genericParam(symbol: String): ClassCd {
            return ClassCd(ClassName(symbol), ClassKind.GENERIC_PARAM)
        }

    }

    constructor(canonicalName: String, vararg genericParams: ClassCd)
            : this(ClassName.of(canonicalName), genericParams = genericParams.toList())

    val canonicalName: String
        get() = name.canonicalName

    open val packageName: String?
        get() = name.classPackage

    val className: String
        get() = name.name

    val simpleClassName: String
        get() = name.simpleClassName

    val isNested: Boolean
        get() = name.isNested()

    fun isToGenerate(): Boolean = used || forceGeneration

    /**
     * The guard makes each instance propagate at most once, which also ends recursion if the type
     * graph loops back on itself.
     */
    open fun markAsUsed() {
        if (!used) {
            used = true
            superClass?.markAsUsed()
            genericClass?.markAsUsed()
            genericParams.forEach(ClassCd::markAsUsed)
        }
    }

    /**
     * The super class is added only for unknown generic params, such as a bounded wildcard. For
     * other kinds, neither superClass nor genericClass is collected here.
     */
    fun collectDependencies(dependencies: Dependencies) {
        dependencies.add(this)
        if (this.isUnknownGenericParam()) {
            superClass?.let { dependencies.add(it) }
        }
        genericParams.forEach { it.collectDependencies(dependencies)}
    }

    fun isClass(canonicalName: String): Boolean {
        return this.canonicalName == canonicalName
    }

    fun isVoid(): Boolean {
        // Equality compares canonical names, so any type carrying void's canonical name counts as
        // void.
        return this == Java.voidType()
    }

    fun isArray(): Boolean {
        return kind == ClassKind.ARRAY
    }

    fun isList(): Boolean {
        // Equality ignores generic parameters, so both List<String> and raw List match LIST.
        return this == LIST
    }

    fun isMap(): Boolean {
        return this == MAP
    }

    fun isEnum(): Boolean {
        return kind == ClassKind.ENUM
    }

    fun isInterface(): Boolean {
        return kind == ClassKind.INTERFACE
    }

    fun isGenericParam(): Boolean {
        return kind == ClassKind.GENERIC_PARAM
    }

    fun isUnknownGenericParam(): Boolean {
        return kind == ClassKind.UNKNOWN_GENERIC_PARAM
    }

    fun asArray(): ClassCd {
        return with(kind = ClassKind.ARRAY)
    }

    fun asCollection(): ClassCd {
        return Java.collection(this)
    }

    fun asList(): ClassCd {
        return Java.list(this)
    }

    fun asMapBy(keyType: ClassCd): ClassCd {
        return Java.map(keyType, this)
    }

    fun asMapTo(valueType: ClassCd): ClassCd {
        return Java.map(this, valueType)
    }

    fun asField(name: String?): FieldCm {
        // A null name falls back to the single-argument FieldCm constructor.
        return if (name != null) FieldCm(this, name) else FieldCm(this)
    }

    fun asField(name: String, builder: FieldCm.Setter): FieldCm {
        return FieldCm(name, this, builder)
    }

    fun asField(): FieldCm {
        return FieldCm(this)
    }

    fun asExpression(expression: String): FieldCm {
        return FieldCm(this).setValue(expression)
    }

    fun withGeneric(genericParams: List<ClassCd>): ClassCd {
        return with(genericParams = genericParams)
    }

    fun withGeneric(vararg genericParams: ClassCd): ClassCd {
        return with(genericParams = genericParams.toList())
    }

    fun withUnknownGeneric(): ClassCd {
        return this.withGeneric(Java.genericParamUnknown())
    }

    fun withSuper(superClass: ClassCd): ClassCd {
        return with(superClass = superClass)
    }

    /**
     * A null argument means "keep the current value", so a super class cannot be cleared through
     * this method.
     */
    fun with(
        genericParams: List<ClassCd>? = null,
        superClass: ClassCd? = null,
        kind: ClassKind? = null
    ): ClassCd {
        // The copy does not carry over used or forceGeneration. When new parameters are given, it
        // points back to this instance as genericClass, so marking the copy as used also marks the
        // raw class.
        return ClassCd(
            name,
            kind = kind ?: this.kind,
            genericClass = if (genericParams != null) this else this.genericClass,
            genericParams = genericParams ?: this.genericParams,
            superClass = superClass ?: this.superClass
        )
    }

    fun staticFieldRef(fieldName: String): ValueCm {
        // Uses className rather than canonicalName in the text, and registers this type through
        // dependsOn.
        return ValueCm.value("$className.$fieldName").dependsOn(this)
    }

    fun classRef(): ValueCm {
        return ValueCm.value("$className.class").dependsOn(this)
    }

    fun newExp(): ValueCm {
        // Generic types get the diamond, so ArrayList<String> yields "new ArrayList<>()".
        return ValueCm.value("new $className${(if (this.genericParams.isEmpty()) "" else "<>")}()").dependsOn(this)
    }

    override fun equals(other: Any?): Boolean {
        // Kind and generic parameters are ignored, so "X[]" equals "X" and List<String> equals
        // List<Long>, which matches hashCode using only the name.
        return other is ClassCd && other.isClass(canonicalName)
    }

    override fun hashCode(): Int {
        return canonicalName.hashCode()
    }

    /**
     * The checks run in order void, then array, then generics, so an array never prints its
     * generic parameters. For example, Map with String and Long prints as "java.util.Map<…String,
     * …Long>", using each parameter's own toString.
     */
    override fun toString(): String {
        if (this.isVoid()) {
            return "void"
        }
        if (this.isArray()) {
            return "$canonicalName[]"
        }
        if (genericParams.isNotEmpty()) {
            return "${canonicalName}${genericParams.joinToString(", ", "<", ">")}"
        }
        return canonicalName
    }

}
