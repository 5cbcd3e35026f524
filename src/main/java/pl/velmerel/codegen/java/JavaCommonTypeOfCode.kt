package pl.velmerel.codegen.java

import pl.velmerel.codegen.TypeOfCodeWithNoModel

/**
 * Kinds of code shared by all Java modules.
 */
object JavaCommonTypeOfCode {
    @JvmField
    val ENUM_VALUE_INTERFACE = TypeOfCodeWithNoModel("ENUM_VALUE_INTERFACE")

    @JvmField
    val TEST_DATA = TypeOfCodeWithNoModel("TEST_DATA")
}
