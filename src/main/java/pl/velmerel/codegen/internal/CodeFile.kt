package pl.velmerel.codegen.internal

import java.io.File
import pl.velmerel.codegen.CodeGenerationTask

/**
 * What is done with a file in a run.
 */
enum class FileStatus {
    CREATED, UPDATED, UNCHANGED, MALFORMED, DETACHED, ABANDONED
}

/**
 * The state of a file as found on the disk.
 */
class FileState {
    var exists = false

    /**
     * Java and Groovy sources are generated with a `@Generated` annotation.
     */
    var shouldBeAnnotated = false
    var annotatedByGenerated = false
    var md5: String? = null

    /**
     * A source that exists without its `@Generated` annotation is no longer managed by the generator.
     */
    val isDetached: Boolean
        get() = exists && shouldBeAnnotated && !annotatedByGenerated
}

/**
 * An entry of the index: a file, its state on the disk, its status in the run, the task that writes it
 * and the md5 that the index holds for it.
 */
class CodeFile(
    val path: String,
    val state: FileState,
    var status: FileStatus,
    val lastUpdate: String? = null,
    var task: CodeGenerationTask<*>? = null,
    val md5: String? = null
)

/**
 * The index file as `MainGenerator` saves it.
 */
class IndexData {
    var lastGeneration: String? = null
    var files: MutableList<Entry> = mutableListOf()

    class Entry {
        var path: String = ""
        var status: String? = null
        var md5: String? = null
        var lastUpdate: String? = null
    }
}

/**
 * The names of the files in a folder, with their exact case.
 */
fun dirFileNames(dir: File): Set<String> = dir.list()?.toSet() ?: emptySet()
