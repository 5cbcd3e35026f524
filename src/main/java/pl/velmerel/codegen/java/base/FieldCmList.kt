/*
 * Keeps fields in insertion order, with read-only List access by delegation. New fields go through
 * add, which rejects repeats and throws on name clashes.
 */
package pl.velmerel.codegen.java.base

import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.FieldCm

open class FieldCmList(private val _fields: MutableList<FieldCm> = mutableListOf()) : List<FieldCm> by _fields {

    /**
     * Throws IllegalStateException when no field carries that model.
     */
    fun getByModel(model: Any) = _fields.firstOrNull { it.model == model } ?: error("No field found for: $model, in class: $this")

    fun getByName(name: String) = _fields.firstOrNull { it.name == name }

    /**
     * Adding an equal field again returns false. A different field with an existing name throws.
     */
    fun add(fieldCm: FieldCm): Boolean {
        if (this.contains(fieldCm)) return false
        getByName(fieldCm.name)?.also {
            error("field ${fieldCm.name} already exists")
        }
        return _fields.add(fieldCm)
    }

    /**
     * Returns true if at least one field was new. A name clash aborts midway, and earlier
     * additions stay.
     */
    fun addAll(fields: Collection<FieldCm>): Boolean {
        var result = false
        fields.forEach {
            if (add(it)) {
                result = true
            }
        }
        return result
    }

    @JvmOverloads
    fun add(name: String, type: ClassCd, builder: FieldCm.Setter = FieldCm.Setter {}): FieldCm {
        val field = FieldCm(name, type, builder)
        add(field)
        return field
    }

    @JvmOverloads
    fun add(name: String, type: String, builder: FieldCm.Setter = FieldCm.Setter {}) = add(name, ClassCd.of(type), builder)
}
