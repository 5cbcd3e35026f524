package pl.velmerel.codegen

/**
 * The line separator of generated files.
 */
const val NEW_LINE = "\n"

/**
 * Turns a model into the text of a file.
 */
fun interface CodeFormatter<in T> {
    fun format(model: T): String
}

/**
 * Changes the text of a generated file, e.g. adds a licence header.
 */
fun interface CodeDecorator {
    fun apply(text: String): String
}

/**
 * A file to write: its path relative to the base directory and the model that its text is formatted from.
 */
class CodeGenerationTask<T>(val destFilePath: String, val model: T, private val formatter: CodeFormatter<T>) {

    var codeDecorators: List<CodeDecorator> = emptyList()

    /**
     * The hash of the content, set when the task is indexed.
     */
    var md5: String? = null

    /**
     * The formatted text, decorated in order; made once, on first use.
     */
    val content: String by lazy {
        codeDecorators.fold(formatter.format(model)) { text, decorator -> decorator.apply(text) }
    }

    override fun toString() = destFilePath
}
