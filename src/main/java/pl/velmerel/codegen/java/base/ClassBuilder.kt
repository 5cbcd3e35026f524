package pl.velmerel.codegen.java.base

import pl.velmerel.codegen.CodeFormatter
import pl.velmerel.codegen.CodeGenerationTask
import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.codegen.java.ClassCm

/**
 * Builds one class in three phases: declaration (for every registered class), implementation and decoration
 * (for the classes to generate).
 */
abstract class ClassBuilder<M>(
    val model: M,
    val typeOfCode: TypeOfCode<*>,
    val classCd: ClassCm,
    private val generator: CodeFormatter<ClassCm>,
    /**
     * A nested class is written in the file of its outer class.
     */
    val nested: Boolean
) {
    abstract fun makeDeclaration()

    abstract fun makeImplementation()

    abstract fun makeDecoration()

    open fun makeGenerationTask(filePath: String): CodeGenerationTask<*> = CodeGenerationTask(filePath, classCd, generator)

    override fun toString() = "$typeOfCode: ${classCd.canonicalName}"
}
