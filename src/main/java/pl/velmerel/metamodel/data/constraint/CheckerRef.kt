/*
 * Names a checker class, optionally with a method reference or a static field. Each factory sets
 * at most one of the two, and ConstraintsSupport stores each non-null one under its own spec key.
 */
package pl.velmerel.metamodel.data.constraint

class CheckerRef(val className: String, val methodRef: String? = null, val staticField: String? = null) : DataConstraint() {

    companion object {

        @JvmStatic
        fun of(className: String): CheckerRef {
            return CheckerRef(className)
        }

        @JvmStatic
        fun ofMethodRef(className: String, method: String): CheckerRef {
            return CheckerRef(className, method)
        }

        @JvmStatic
        fun ofStaticField(className: String, field: String): CheckerRef {
            return CheckerRef(className, staticField = field)
        }

    }
}
