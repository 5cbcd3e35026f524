package pl.velmerel.codegen.java

/**
 * The classes that a piece of code refers to, and the static members that it imports.
 */
class Dependencies {

    val classes: MutableSet<ClassCd> = linkedSetOf()

    /**
     * Static imports as `canonicalName.member`, e.g. `a.b.C.*`.
     */
    val staticImports: MutableSet<String> = linkedSetOf()

    fun add(vararg classCd: ClassCd) = apply { classes += classCd }

    fun add(canonicalName: String) = add(ClassCd.of(canonicalName))

    /**
     * Adds a static import of the [member] of the class; `"*"` imports all its static members.
     */
    fun add(classCd: ClassCd, member: String) = apply { staticImports += "${classCd.canonicalName}.$member" }

    fun addAll(dependencies: Dependencies) = apply {
        classes += dependencies.classes
        staticImports += dependencies.staticImports
    }
}

/**
 * The imports of a source file: which classes it names by their simple names.
 */
class Imports(private val packageName: String?, dependencies: Dependencies) {

    /**
     * Classes named by their simple names, by those names: the classes of the file's own package first, then the
     * first class of each simple name.
     */
    private val bySimpleName = linkedMapOf<String, String>()

    val staticImports: List<String> = dependencies.staticImports.sorted()

    init {
        val all = Dependencies().also { d -> dependencies.classes.forEach { it.collectDependencies(d) } }
        all.classes.filter { !it.isGenericParam() && !it.isUnknownGenericParam() && it.packageName != null }
            .sortedBy { if (it.packageName == packageName) 0 else 1 }
            .forEach {
                // a nested class is named through its top-level class
                val topName = it.className.substringBefore('.')
                bySimpleName.putIfAbsent(topName, "${it.packageName}.$topName")
            }
    }

    fun isImported(classCd: ClassCd): Boolean {
        val pkg = classCd.packageName ?: return true
        val topName = classCd.className.substringBefore('.')
        val owner = bySimpleName[topName] ?: return pkg == packageName || pkg == "java.lang"
        return owner == "$pkg.$topName"
    }

    /**
     * The classes to import, sorted, without those of `java.lang` and of the file's own package.
     */
    val classImports: List<String>
        get() = bySimpleName.values.filter {
            val pkg = it.substringBeforeLast('.')
            pkg != packageName && pkg != "java.lang"
        }.sorted()
}
