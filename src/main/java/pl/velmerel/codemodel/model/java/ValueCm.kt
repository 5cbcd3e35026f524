/*
 * Renders a value as source text: one item printed as is or wrapped in double quotes, or a list of
 * quoted items joined with commas inside braces. The constructor is private, so the companion
 * factories are the only way to create an instance.
 */
package pl.velmerel.codemodel.model.java

class ValueCm private constructor(val value: List<String?>, val escaped: Boolean, val array: Boolean = false, val itemPerLine: Boolean = false) {

    companion object {

        @JvmStatic
        fun value(value: String?): ValueCm {
            return ValueCm(listOf(value), false)
        }

        @JvmStatic
        fun escaped(value: String?): ValueCm {
            return ValueCm(listOf(value), true)
        }

        @JvmStatic
        @JvmOverloads
        fun escapedArray(value: List<String>, itemPerLine: Boolean = false): ValueCm {
            return ValueCm(value, true, true, itemPerLine)
        }

    }

    override fun toString(): String {
        return if (array)
            "{" + value.joinToString { toString(it) } + "}"
        else
            toString(value[0])
    }

    /**
     * A null item prints as the bare word null, even in escaped mode. For example,
     * escapedArray(listOf("a", "b")) renders as {"a", "b"}.
     */
    fun toString(v: String?): String {
        return if (v == null)
            "null"
        else if (escaped)
            "\"$v\""
        else
            v
    }

}
