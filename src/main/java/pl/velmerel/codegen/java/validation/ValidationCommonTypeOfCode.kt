/*
 * Named keys for the generated validation support classes: each constant is a
 * TypeOfCodeWithNoModel built from a string equal to its own field name. Builders pass these keys
 * to classLocator or getClass to reach the generated class of that kind, for example
 * VALIDATION_CHECKER as the interface a DTO validator implements and VALIDATION_VALIDATOR as a
 * request validator's superclass.
 */
package pl.velmerel.codegen.java.validation

import pl.velmerel.codegen.TypeOfCodeWithNoModel

object ValidationCommonTypeOfCode {
    @JvmField
    val VALIDATION_CONTEXT = TypeOfCodeWithNoModel("VALIDATION_CONTEXT")

    @JvmField
    val VALIDATION_FIELD = TypeOfCodeWithNoModel("VALIDATION_FIELD")

    @JvmField
    val VALIDATION_CHECKER = TypeOfCodeWithNoModel("VALIDATION_CHECKER")

    @JvmField
    val VALIDATION_COMMON_CHECKERS = TypeOfCodeWithNoModel("VALIDATION_COMMON_CHECKERS")

    @JvmField
    val VALIDATION_ERROR = TypeOfCodeWithNoModel("VALIDATION_ERROR")

    @JvmField
    val VALIDATION_RESULT = TypeOfCodeWithNoModel("VALIDATION_RESULT")

    @JvmField
    val REST_EXCEPTION_HANDLER = TypeOfCodeWithNoModel("REST_EXCEPTION_HANDLER")

    @JvmField
    val ERROR_RESPONSE_PROVIDER = TypeOfCodeWithNoModel("ERROR_RESPONSE_PROVIDER")

    @JvmField
    val VALIDATION_EXCEPTION = TypeOfCodeWithNoModel("VALIDATION_EXCEPTION")

    @JvmField
    val VALIDATION_VALIDATOR = TypeOfCodeWithNoModel("VALIDATION_VALIDATOR")

    @JvmField
    val VALIDATION_DICTIONARY_CHECKER = TypeOfCodeWithNoModel("VALIDATION_DICTIONARY_CHECKER")

    @JvmField
    val VALIDATION_DICTIONARY_CODE_ENUM = TypeOfCodeWithNoModel("VALIDATION_DICTIONARY_CODE_ENUM")

    @JvmField
    val VALIDATION_ERROR_CODE_ENUM = TypeOfCodeWithNoModel("VALIDATION_ERROR_CODE_ENUM")

    @JvmField
    val BOOL_EXP = TypeOfCodeWithNoModel("BOOL_EXP")

    @JvmField
    val CONDITIONAL_CHECKER = TypeOfCodeWithNoModel("CONDITIONAL_CHECKER")

    @JvmField
    val CONDITION_RESOLVER = TypeOfCodeWithNoModel("CONDITION_RESOLVER")

    @JvmField
    val OPERATION_ID_ENUM = TypeOfCodeWithNoModel("OPERATION_ID_ENUM")

    @JvmField
    val CONDITION_ENUM = TypeOfCodeWithNoModel("CONDITION_ENUM")

    /**
     * Element type of the vararg privileges parameter in the generated security check method.
     */
    @JvmField
    val SECURITY_PRIVILEGE_ENUM = TypeOfCodeWithNoModel("SECURITY_PRIVILEGE_ENUM")
}
