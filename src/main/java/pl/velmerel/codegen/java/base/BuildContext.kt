package pl.velmerel.codegen.java.base

import pl.velmerel.codegen.CodeFormatter
import pl.velmerel.codegen.CodegenParams
import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.ClassCm
import pl.velmerel.codegen.java.CodeIndex
import pl.velmerel.codegen.java.formatter.ClassCmFormatter
import pl.velmerel.model.data.DataType

/**
 * What the builders of one class share: its model, its class and the index of the module's classes.
 */
class BuildContext<M>(
    val model: M,
    val typeOfCode: TypeOfCode<*>,
    className: String,
    packageName: String,
    val params: CodegenParams,
    private val codeIndex: CodeIndex,
    val dataTypeMapper: ((DataType) -> ClassCd)?,
    forceGeneration: Boolean
) {
    val classCm = ClassCm(className, packageName, forceGeneration)

    /**
     * Writes the class as Java source.
     */
    val generator: CodeFormatter<ClassCm> = ClassCmFormatter()

    /**
     * The class of a type of code for a model, or the class itself when a class is given; a class asked for is
     * used by the code being built, so it is marked to generate.
     */
    @JvmOverloads
    fun getClass(typeOfCode: Any, model: Any? = null): ClassCd = when (typeOfCode) {
        is ClassCd -> typeOfCode
        is TypeOfCode<*> -> codeIndex.markAsUsed(typeOfCode, model)
        else -> throw IllegalArgumentException("Not a type of code: $typeOfCode")
    }
}
