/*
 * Models a Java type for code generation: its name, package, generic arguments, supertype and
 * kind, with helpers that wrap it into arrays, collections, maps or fields. The companion's first
 * of parses source-style text such as "String[]" or "Map<K, V>" into nested ClassCd values by
 * calling itself on each argument. The companion also returns shared constant types. Every as and
 * with helper builds a derived type through the abstract with, changing one property.
 */
package pl.velmerel.codemodel.model.java

interface ClassCd {

    companion object {

        @JvmStatic
        fun of(canonicalName: String): ClassCd = when {
            // The array suffix is tested before generic brackets, so "String[]" gives element name
            // "String" to ClassName.of with kind ARRAY.
            canonicalName.endsWith("[]") -> ClassCdImpl(name = ClassName.of(canonicalName.substring(0, canonicalName.length - 2)), kind = ClassKind.ARRAY)
            // For "java.util.Map<String, Integer>" the name is "java.util.Map", and each argument,
            // split at the commas outside nested brackets, is trimmed and parsed again by this method.
            canonicalName.endsWith('>') -> {
                // The first '<' splits name from arguments, so for "A<B<C>>" the inner text "B<C>"
                // is parsed again by this method.
                val genericStart = canonicalName.indexOf('<')
                ClassCdImpl(
                    name = ClassName.of(canonicalName.substring(0, genericStart)),
                    genericParams = canonicalName.substring(genericStart + 1, canonicalName.length - 1).let(::splitGenericParams).map { of(it.trim()) }
                )
            }

            // a single upper-case letter denotes a generic type parameter
            canonicalName.length == 1 && canonicalName[0].isUpperCase() -> genericParam(canonicalName)
            else -> ClassCdImpl(ClassName.of(canonicalName))
        }

        @JvmStatic
        fun of(canonicalName: String, genericParams: List<ClassCd>): ClassCd =
            ClassCdImpl(name = ClassName.of(canonicalName), genericParams = genericParams)

        @JvmStatic
        fun of(packageName: String, className: String): ClassCd = ClassCdImpl(ClassName(className, packageName))

        @JvmStatic
        fun genericParam(symbol: String): ClassCd = ClassCdImpl(ClassName(symbol), ClassKind.GENERIC_PARAM)

        @JvmStatic
        fun genericParamT() = GENERIC_PARAM_T

        @JvmStatic
        fun genericParamR() = GENERIC_PARAM_R

        @JvmStatic
        fun genericParamV() = GENERIC_PARAM_V

        @JvmStatic
        fun genericParamUnknown() = GENERIC_PARAM_UNKNOWN

        @JvmStatic
        fun void_() = VOID

        @JvmStatic
        fun objectType() = OBJECT

        @JvmStatic
        fun stringType() = STRING

        @JvmStatic
        fun integerType() = INTEGER

        @JvmStatic
        fun integerPrimitiveType() = INTEGER_PRIMITIVE

        @JvmStatic
        fun longType() = LONG

        @JvmStatic
        fun floatType() = FLOAT

        @JvmStatic
        fun doubleType() = DOUBLE

        @JvmStatic
        fun booleanType() = BOOLEAN

        @JvmStatic
        fun booleanPrimitiveType() = BOOLEAN_PRIMITIVE

        @JvmStatic
        fun byteArrayType() = BYTE_ARRAY

        @JvmStatic
        fun bigDecimalType() = BIG_DECIMAL

    }

    val canonicalName: String

    val packageName: String?

    val className: String

    val genericParams: List<ClassCd>?

    val superClass: ClassCd?

    val kind: ClassKind

    fun markAsUsed()

    val used: Boolean

    /**
     * Adds this type, then each generic argument depth first, so Map<String, List<Integer>> adds
     * Map, String, List, Integer; superClass is not visited.
     */
    fun collectDependencies(dependencies: MutableCollection<ClassCd>) {
        dependencies.add(this)
        genericParams?.forEach { it.collectDependencies(dependencies) }
    }

    fun isClass(canonicalName: String): Boolean = this.canonicalName == canonicalName

    /**
     * Uses equals against the shared VOID value, unlike isClass, which compares canonical names.
     */
    fun isVoid(): Boolean = this == VOID

    fun isArray(): Boolean = kind == ClassKind.ARRAY

    fun isList(): Boolean = this == LIST

    fun isMap(): Boolean = this == MAP

    fun isEnum(): Boolean = kind == ClassKind.ENUM

    fun isInterface(): Boolean = kind == ClassKind.INTERFACE

    fun isGenericParam(): Boolean = kind == ClassKind.GENERIC_PARAM

    fun asArray(): ClassCd = with(kind = ClassKind.ARRAY)

    fun asCollection(): ClassCd = COLLECTION.withGeneric(this)

    fun asList(): ClassCd = LIST.withGeneric(this)

    /**
     * The receiver becomes the value type: for receiver Integer and key String this gives
     * Map<String, Integer>; asMapTo below makes the receiver the key instead.
     */
    fun asMapBy(keyType: ClassCd): ClassCd = MAP.withGeneric(keyType, this)

    fun asMapTo(valueType: ClassCd): ClassCd = MAP.withGeneric(this, valueType)

    fun asField(name: String?): FieldCm = FieldCm(this, name)

    fun asField(name: String, builder: FieldCm.() -> Unit): FieldCm = FieldCm(this, name).apply(builder)

    fun asField(): FieldCm = FieldCm(this)

    /**
     * The field gets an empty name, so only its type and assigned expression are set.
     */
    fun asExpression(expression: String): FieldCm = FieldCm(this, "").assign(expression)

    fun withGeneric(genericParams: List<ClassCd>): ClassCd = with(genericParams = genericParams)

    fun withGeneric(vararg genericParams: ClassCd): ClassCd = with(genericParams = genericParams.toList())

    fun withSuper(superClass: ClassCd): ClassCd = with(superClass = superClass)

    /**
     * Arguments left null are the defaults, and each helper above sets just one of them.
     */
    fun with(
        genericParams: List<ClassCd>? = null,
        superClass: ClassCd? = null,
        kind: ClassKind? = null
    ): ClassCd
}
