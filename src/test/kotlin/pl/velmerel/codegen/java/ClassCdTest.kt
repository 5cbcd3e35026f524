/*
 * Checks that ClassCd.of parses nested generic type names and prints them back unchanged.
 */
package pl.velmerel.codegen.java

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ClassCdTest {

    @Test
    fun `nested generic type names are parsed`() {
        val type = ClassCd.of("java.util.Map<String, java.util.Map<String, Long>>")
        // Only direct parameters are listed; the inner Map's own parameters stay nested.
        assertEquals(listOf("String", "java.util.Map"), type.genericParams.map { it.canonicalName })
        assertEquals("java.util.Map<String, java.util.Map<String, Long>>", type.toString())
    }
}
