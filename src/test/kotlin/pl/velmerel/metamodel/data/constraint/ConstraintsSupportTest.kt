/*
 * Exercises ConstraintsSupport, which stores constraints in an additives map and reads them back
 * as a list. The tests write through one instance and read through a new one over the same map, so
 * the map alone carries the state. They also cover the parsing of x-validations expression strings
 * into conditions and validator pointers. A further case checks the priorities given to entries
 * that have none.
 */
package pl.velmerel.metamodel.data.constraint

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ConstraintsSupportTest {

    @Test
    fun `constraints added to additives are read back`() {
        val additives = mutableMapOf<Any, Any>()
        ConstraintsSupport(additives).apply {
            add(Constraints.rule("R1").setPriority(5))
            add(Constraints.dictionary("COLORS").setErrorCode("E_DICT"))
            add(CheckerRef("a.Checker", "check", "INSTANCE"))
            add(ValidationDirective(ValidatorPointer.fromExpression("bean:a.B:check")).setErrorCode("E_BEAN"))
            setInvalidPatternCode("E_PATTERN")
            // Setting the code back to null clears it, as the final assertNull shows.
            setInvalidPatternCode(null)
        }

        // Read through a fresh instance, the constraints come back in the order they were added.
        val (rule, dict, checker, directive) = ConstraintsSupport(additives).constraints

        assertEquals("R1", (rule as RuleConstraint).ruleCode)
        assertEquals(5, rule.priority)
        assertEquals("COLORS", (dict as DictionaryConstraint).dictionaryCode)
        assertEquals("E_DICT", dict.errorCode)
        checker as CheckerRef
        assertEquals(listOf("a.Checker", "check", "INSTANCE"), listOf(checker.className, checker.methodRef, checker.staticField))
        val pointer = (directive as ValidationDirective).pointer
        assertEquals(listOf("a.B", "check", false, "E_BEAN"), listOf(pointer.classCanonicalName, pointer.method, pointer.isDiBean, directive.errorCode))
        assertNull(ConstraintsSupport(additives).invalidPatternCode)
    }

    @Test
    fun `x-validations give conditions and pointers, unprioritised entries get 101 on`() {
        // The prefix picks the kind. compare gives a condition, field gives a class plus a static
        // field, di-bean gives a class plus a method with isDiBean true, and bean gives a plain
        // class.
        val additives = mutableMapOf<Any, Any>(
            X_VALIDATIONS to mutableListOf<Any>("compare:a < b", "field:a.b.C.X", "di-bean:a.B:check", "bean:a.B")
        )
        val support = ConstraintsSupport(additives)
        support.add(Constraints.rule("R1").setPriority(5))
        support.add(Constraints.dictionary("D1"))

        val read = support.constraints

        // x-validations entries come first, numbered from 101. The rule keeps its 5, and the
        // unprioritised dictionary takes the next number, 105.
        assertEquals(listOf(101, 102, 103, 104, 5, 105), read.map { it.priority })
        assertEquals("a < b", (read[0] as ConditionConstraint).expression)
        val pointers = read.subList(1, 4).map { (it as ValidationDirective).pointer }
        assertEquals(
            listOf(
                listOf("a.b.C", "X", null, false),
                listOf("a.B", null, "check", true),
                listOf("a.B", null, null, false)
            ),
            pointers.map { listOf(it.classCanonicalName, it.staticField, it.method, it.isDiBean) }
        )
    }

    @Test
    fun `checker pointers and invalid expressions`() {
        assertTrue(ValidatorPointer.of(CheckerRef.of("a.B")).isDiBean)
        val static = ValidatorPointer.of(CheckerRef.ofStaticField("a.C", "X"))
        assertEquals("X", static.staticField)
        assertNull(static.method)
        assertEquals(false, static.isDiBean)
        // An expression with no prefix is rejected.
        assertThrows<IllegalArgumentException> { ValidatorPointer.fromExpression("a.B") }
    }
}
