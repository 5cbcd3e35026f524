/*
 * Base for every constraint kind, carrying an optional priority and error code; its setters return
 * the instance for chaining.
 */
package pl.velmerel.metamodel.data.constraint

abstract class DataConstraint(
    var priority: Int? = null,
    var errorCode: String? = null
) {


    fun setPriority(priority: Int?): DataConstraint {
        this.priority = priority
        return this
    }

    fun setErrorCode(errorCode: String?): DataConstraint {
        this.errorCode = errorCode
        return this
    }

}
