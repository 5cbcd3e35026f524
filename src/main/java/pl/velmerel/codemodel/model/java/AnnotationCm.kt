/*
 * Models an annotation as its annotation class, optional named parameter values and an optional
 * list of extra classes it needs. addDependency fills that list one class at a time and returns
 * the same instance, so calls can chain. collectDependencies and markAsUsed both handle the
 * annotation class first and then each extra class, passing the work to ClassCd.
 */
package pl.velmerel.codemodel.model.java

class AnnotationCm(
    val annotationClass: ClassCd,
    val params: Map<String, ValueCm>? = null,
    var dependencies: MutableList<ClassCd>? = null
) {

    companion object {
        @JvmStatic
        fun override(): AnnotationCm = OVERRIDE

        @JvmStatic
        fun javaxNonnull(): AnnotationCm = JAVAX_NONNULL

        @JvmStatic
        fun javaxNullable(): AnnotationCm = JAVAX_NULLABLE

        @JvmStatic
        fun javaxParametersAreNonnullByDefault(): AnnotationCm = JAVAX_PARAMETERS_ARE_NONNULL_BY_DEFAULT

        @JvmStatic
        fun suppressWarnings(): AnnotationCm = SUPPRESS_WARNINGS

        @JvmStatic
        fun lombokGetter(): AnnotationCm = LOMBOK_GETTER

        @JvmStatic
        fun lombokRequiredArgsConstructor(): AnnotationCm = LOMBOK_REQUIRED_ARGS_CONSTRUCTOR

        @JvmStatic
        @JvmOverloads
        fun of(canonicalName: String, params: Map<String, ValueCm>? = null) = AnnotationCm(ClassCd.of(canonicalName), params)
    }

    /**
     * The list is created on the first call, so dependencies stays null until a class is added. A
     * class added twice is stored twice.
     */
    fun addDependency(classCd: ClassCd): AnnotationCm = this.also {
        if (dependencies == null) {
            dependencies = mutableListOf(classCd)
        } else {
            dependencies?.add(classCd)
        }
    }

    fun collectDependencies(dependencies: MutableCollection<ClassCd>) {
        annotationClass.collectDependencies(dependencies)
        // walk this annotation's own dependencies, not the collection being filled
        this.dependencies?.forEach { it.collectDependencies(dependencies) }
    }

    /**
     * Marks the annotation class and every extra class; does nothing extra when dependencies is
     * null.
     */
    fun markAsUsed() {
        annotationClass.markAsUsed()
        dependencies?.forEach { it.markAsUsed() }
    }
}
