package pl.velmerel.codegen.java.formatter

import pl.velmerel.codegen.NEW_LINE

/**
 * Lines of source code, each indented by the current level.
 */
class CodeBuffer {

    private val buf = StringBuilder()
    private var level = 0

    fun indent() = apply { level++ }

    fun unindent() = apply { level-- }

    /**
     * Adds a line; a blank one gets no indentation.
     */
    @JvmOverloads
    fun addLine(line: String = "") = apply {
        if (line.isNotBlank()) buf.append("    ".repeat(level)).append(line.trimEnd())
        buf.append(NEW_LINE)
    }

    /**
     * Adds each line of a text, keeping its own indentation.
     */
    fun addLines(text: String) = apply { text.lines().forEach { addLine(it) } }

    override fun toString() = buf.toString()
}
