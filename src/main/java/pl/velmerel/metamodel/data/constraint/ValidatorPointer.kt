/*
 * Holds a reference to a validator, either a static field of a class or a bean class with an
 * optional method, and converts it to and from a prefixed string. Instances come only from of and
 * fromExpression.
 */
package pl.velmerel.metamodel.data.constraint

class ValidatorPointer private constructor(
    val classCanonicalName: String,
    val staticField: String? = null,
    val method: String? = null,
    val isDiBean: Boolean = false
) {

    /**
     * The x-validations form of this pointer, which [fromExpression] reads back.
     */
    fun toExpression(): String =
        if (staticField != null) "$FIELD_PTR$classCanonicalName.$staticField"
        else (if (isDiBean) DI_BEAN_PTR else VALIDATION_BEAN_PTR) + classCanonicalName + (method?.let { ":$it" } ?: "")

    companion object {
        // isDiBean is true exactly when the CheckerRef has no static field.
        @JvmStatic
        fun of(checkerRef: CheckerRef): ValidatorPointer =
            ValidatorPointer(
                checkerRef.className,
                checkerRef.staticField,
                checkerRef.methodRef,
                checkerRef.staticField == null
            )

        @JvmStatic
        fun fromExpression(expression: String): ValidatorPointer =
            when {
                expression.startsWith(FIELD_PTR) -> {
                    val expr = expression.substring(FIELD_PTR.length)
                    // Splits at the last dot, so "a.b.C.RULE" gives class "a.b.C" and field
                    // "RULE"; with no dot idx is -1 and substring throws.
                    val idx = expr.lastIndexOf('.')
                    ValidatorPointer(expr.substring(0, idx), expr.substring(idx + 1))
                }
                expression.startsWith(DI_BEAN_PTR) -> {
                    // "a.B:check" gives class "a.B" and method "check"; anything after a second
                    // colon is dropped.
                    val parts = expression.substring(DI_BEAN_PTR.length).split(':')
                    ValidatorPointer(parts[0], null, if (parts.size > 1) parts[1] else null, true)
                }
                expression.startsWith(VALIDATION_BEAN_PTR) -> {
                    val parts = expression.substring(VALIDATION_BEAN_PTR.length).split(':')
                    // Parsed like the DI case, but isDiBean is false.
                    ValidatorPointer(parts[0], null, if (parts.size > 1) parts[1] else null, false)
                }
                else -> throw IllegalArgumentException("Invalid expression: $expression")
            }
    }
}
