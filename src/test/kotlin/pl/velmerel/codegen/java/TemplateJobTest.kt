/*
 * Runs a generator whose greeter type of code is written from a template, then checks the emitted
 * Java source and the index. The builder's init gives two types of code fixed names and packages.
 * Only the greeter gets a template, forced generation and dependencies on the helper and on
 * java.util.List. The generator registers both, and MainGenerator writes the files under the temp
 * directory and lists them in generatedFiles.yaml.
 */
package pl.velmerel.codegen.java

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import pl.velmerel.codegen.Model
import pl.velmerel.codegen.TypeOfCodeWithNoModel
import pl.velmerel.codegen.internal.CodegenConfig
import pl.velmerel.codegen.internal.MainGenerator
import pl.velmerel.codegen.template.TemplateGenerator

class TemplateJobTest {

    object TOC {
        val GREETER = TypeOfCodeWithNoModel("GREETER")
        val HELPER = TypeOfCodeWithNoModel("HELPER")
    }

    class Builder : JavaGeneratorBuilder<Model, TOC, Builder>(TOC) {
        override fun init() {
            setModel(Model.empty("TemplateJob"))
            typeOfCode(TOC.HELPER) {
                className.fixed = "Helper"
                packageName.fixed = "test.util"
            }
            typeOfCode(TOC.GREETER) {
                className.fixed = "Greeter"
                packageName.fixed = "test.app"
                template = TemplateGenerator("template-job.ftl")
                dependencies += TOC.HELPER
                dependencies += ClassCd.of("java.util.List")
                forceGeneration = true
            }
        }

        override fun make() = Generator(this)
    }

    class Generator(builder: Builder) : JavaGenerator<Model>(builder) {
        override fun registerCodes() {
            register(TOC.HELPER)
            register(TOC.GREETER)
        }
    }

    @Test
    fun `a type of code with a template is written from it`(@TempDir dir: File) {
        MainGenerator(CodegenConfig(dir).apply { modules = listOf(Builder().make()) }).runAll()

        val greeter = "src/main/java/test/app/Greeter.java"
        // java.util.List is imported although the class body never uses it, so that import comes
        // from the declared dependencies rather than from the template text.
        assertEquals(
            """
            package test.app;

            import java.util.List;
            import test.util.Helper;

            // import test.util.Helper;
            public class Greeter {
                private Helper helper;
            }
            """.trimIndent() + "\n",
            File(dir, greeter).readText()
        )
        // the helper is generated only because the template uses it
        val helper = "src/main/java/test/util/Helper.java"
        // The helper file must exist on disk, and both paths must appear in the index.
        assertTrue(File(dir, helper).isFile)
        val index = File(dir, "generatedFiles.yaml").readText()
        assertTrue(greeter in index && helper in index, index)
    }
}
