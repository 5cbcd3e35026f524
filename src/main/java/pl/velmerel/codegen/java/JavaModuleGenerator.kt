/*
 * Base class for generators that turn one model into Java source files. Subclasses register class
 * builders into a CodeIndex, keyed by type of code, and can also force generation or add external
 * classes; setDependencies links this index to the indexes of other Java generators.
 * getCodesToGenerate turns each entry the index reports into a file task under its package
 * directory, and records the package of each class it builds. It then adds package-info tasks only
 * for packages in that record.
 */
package pl.velmerel.codegen.java

import pl.velmerel.codegen.CodeGenerationTask
import pl.velmerel.codegen.CodegenParams
import pl.velmerel.codegen.Model
import pl.velmerel.codegen.ModuleGenerator
import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.codegen.TypeOfCodeWithNoModel
import pl.velmerel.codegen.java.base.BuildContext
import pl.velmerel.codegen.java.base.ClassBuilder
import pl.velmerel.codegen.java.base.ClassBuilderConfigurator
import pl.velmerel.codegen.java.base.ClassCmBuildDirector
import pl.velmerel.codegen.java.base.ClassTemplateBuilder
import pl.velmerel.codegen.java.formatter.PackageInfoFormatter
import pl.velmerel.model.data.DataSchema
import pl.velmerel.model.data.DataType

/**
 * Java Code Generator
 */
abstract class JavaModuleGenerator<T: Model>(private val model: T, configurator: JavaModuleConfigurator<*>): ModuleGenerator<T> {

    /**
     * Holds the registered builders and the mappers, and is shared with every BuildContext this
     * generator creates.
     */
    private val codeIndex = CodeIndex(model.name)

    final override fun getModel() = model

    protected val codeBuilders = configurator.codeBuilders

    protected val params: CodegenParams = configurator.params

    protected var packageInfoList: List<PackageInfoCm> = emptyList()

    /**
     * Filled only as a side effect of makeCodeGenerationTask and never cleared, so a repeated call
     * keeps packages recorded by earlier calls.
     */
    private val usedPackages = mutableSetOf<String>()

    init {
        // Loads the configurator's mappers at construction, before any builder is registered.
        configurator.mappers.forEach {
            codeIndex.putMappers(it)
        }
    }

    override fun getCodesToGenerate(): List<CodeGenerationTask<*>> {
        // A dry run yields no tasks. The left operand of + runs first, and that fills
        // usedPackages; if the order were swapped, every package-info file would be filtered out
        // on the first call.
        return if (params.dryRun) emptyList()
        else makeClassGenerationTasksFromClassIndex() + makePackageInfoGenerationTasks()
    }

    override fun setDependencies(modules: List<ModuleGenerator<*>>) {
        for (module in modules) {
            // Generators of other kinds are skipped, so only Java indexes become dependencies.
            if (module is JavaModuleGenerator<*>) {
                codeIndex.addDependency(module.codeIndex)
            }
        }
    }

    override fun toString(): String {
        return this::class.java.simpleName + " for " + model.name
    }

    protected fun makeCodeModels() {
        codeIndex.makeCodeModels()
    }

    protected fun <M> forceGeneration(typeOfCode: TypeOfCode<in M>, model: M): ClassCd {
        return codeIndex.markAsUsed(typeOfCode, model)
    }

    protected fun forceGeneration(typeOfCode: TypeOfCodeWithNoModel): ClassCd {
        return codeIndex.markAsUsed(typeOfCode, null)
    }

    protected fun <M> registerExternalClass(typeOfCode: TypeOfCode<in M>, model: M, classCd: ClassCd) {
        codeIndex.put(classCd, model, typeOfCode)
    }

    protected fun register(typeOfCode: TypeOfCodeWithNoModel): ClassBuilder<*>? {
        return putToCodeIndex(typeOfCode, null)
    }

    protected fun <M> register(typeOfCode: TypeOfCode<in M>, model: M): ClassBuilder<M>? {
        return putToCodeIndex(typeOfCode, model)
    }

    protected fun <M : DataType> register(typeOfCode: TypeOfCode<in M>, schema: DataSchema): ClassBuilder<M>? {
        // Delegates with the schema's data type cast to M.
        return register(typeOfCode, schema.dataType as M)
    }

    private fun makeClassGenerationTasksFromClassIndex(): List<CodeGenerationTask<*>> {
        return codeIndex.getCodesToGenerate().map {
            // Decoration runs on each builder before its task is made.
            it.makeDecoration()
            makeCodeGenerationTask(it)
        }
    }

    private fun makePackageInfoGenerationTasks(): List<CodeGenerationTask<PackageInfoCm>> {
        return packageInfoList.filter {
            usedPackages.contains(it.packageName)
        }.map {
            CodeGenerationTask(getFilePath(it), it, PackageInfoFormatter())
        }
    }

    private fun makeCodeGenerationTask(classBuilder: ClassBuilder<*>): CodeGenerationTask<*> {
        // A null package counts as empty and is rejected, so every class task has a package.
        val packageName = classBuilder.classCd.packageName ?: ""
        if (packageName.isEmpty())
            throw IllegalStateException("[$this] Generated classes should have specified package: " + classBuilder.classCd)
        usedPackages.add(packageName)
        return try {
            classBuilder.makeGenerationTask(getFilePath(classBuilder)).also {
                // Every class task gets the decorators configured in JavaParams.
                it.codeDecorators = params.get(JavaParams::class).codeDecorators
            }
        } catch (e: Exception) {
            throw IllegalStateException("[$this] Can't make CodeGenerationTask for: " + classBuilder.typeOfCode, e)
        }
    }

    /**
     * For example, base dir "gen", package "a.b" and class "Foo" give "gen/a/b/Foo.java".
     */
    private fun getJavaFilePath(baseDir: String, packageName: String, className: String) = "$baseDir/${toDir(packageName)}/$className.java"

    private fun getFilePath(classBuilder: ClassBuilder<*>): String {
        // getValue throws if no configurator exists for this type of code. The package was already
        // checked as non-empty in makeCodeGenerationTask.
        val baseDir = codeBuilders.getValue(classBuilder.typeOfCode).baseDir
        val packageName = classBuilder.classCd.packageName!!
        return getJavaFilePath(baseDir, packageName, classBuilder.classCd.className)
    }

    private fun getFilePath(packageInfo: PackageInfoCm): String {
        return getJavaFilePath(packageInfo.baseDir, packageInfo.packageName, "package-info")
    }

    private fun toDir(path: String): String {
        return path.replace('.', '/')
    }

    private fun <M> putToCodeIndex(typeOfCode: TypeOfCode<in M>, model: M): ClassBuilder<M>? {
        try {
            // Returns null when no configurator is registered for the type of code. Any failure
            // while building or indexing is rethrown with the type, the model and the generator's
            // model in the message.
            return codeBuilders[typeOfCode]?.let { configurator ->
                val builder = makeBuilder(configurator, model)
                // If registerAsTypeOfCode is set, the builder is indexed under that type instead
                // of its own.
                configurator.registerAsTypeOfCode?.let {
                    codeIndex.put(builder, it)
                } ?: codeIndex.put(builder)
                builder
            }
        } catch (e: Exception) {
            throw IllegalStateException("Can't register code generation $typeOfCode for $model (${this.model})", e)
        }
    }

    private fun <M> makeBuilder(configurator: ClassBuilderConfigurator<M>, model: M): ClassBuilder<M> {
        val nameMapper = configurator.params.get(JavaParams::class).nameMapper
        // The configurator's raw class name passes through the JavaParams name mapper, while the
        // package name is used as made.
        val className = nameMapper.toClassName(configurator.className.make(model))
        val packageName = configurator.packageName.make(model)
        val buildContext = BuildContext(model, configurator.typeOfCode, className, packageName, configurator.params, codeIndex,
            configurator.dataTypeMapper, configurator.forceGeneration)
        // A configured template selects ClassTemplateBuilder with the dependencies. Otherwise
        // ClassCmBuildDirector runs the ordered strategies.
        return configurator.template?.let {
            ClassTemplateBuilder(buildContext, it, configurator.dependencies)
        } ?: ClassCmBuildDirector(buildContext, configurator.orderedStrategies())
    }

}
