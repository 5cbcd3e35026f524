/*
 * Shared annotation instances for generated code, each built from its fully qualified class name.
 */
package pl.velmerel.codemodel.model.java

val OVERRIDE = AnnotationCm.of("java.lang.Override")

val JAVAX_NONNULL = AnnotationCm.of("javax.annotation.Nonnull")
val JAVAX_NULLABLE = AnnotationCm.of("javax.annotation.Nullable")
val JAVAX_PARAMETERS_ARE_NONNULL_BY_DEFAULT = AnnotationCm.of("javax.annotation.ParametersAreNonnullByDefault")
/**
 * The only one here with an argument, its value set to the escaped text unchecked.
 */
val SUPPRESS_WARNINGS = AnnotationCm.of("java.lang.SuppressWarnings", mapOf("value" to ValueCm.escaped("unchecked")))

val LOMBOK_GETTER = AnnotationCm.of("lombok.Getter")
val LOMBOK_REQUIRED_ARGS_CONSTRUCTOR = AnnotationCm.of("lombok.RequiredArgsConstructor")
