package pl.velmerel.codemodel.model.java

/**
 * Access is private, with no modifiers and no value, per FieldCm defaults.
 */
fun String.asField(type: ClassCd): FieldCm = FieldCm(type, this)

// Adds the value when set is true, otherwise removes it.
fun <T> MutableSet<T>.switch(value: T, set: Boolean) {
    if (set) add(value) else remove(value)
}

/**
 * Splits the arguments of a generic type at the commas outside nested angle brackets:
 * "String, Map<String, Long>" gives "String" and " Map<String, Long>".
 */
internal fun splitGenericParams(params: String): List<String> {
    val result = mutableListOf<String>()
    var depth = 0
    var start = 0
    params.forEachIndexed { i, c ->
        when (c) {
            '<' -> depth++
            '>' -> depth--
            ',' -> if (depth == 0) {
                result += params.substring(start, i)
                start = i + 1
            }
        }
    }
    return result + params.substring(start)
}
