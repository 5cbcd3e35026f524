/*
 * Prepends a licence comment block to generated source text; the block is built lazily on the
 * first apply call and then reused for every later file.
 */
package pl.velmerel.codegen.java

import pl.velmerel.codegen.CodeDecorator
import pl.velmerel.codegen.NEW_LINE

internal class LicenceDecorator(private val licence: String) : CodeDecorator {
    private val licenceHeader by lazy { makeLicenceHeader() }

    override fun apply(text: String): String {
        return licenceHeader + text
    }

    private fun makeLicenceHeader(): String {
        return buildString {
            append("/*").append(NEW_LINE)
            // Blank licence lines become a bare " *", so no trailing space is written.
            licence.lines().forEach { line ->
                append(if (line.isNotBlank()) " * $line" else " *").append(NEW_LINE)
            }
            append(" */").append(NEW_LINE).append(NEW_LINE)
        }
    }

}
