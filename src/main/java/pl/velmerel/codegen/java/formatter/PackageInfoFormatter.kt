/*
 * Renders package-info source: the package annotations, each on its own line, and then the package
 * declaration; init receives only the package name.
 */
package pl.velmerel.codegen.java.formatter

import pl.velmerel.codegen.CodeFormatter
import pl.velmerel.codegen.java.PackageInfoCm

/**
 * Writes a `package-info.java` file.
 */
class PackageInfoFormatter : BaseJavaCodeFormatter(), CodeFormatter<PackageInfoCm> {

    override fun format(model: PackageInfoCm): String {
        init(model.packageName)
        formatAnnotations(model.annotations).forEach { buf.addLine(it) }
        buf.addLine("package ${model.packageName};")
        return buf.toString()
    }
}
