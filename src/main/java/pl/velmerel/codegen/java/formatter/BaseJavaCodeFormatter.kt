/*
 * Renders annotation models as Java source text and hands type-name rendering to a
 * ClassNameFormatter. One of the two init overloads must run before any formatting, because it
 * creates the lateinit buffer and name formatter and sets the package. formatAnnotation builds the
 * "@Name(...)" form through formatValueCm and escapedString, and escapedString calls back into
 * formatAnnotation for nested annotations. className reads imports, which this class never
 * assigns, so a subclass must set it before calling className.
 */
package pl.velmerel.codegen.java.formatter

import pl.velmerel.codegen.NEW_LINE
import pl.velmerel.codegen.java.AnnotationCm
import pl.velmerel.codegen.java.ClassCd
import pl.velmerel.codegen.java.ClassCm
import pl.velmerel.codegen.java.ValueCm

open class BaseJavaCodeFormatter {

    protected lateinit var buf: CodeBuffer
    protected var packageName: String? = null
    protected lateinit var imports: List<String>
    protected lateinit var classNameFormatter: ClassNameFormatter

    fun init(packageName: String) {
        this.packageName = packageName
        this.buf = CodeBuffer()
        this.classNameFormatter = ClassNameFormatter(packageName)
    }

    fun init(classCm: ClassCm) {
        packageName = classCm.packageName
        this.buf = CodeBuffer()
        this.classNameFormatter = ClassNameFormatter(classCm)
    }

    fun formatAnnotations(annotations: List<AnnotationCm>): List<String> {
        return annotations.map { formatAnnotation(it) }
    }

    fun formatAnnotations(annotations: List<AnnotationCm>, separator: String): String {
        return if (annotations.isEmpty()) "" else annotations.joinToString(separator = separator) { formatAnnotation(it) } + separator
    }

    fun formatAnnotation(annotationCm: AnnotationCm): String {
        val buf = StringBuilder().append('@').append(formatUsage(annotationCm.annotationClass))
        if (annotationCm.params.isNotEmpty()) {
            buf.append('(')
            // a sole "value" parameter is written without its name
            if (annotationCm.params.all { it.key == "value" }) {
                buf.append(formatValueCm(annotationCm.params.getValue("value")))
            } else {
                // Named form, e.g. "name = x, order = 2", in the map's iteration order.
                buf.append(annotationCm.params.map { it.key + " = " + formatValueCm(it.value) }.joinToString(", "))
            }
            buf.append(')')
        }

        return buf.toString()
    }

    protected fun formatGenericParams(genericParams: Collection<ClassCd>): String {
        return classNameFormatter.genericParamsDeclaration(genericParams)
    }

    private fun formatValueCm(valueCm: ValueCm): String {
        return if (valueCm.array) {
            // With itemPerLine, items ["a","b"] become "{", a new line, four spaces, a, ", ", a
            // new line, four spaces, b, a new line, "}".
            val itemSeparatorFirst = if (valueCm.itemPerLine) NEW_LINE + "    " else ""
            val itemSeparatorLast = if (valueCm.itemPerLine) NEW_LINE else ""
            val itemSeparator = ", " + itemSeparatorFirst
            "{" + itemSeparatorFirst + valueCm.value.joinToString(itemSeparator) { escapedString(it, valueCm.escaped) } + itemSeparatorLast + '}'
        } else {
            // A non-array value uses only its first item, so the list must hold at least one.
            escapedString(valueCm.value[0], valueCm.escaped)
        }
    }

    private fun escapedString(value: Any?, escape: Boolean = true): String {
        return if (value == null) {
            "null"
        } else {
            // With escape set, the value is only wrapped in double quotes. Otherwise a nested
            // AnnotationCm is rendered recursively, and anything else is written via toString.
            if (escape) "\"" + value.toString() + '"'
            else if (value is AnnotationCm) formatAnnotation(value)
            else value.toString()
        }
    }

    protected fun formatUsage(classCd: ClassCd?): String {
        return classNameFormatter.format(classCd)
    }

    protected fun className(classCd: ClassCd): String {
        // Uses the simple name only when the exact canonical name is in imports.
        return if (imports.contains(classCd.canonicalName)) classCd.className else classCd.canonicalName
    }
}
