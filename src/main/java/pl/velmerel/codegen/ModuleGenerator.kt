package pl.velmerel.codegen

/**
 * A generator module: it registers the codes it makes, builds them and hands out their generation tasks.
 */
interface ModuleGenerator<T : Model> {

    fun getModel(): T

    /**
     * Registers the codes of the module; every module of a run registers before any generates.
     */
    fun registerCodes()

    /**
     * Builds the code models of the registered codes.
     */
    fun generate()

    fun getCodesToGenerate(): List<CodeGenerationTask<*>>

    /**
     * Hands the other modules of the same run to this one.
     */
    fun setDependencies(modules: List<ModuleGenerator<*>>)
}

/**
 * A module generator as a generator builder makes it.
 */
interface Generator<T : Model> : ModuleGenerator<T>
