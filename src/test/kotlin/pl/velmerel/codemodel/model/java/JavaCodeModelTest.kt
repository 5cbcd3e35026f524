/*
 * Checks the codemodel ClassCd parser and printer on generic, nested and array types. It also
 * covers the quoting of escaped values and how DefaultJavaNameMapper turns raw names into Java
 * class, constant and field names.
 */
package pl.velmerel.codemodel.model.java

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JavaCodeModelTest {

    @Test
    fun `type names are parsed and printed`() {
        val map = ClassCd.of("java.util.Map<String, Integer>")
        assertEquals("java.util", map.packageName)
        assertEquals("Map", map.className)
        assertEquals(listOf("String", "Integer"), map.genericParams!!.map { it.canonicalName })
        assertEquals("java.util.Map<String, Integer>", map.toString())
        val nested = ClassCd.of("java.util.Map<String, java.util.Map<String, Integer>>")
        assertEquals(listOf("String", "java.util.Map"), nested.genericParams!!.map { it.canonicalName })
        assertEquals("java.util.Map<String, java.util.Map<String, Integer>>", nested.toString())

        // An array type keeps its element name as the canonical name and is printed with the
        // brackets restored.
        val array = ClassCd.of("int[]")
        assertTrue(array.isArray())
        assertEquals("int", array.canonicalName)
        assertEquals("int[]", array.toString())

        assertTrue(ClassCd.of("java.util.List<T>").genericParams!![0].isGenericParam())
    }

    @Test
    fun `escaped values print quoted`() {
        assertEquals("{\"a\", \"b\"}", ValueCm.escapedArray(listOf("a", "b")).toString())
        // A null escaped value prints as the bare word null, not quoted.
        assertEquals("null", ValueCm.escaped(null).toString())
    }

    @Test
    fun `names are mapped to Java names`() {
        val mapper = DefaultJavaNameMapper()
        // Acronym runs are folded, so HTTPServerError gives HttpServerError, and a leading digit,
        // as in 2fa, gets a V prefix.
        assertEquals("HttpServerError", mapper.toClassName("HTTPServerError"))
        assertEquals("HTTP_SERVER_ERROR", mapper.toConstantName("HTTPServerError"))
        assertEquals("V2fa", mapper.toClassName("2fa"))
        assertEquals("orderItem", mapper.toFieldName("order-item"))
    }
}
