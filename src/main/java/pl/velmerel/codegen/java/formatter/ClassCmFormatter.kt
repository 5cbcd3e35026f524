/*
 * Renders a class model as Java source text: the package line, static imports, regular imports,
 * and then the class declaration. format calls init on the model before anything is written, sets
 * the class imports, and hands off to formatClass, which recurses for nested classes. Every line
 * goes through the shared buffer, whose indent and unindent calls bracket each class and method
 * body. Whether the enclosing class is an interface changes which modifiers its fields and methods
 * get.
 */
package pl.velmerel.codegen.java.formatter

import pl.velmerel.codegen.CodeFormatter
import pl.velmerel.codegen.java.AccessModifier
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.ClassCm
import pl.velmerel.codegen.java.FieldCm
import pl.velmerel.codegen.java.MethodCm
import pl.velmerel.codemodel.model.java.ClassKind

/**
 * Writes a class, with its nested classes, as a Java source file.
 */
class ClassCmFormatter : BaseJavaCodeFormatter(), CodeFormatter<ClassCm> {

    override fun format(model: ClassCm): String {
        init(model)
        val classImports = model.imports
        imports = classImports.classImports
        buf.addLine("package ${model.packageName};")
        buf.addLine()
        classImports.staticImports.forEach { buf.addLine("import static $it;") }
        imports.forEach { buf.addLine("import $it;") }
        // The blank line after the imports is written only when at least one import line was
        // printed.
        if (imports.isNotEmpty() || classImports.staticImports.isNotEmpty()) buf.addLine()
        formatClass(model)
        return buf.toString()
    }

    private fun formatClass(classCm: ClassCm) {
        formatDescription(classCm.description)
        formatAnnotations(classCm.annotations).forEach { buf.addLine(it) }
        val isInterface = classCm.kind == ClassKind.INTERFACE
        val header = StringBuilder(accessModifier(classCm.accessModifier))
        // The abstract keyword is written only for kind CLASS; an interface or enum flagged
        // isAbstract gets no keyword.
        if (classCm.isAbstract && classCm.kind == ClassKind.CLASS) header.append("abstract ")
        header.append(
            when (classCm.kind) {
                ClassKind.INTERFACE -> "interface "
                ClassKind.ENUM -> "enum "
                else -> "class "
            }
        )
        header.append(classCm.simpleClassName).append(formatGenericParams(classCm.genericParams))
        // an interface extends its super class and its interfaces
        val extended = if (isInterface) listOfNotNull(classCm.superClass) + classCm.interfaces else listOfNotNull(classCm.superClass)
        val implemented = if (isInterface) emptyList() else classCm.interfaces
        if (extended.isNotEmpty()) header.append(" extends ").append(extended.joinToString(", ") { formatUsage(it) })
        if (implemented.isNotEmpty()) header.append(" implements ").append(implemented.joinToString(", ") { formatUsage(it) })
        buf.addLine("$header {")
        buf.indent()
        // The class's own type parameter names, which formatMethod leaves out when it declares
        // method type parameters.
        val declaredGenerics = classCm.genericParams.map { it.className }
        var first = true
        // The first member gets no leading blank line; every later member, including a nested
        // class, is preceded by exactly one.
        fun separate() {
            if (!first) buf.addLine()
            first = false
        }
        if (classCm.kind == ClassKind.ENUM) {
            separate()
            // Enum constants go on one line, ended with ";". Example: item A and item B with value
            // 1 give "A, B(1);".
            buf.addLine(classCm.enumItems.joinToString(", ") { item ->
                item.name + (item.value?.let { "(${it})" } ?: "")
            } + ";")
        }
        classCm.fields.forEach {
            separate()
            formatField(it, isInterface)
        }
        classCm.methods.forEach {
            separate()
            formatMethod(it, isInterface, declaredGenerics)
        }
        classCm.nestedClasses.forEach {
            separate()
            formatClass(it)
        }
        buf.unindent()
        buf.addLine("}")
    }

    private fun formatField(fieldCm: FieldCm, inInterface: Boolean) {
        formatDescription(fieldCm.description)
        formatAnnotations(fieldCm.annotations).forEach { buf.addLine(it) }
        val line = StringBuilder()
        // Inside an interface, fields get no modifiers and take Java's implicit public static
        // final.
        if (!inInterface) {
            line.append(accessModifier(fieldCm.accessModifier))
            if (fieldCm.isStatic) line.append("static ")
            if (fieldCm.isFinal) line.append("final ")
            if (fieldCm.isTransient) line.append("transient ")
        }
        line.append(formatUsage(fieldCm.type)).append(' ').append(fieldCm.name)
        fieldCm.value?.let { line.append(" = ").append(it) }
        buf.addLine("$line;")
    }

    private fun formatMethod(methodCm: MethodCm, inInterface: Boolean, declaredGenerics: List<String>) {
        formatDescription(methodCm.description)
        methodCm.annotations.forEach { buf.addLine(formatAnnotation(it)) }
        val body = methodCm.implBody
        val line = StringBuilder()
        if (inInterface) {
            // In an interface a static method gets "static", a method with a body gets "default",
            // and one with no body gets nothing.
            if (methodCm.isStatic) line.append("static ") else if (body != null) line.append("default ")
        } else {
            line.append(accessModifier(methodCm.accessModifier))
            if (methodCm.isStatic) line.append("static ")
            // A null implBody makes a class method abstract and ends it with ";" below, whereas an
            // empty string gives an empty braced body.
            if (body == null) line.append("abstract ")
        }
        // type parameters that the signature uses and the class does not declare are declared by the method
        val methodGenerics = (listOfNotNull(methodCm.resultType) + methodCm.params.map { it.type })
            .flatMap { genericParamsOf(it) }
            .filter { it.className !in declaredGenerics }
            .distinctBy { it.className }
        // Example: in a class declaring T, a method returning List<R> with parameter Class<T>
        // declares only R.
        if (methodGenerics.isNotEmpty()) line.append(formatGenericParams(methodGenerics)).append(' ')
        if (methodCm.isConstructor()) {
            // A constructor is written without a result type.
            line.append(methodCm.name)
        } else {
            line.append(formatUsage(methodCm.resultType)).append(' ').append(methodCm.name)
        }
        line.append('(')
        line.append(methodCm.params.mapIndexed { i, param ->
            val type = if (methodCm.isVarargs && i == methodCm.params.size - 1)
                // For varargs, the last parameter's array type loses its "[]", so "String[]"
                // becomes "String...".
                formatUsage(param.type).removeSuffix("[]") + "..." else formatUsage(param.type)
            formatAnnotations(param.annotations, " ") + type + " " + param.name
        }.joinToString(", "))
        line.append(')')
        if (methodCm.throwExceptions.isNotEmpty()) {
            line.append(" throws ").append(methodCm.throwExceptions.joinToString(", ") { formatUsage(it) })
        }
        if (body == null) {
            buf.addLine("$line;")
        } else {
            buf.addLine("$line {")
            buf.indent()
            // trimIndent removes the body's common indentation, so each line is re-indented at the
            // buffer level; a blank body leaves only the braces.
            if (body.isNotBlank()) buf.addLines(body.trimIndent())
            buf.unindent()
            buf.addLine("}")
        }
    }

    private fun genericParamsOf(classCd: ClassCd): List<ClassCd> =
        (if (classCd.isGenericParam()) listOf(classCd) else emptyList()) + classCd.genericParams.flatMap { genericParamsOf(it) }

    private fun formatDescription(description: String?) {
        if (description.isNullOrBlank()) return
        buf.addLine("/**")
        // The text is trimmed first, so leading and trailing blank lines are dropped; inner blank
        // lines become a bare " *".
        description.trim().lines().forEach { buf.addLine(if (it.isBlank()) " *" else " * $it") }
        buf.addLine(" */")
    }

    /**
     * Every modifier ends with a space so that it can be prepended directly; NO_MODIFIER adds
     * nothing.
     */
    private fun accessModifier(accessModifier: AccessModifier) = when (accessModifier) {
        AccessModifier.PUBLIC -> "public "
        AccessModifier.PRIVATE -> "private "
        AccessModifier.PROTECTED -> "protected "
        AccessModifier.NO_MODIFIER -> ""
    }
}
