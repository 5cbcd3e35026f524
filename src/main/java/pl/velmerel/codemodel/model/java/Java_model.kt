package pl.velmerel.codemodel.model.java

/**
 * Access is private, with no modifiers and no value, per FieldCm defaults.
 */
fun String.asField(type: ClassCd): FieldCm = FieldCm(type, this)

// Adds the value when set is true, otherwise removes it.
fun <T> MutableSet<T>.switch(value: T, set: Boolean) {
    if (set) add(value) else remove(value)
}
