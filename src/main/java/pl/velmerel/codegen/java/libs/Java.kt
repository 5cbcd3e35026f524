/*
 * Shared descriptors of platform types and annotations for the builders, plus a builder that adds
 * a private constructor. VOID, STRING, OBJECT and the wildcard are held once and returned on each
 * call, while the other accessors build a new descriptor per call. The list and map accessors pass
 * the top-level LIST and MAP through withGeneric.
 */
package pl.velmerel.codegen.java.libs

import pl.velmerel.codegen.java.AccessModifier
import pl.velmerel.codegen.java.AnnotationCm
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.ValueCm
import pl.velmerel.codegen.java.base.ClassCmBuilderTemplate
import pl.velmerel.codegen.java.internal.ClassName
import pl.velmerel.codemodel.model.java.ClassKind

val LIST = ClassCd.of("java.util.List")
val MAP = ClassCd.of("java.util.Map")

/**
 * Classes and annotations of the Java platform and of JSR-305.
 */
object Java {
    private val VOID = ClassCd.of("java.lang.Void")
    private val STRING = ClassCd.of("java.lang.String")
    private val OBJECT = ClassCd.of("java.lang.Object")
    // The "?" wildcard is built directly with its own kind rather than through genericParam.
    private val GENERIC_PARAM_UNKNOWN = ClassCd(ClassName("?"), ClassKind.UNKNOWN_GENERIC_PARAM)

    @JvmStatic fun voidType() = VOID
    @JvmStatic fun string() = STRING
    @JvmStatic fun objectType() = OBJECT
    @JvmStatic fun boxedInteger() = ClassCd.of("java.lang.Integer")
    @JvmStatic fun primitiveInt() = ClassCd.of("int")
    @JvmStatic fun primitiveBoolean() = ClassCd.of("boolean")
    @JvmStatic fun exception() = ClassCd.of("java.lang.Exception")
    @JvmStatic fun annotation() = ClassCd.of("java.lang.annotation.Annotation")
    @JvmStatic fun serializable() = ClassCd.of("java.io.Serializable")
    @JvmStatic fun localDate() = ClassCd.of("java.time.LocalDate")
    @JvmStatic fun localDateTime() = ClassCd.of("java.time.LocalDateTime")
    @JvmStatic fun collectors() = ClassCd.of("java.util.stream.Collectors")
    // Wraps the type as a Class argument, so classType(genericParamT()) describes Class<T>.
    @JvmStatic fun classType(type: ClassCd) = ClassCd.of("java.lang.Class").withGeneric(type)
    @JvmStatic fun collection(itemType: ClassCd) = ClassCd.of("java.util.Collection").withGeneric(itemType)
    @JvmStatic fun list(itemType: ClassCd) = LIST.withGeneric(itemType)
    @JvmStatic fun set(itemType: ClassCd) = ClassCd.of("java.util.Set").withGeneric(itemType)
    // Returns MAP without type arguments, unlike the two-argument overload.
    @JvmStatic fun map() = MAP
    @JvmStatic fun map(keyType: ClassCd, valueType: ClassCd) = MAP.withGeneric(keyType, valueType)
    @JvmStatic fun genericParamT() = ClassCd.genericParam("T")
    @JvmStatic fun genericParamR() = ClassCd.genericParam("R")
    @JvmStatic fun genericParamV() = ClassCd.genericParam("V")
    @JvmStatic fun genericParamUnknown() = GENERIC_PARAM_UNKNOWN

    @JvmStatic fun override() = AnnotationCm("java.lang.Override")
    @JvmStatic fun nonnull() = AnnotationCm("javax.annotation.Nonnull")
    @JvmStatic fun nullable() = AnnotationCm("javax.annotation.Nullable")
    @JvmStatic fun parametersAreNonnullByDefault() = AnnotationCm("javax.annotation.ParametersAreNonnullByDefault")

    /**
     * Suppresses the given warnings, "unchecked" when none is given.
     */
    @JvmStatic
    fun suppressWarnings(vararg warnings: String): AnnotationCm = AnnotationCm(
        "java.lang.SuppressWarnings",
        if (warnings.size > 1) ValueCm.escapedArray(warnings.toList()) else ValueCm.escaped(warnings.firstOrNull() ?: "unchecked")
    )

    /**
     * Adds a private constructor, for classes of static members only.
     */
    @JvmStatic
    fun privateConstructorBuilder(): ClassCmBuilderTemplate<Any?> = object : ClassCmBuilderTemplate<Any?>() {
        // Runs in the implementation phase. implBody is "" rather than null, because
        // ClassCmFormatter renders a null body in a class as an abstract declaration ending in
        // ";".
        override fun makeImplementation() {
            methods.add(classCm.simpleClassName) {
                accessModifier = AccessModifier.PRIVATE
                implBody = ""
            }
        }
    }
}
