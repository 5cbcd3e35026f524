/*
 * Base for class descriptors whose identity and printed form come from a ClassName. `with` builds
 * a modified ClassCdImpl copy, and `markAsUsed` flags this class and everything it refers to.
 */
package pl.velmerel.codemodel.model.java

abstract class ClassDefBase(
    private val name: ClassName,
    private val genericClass: ClassCd? = null,
    override var used: Boolean = false
) : ClassCd {

    override val canonicalName: String get() = name.canonicalName
    override val packageName: String? get() = name.classPackage
    override val className get() = name.name

    /**
     * Null arguments keep this class's own values. Passing generic params makes this class the
     * copy's generic class.
     */
    override fun with(
        genericParams: List<ClassCd>?,
        superClass: ClassCd?,
        kind: ClassKind?,
    ): ClassCd = ClassCdImpl(
        name = name,
        kind = kind ?: this.kind,
        genericParams = genericParams ?: this.genericParams,
        genericClass = if (genericParams != null) this else genericClass,
        superClass = superClass ?: this.superClass,
    )

    override fun markAsUsed() {
        // Stopping at classes already marked ends the recursion when classes refer back to each
        // other.
        if (used) return
        used = true
        superClass?.markAsUsed()
        genericClass?.markAsUsed()
        genericParams?.forEach { it.markAsUsed() }
    }

    /**
     * Only the canonical name counts, so List<String> and List<Integer> are equal.
     */
    override fun equals(other: Any?): Boolean = other is ClassCd && other.canonicalName == canonicalName
    override fun hashCode(): Int = canonicalName.hashCode()

    override fun toString(): String = when {
        isVoid() -> "void"
        isArray() -> "$canonicalName[]"
        genericParams.isNullOrEmpty() -> canonicalName
        else -> """$canonicalName<${genericParams!!.joinToString(", ")}>"""
    }
}
