/*
 * Shared ClassCd constants for frequently referenced Java types, boxed and primitive, plus named
 * generic parameters, so models reuse one instance per type.
 */
package pl.velmerel.codemodel.model.java

val VOID = ClassCd.of("java.lang.Void")
val OBJECT = ClassCd.of("java.lang.Object")
val GENERIC_PARAM_T = ClassCd.genericParam("T")
val GENERIC_PARAM_R = ClassCd.genericParam("R")
val GENERIC_PARAM_V = ClassCd.genericParam("V")
/**
 * The wildcard is built directly with the UNKNOWN_GENERIC_PARAM kind instead of through
 * genericParam.
 */
val GENERIC_PARAM_UNKNOWN: ClassCd = ClassCdImpl(ClassName("?"), ClassKind.UNKNOWN_GENERIC_PARAM)
val STRING = ClassCd.of("java.lang.String")
val INTEGER = ClassCd.of("java.lang.Integer")
val INTEGER_PRIMITIVE = ClassCd.of("int")
val LONG = ClassCd.of("java.lang.Long")
val FLOAT = ClassCd.of("java.lang.Float")
val DOUBLE = ClassCd.of("java.lang.Double")
val BOOLEAN = ClassCd.of("java.lang.Boolean")
val BOOLEAN_PRIMITIVE = ClassCd.of("boolean")
val BIG_DECIMAL = ClassCd.of("java.math.BigDecimal")
/**
 * The byte array is derived from the primitive by asArray.
 */
val BYTE_ARRAY = ClassCd.of("byte").asArray()
val COLLECTION = ClassCd.of("java.util.Collection")
val LIST = ClassCd.of("java.util.List")
val MAP = ClassCd.of("java.util.Map")
