/*
 * Turns free text into Java class names (UpperCamelCase) and constant names (UPPER_SNAKE_CASE).
 * `splitWords` breaks the text into words at separators and case changes, and `toWords` adds a
 * prefix word when the first word starts with a digit.
 */
package pl.velmerel.codemodel.model.java

open class DefaultJavaNameMapper(private val javaNameNumberPrefix: String = "v") : JavaNameMapper {

    protected fun splitWords(text: String): List<String> {
        val split = mutableListOf<String>()
        val buf = StringBuilder()
        var newWord = true
        var prevChar: Char? = null
        // For "HTTPServer-v2" this yields HTTP, Server and v2. The S opens a word because a
        // lower-case letter follows it, and the hyphen opens one but is dropped.
        for (i in text.indices) {
            val c = text[i]
            val nextChar = if (text.length > i + 1) text[i + 1] else null
            // a word starts after a separator, at an upper-case letter followed by a lower-case one,
            // or at an upper-case letter following a non-upper-case one
            newWord = when {
                !c.isLetterOrDigit() -> true
                c.isUpperCase() && nextChar?.isLowerCase() == true -> true
                c.isUpperCase() && !newWord -> !prevChar!!.isUpperCase()
                else -> false
            }
            if (newWord && buf.isNotEmpty()) {
                split += buf.toString()
                buf.clear()
            }
            if (c.isLetterOrDigit()) {
                buf.append(c)
            }
            prevChar = c
        }
        if (buf.isNotEmpty()) {
            split += buf.toString()
        }
        return split
    }

    protected open fun toWords(text: String): List<String> {
        val ret = splitWords(text).toMutableList()
        // A leading digit gets the prefix word, so "2nd" becomes V_2ND as a constant or V2nd as a
        // class name.
        if (ret[0][0].isDigit()) {
            ret.add(0, javaNameNumberPrefix)
        }
        return ret
    }

    override fun toClassName(text: String): String {
        return toWords(text).joinToString("") { it.lowercase().replaceFirstChar { s -> s.uppercaseChar() } }
    }

    override fun toConstantName(text: String): String {
        return toWords(text).joinToString("_") { it.uppercase() }
    }
}
