/*
 * Checks that hasBody holds for exactly POST, PUT, PATCH and UPDATE among all OperationType
 * entries.
 */
package pl.velmerel.model.oas

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class OperationTypeTest {

    @Test
    fun `only POST, PUT, PATCH and UPDATE carry a body`() {
        assertEquals(
            setOf(OperationType.POST, OperationType.PUT, OperationType.PATCH, OperationType.UPDATE),
            OperationType.entries.filter { it.hasBody() }.toSet()
        )
    }
}
