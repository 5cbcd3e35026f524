package pl.velmerel.codegen.java

import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.codegen.java.base.ClassBuilder

/**
 * The classes of a module by their type of code and model, with the builders that make them.
 */
class CodeIndex(private val name: String) {

    private val classes = linkedMapOf<Pair<TypeOfCode<*>, Any?>, ClassCd>()
    private val builders = mutableListOf<ClassBuilder<*>>()
    private val implemented = mutableSetOf<ClassBuilder<*>>()
    private val dependencies = mutableListOf<CodeIndex>()
    private val mappers = linkedMapOf<MapperEntry.Key, MapperEntry>()

    fun put(builder: ClassBuilder<*>) = put(builder, builder.typeOfCode)

    fun put(builder: ClassBuilder<*>, typeOfCode: TypeOfCode<*>) {
        builders += builder
        put(builder.classCd, builder.model, typeOfCode)
    }

    fun put(classCd: ClassCd, model: Any?, typeOfCode: TypeOfCode<*>) {
        classes[typeOfCode to model] = classCd
    }

    fun putMappers(methodCm: MethodCm) {
        MapperEntry(methodCm).let { mappers[it.key] = it }
    }

    /**
     * Other modules' indexes, searched after this one.
     */
    fun addDependency(codeIndex: CodeIndex) {
        if (codeIndex !== this) dependencies += codeIndex
    }

    private fun find(typeOfCode: TypeOfCode<*>, model: Any?): ClassCd? =
        classes[typeOfCode to model] ?: dependencies.firstNotNullOfOrNull { it.find(typeOfCode, model) }

    /**
     * The class of a type of code for a model, marked as used, so it is generated.
     */
    fun markAsUsed(typeOfCode: TypeOfCode<*>, model: Any?): ClassCd =
        (find(typeOfCode, model) ?: throw IllegalStateException("[$name] No class registered for $typeOfCode ($model)"))
            .also { it.markAsUsed() }

    /**
     * Declares every registered class, then implements each class to generate, until implementing marks no more.
     */
    fun makeCodeModels() {
        builders.forEach { it.makeDeclaration() }
        while (true) {
            val toImplement = builders.filter { it.classCd.isToGenerate() && it !in implemented }
            if (toImplement.isEmpty()) break
            toImplement.forEach {
                implemented += it
                it.makeImplementation()
            }
        }
    }

    fun getCodesToGenerate(): List<ClassBuilder<*>> = builders.filter { it.classCd.isToGenerate() && !it.nested }
}
