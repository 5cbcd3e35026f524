package pl.velmerel.codegen

import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import pl.velmerel.codegen.internal.CodegenConfig
import pl.velmerel.codegen.internal.MainGenerator
import pl.velmerel.codegen.java.JavaParams
import pl.velmerel.codegen.java.spring.SpringCommonsGenerator
import pl.velmerel.codegen.java.spring.SpringRestParams
import pl.velmerel.codegen.java.spring.SpringSoapParams
import pl.velmerel.codegen.java.validation.ValidationParams

class CommonsParamsTest {

    @TempDir
    lateinit var dir: Path

    private fun generate(setUp: SpringCommonsGenerator.() -> Unit): Map<String, String> {
        val builder = SpringCommonsGenerator().apply(setUp)
        builder.codeBuilders.values.forEach {
            it.packageName.fixed = "com.example.api"
            it.forceGeneration = true
        }
        MainGenerator(CodegenConfig(dir.toFile()).apply { modules = listOf(builder.make()) }).runAll()
        return dir.toFile().walk().filter { it.isFile && it.name.endsWith(".java") }.associate { it.nameWithoutExtension to it.readText() }
    }

    @Test
    fun `options set through the library API shape the generated classes`() {
        val code = generate {
            getParams()[JavaParams::class].licenceHeader = "Licensed to Example"
            getParams()[JavaParams::class].javaVersion = 14
            getParams()[SpringRestParams::class].staticFactoryMethodForRestResponse = true
            getParams()[SpringSoapParams::class].jaxbPackageBase = "javax.xml"
            getParams()[ValidationParams::class].stopAfterFirstError = true
        }
        assertTrue(code.values.all { it.startsWith("/*\n * Licensed to Example\n */\n\npackage com.example.api") })
        val handler = code.getValue("RestExceptionHandler")
        assertTrue(handler.contains("((ValidationException) ex).getResult()"))
        assertFalse(handler.contains("instanceof ValidationException vex"))
        assertTrue(handler.contains("buf.length() == 0"))
        assertTrue(handler.contains("Collectors.toList()"))
        val responseBase = code.getValue("RestResponseBase")
        assertTrue(responseBase.contains("@RequiredArgsConstructor"))
        assertTrue(responseBase.contains("private final Integer status;"))
        assertFalse(responseBase.contains(" set("))
        assertFalse(code.getValue("RestResponse404").contains("set404"))
        assertTrue(code.getValue("LocalDateAdapter").contains("import javax.xml.bind.annotation.adapters.XmlAdapter;"))
        assertTrue(code.getValue("ValidationResult").contains("stopped = true;"))
    }

    @Test
    fun `the Generated options follow the Java version and are recognised on the next run`() {
        val java8 = generate { getParams()[JavaParams::class].javaVersion = 8 }
        assertTrue(java8.values.all { it.contains("import javax.annotation.Generated;\n") })

        val custom: SpringCommonsGenerator.() -> Unit = {
            getParams()[JavaParams::class].generatedAnnotationClass = "jakarta.annotation.Generated"
            getParams()[JavaParams::class].generatedAnnotationValue = "org.acme.tool"
        }
        val code = generate(custom)
        assertTrue(code.values.all { it.contains("import jakarta.annotation.Generated;\n") && it.contains("@Generated(\"org.acme.tool\")") })
        fun writeTimes() = dir.toFile().walk().filter { it.isFile && it.name.endsWith(".java") }.associate { it.path to it.lastModified() }
        val before = writeTimes()
        Thread.sleep(20)
        assertEquals(code, generate(custom))
        assertEquals(before, writeTimes())
        assertFalse(File(dir.toFile(), "generatedFiles.yaml").readText().contains("status: DETACHED"))
    }

}
