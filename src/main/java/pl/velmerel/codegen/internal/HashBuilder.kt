/*
 * Feeds text to MD5 one line at a time, each followed by a single newline byte, so the same lines
 * hash alike whatever their line endings.
 */
package pl.velmerel.codegen.internal

import java.security.MessageDigest

/**
 * An MD5 hash of text lines, whatever their line endings; with [ignoreWhitespaces] whitespace is not counted either.
 */
class HashBuilder(private val ignoreWhitespaces: Boolean) {

    private val digest = MessageDigest.getInstance("MD5")

    fun addLine(line: String) {
        val text = if (ignoreWhitespaces) line.filterNot { it.isWhitespace() } else line
        // Lines left empty once whitespace is stripped add nothing, so blank lines do not change
        // the hash.
        if (ignoreWhitespaces && text.isEmpty()) return
        digest.update(text.toByteArray(Charsets.UTF_8))
        digest.update('\n'.code.toByte())
    }

    /**
     * digest() resets the digest, so each read covers only the lines added since the last read.
     */
    val hash: String
        get() = digest.digest().joinToString("") { "%02x".format(it) }

    companion object {
        @JvmStatic
        fun build(text: String, ignoreWhitespaces: Boolean): String {
            val builder = HashBuilder(ignoreWhitespaces)
            text.reader().forEachLine { builder.addLine(it) }
            return builder.hash
        }
    }
}
