package pl.velmerel.codegen.java.builders

import pl.velmerel.codegen.java.AnnotationCm
import pl.velmerel.codegen.java.ClassCm
import pl.velmerel.codegen.java.base.ClassCmBuilderTemplate

/**
 * Adds annotations to the classes that the predicate accepts.
 */
class AnnotatedBuilder @JvmOverloads constructor(
    private val annotations: List<AnnotationCm>,
    private val predicate: (ClassCm) -> Boolean = { true }
) : ClassCmBuilderTemplate<Any?>() {

    override fun makeDeclaration() {
        if (predicate(classCm)) annotations.forEach { addAnnotation(it) }
    }

    companion object {
        /**
         * Adds an annotation, with no parameters, of the class of this name.
         */
        @JvmStatic
        fun by(annotationClass: String) = AnnotatedBuilder(listOf(AnnotationCm(annotationClass)))
    }
}
