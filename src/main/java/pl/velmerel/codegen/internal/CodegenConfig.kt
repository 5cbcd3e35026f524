package pl.velmerel.codegen.internal

import java.io.File
import java.nio.charset.Charset
import pl.velmerel.codegen.ModuleGenerator

/**
 * The settings of one generation run.
 */
class CodegenConfig(
    /**
     * The folder that generated paths and the index file are relative to.
     */
    val baseDir: File
) {
    /**
     * The modules of the run.
     */
    var modules: List<ModuleGenerator<*>> = emptyList()

    /**
     * The index of generated files; `generatedFiles.yaml` in [baseDir] when null.
     */
    var indexFile: File? = null

    /**
     * The pattern of the dates written to the index.
     */
    var dateTimeFormat: String = "yyyy-MM-dd HH:mm:ss"

    /**
     * Overwrites and restores files that were modified or deleted by hand.
     */
    var forceMode: Boolean = false

    /**
     * A file that differs from the generated one in whitespace only is overwritten too.
     */
    var overrideWhenDiffsInWhitespacesOnly: Boolean = false

    var addLastGenerationTag: Boolean = false

    var addLastUpdateTag: Boolean = false

    /**
     * Writes the status of every file to the index, not only of the detached ones.
     */
    var storeAnyKindOfStatusesInIndexFile: Boolean = false

    var charset: Charset = Charsets.UTF_8
}
