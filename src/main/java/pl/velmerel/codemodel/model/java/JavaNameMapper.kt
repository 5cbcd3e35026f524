/*
 * Maps text to Java names; method and field names default to the class name with a lowercase first
 * character.
 */
package pl.velmerel.codemodel.model.java

interface JavaNameMapper {

    fun toClassName(text: String): String

    fun toMethodName(text: String): String = toClassName(text).replaceFirstChar { it.lowercaseChar() }

    fun toFieldName(text: String): String = toMethodName(text)

    fun toConstantName(text: String): String
}
