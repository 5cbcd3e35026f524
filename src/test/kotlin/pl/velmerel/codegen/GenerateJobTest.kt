/*
 * Tests a command-line run that writes the common generated Java classes into a temporary
 * directory. The first test checks the file names and their package folder, matches each file
 * against its hash in generatedFiles.yaml, checks default options in the generated text and
 * compiles the sources with the system Java compiler. The second test checks that bad arguments
 * give a non-zero result.
 */
package pl.velmerel.codegen

import java.io.File
import java.nio.file.Path
import javax.tools.DiagnosticCollector
import javax.tools.JavaFileObject
import javax.tools.ToolProvider
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.yaml.snakeyaml.Yaml
import pl.velmerel.codegen.internal.HashBuilder

class GenerateJobTest {

    @TempDir
    lateinit var dir: Path

    @Test
    fun `generate writes the common classes that compile and indexes each`() {
        // A zero result means success for the generate command with an output directory and a
        // package name.
        assertEquals(0, run(listOf("generate", dir.toString(), "com.example.api")))

        val base = dir.toFile()
        // Keys use forward slashes relative to the output directory, so they compare equal to the
        // paths stored in the index on any platform.
        val written = javaFiles(base).associateBy { it.relativeTo(base).invariantSeparatorsPath }
        val names = written.values.map { it.name }.toSet()
        assertTrue(
            names.containsAll(
                listOf(
                    "LocalDateAdapter.java", "EndpointProvider.java", "EnumValueConverter.java", "RestClient.java",
                    "RestClientException.java", "SerializationUtils.java", "RestResponse.java", "RestResponseBase.java",
                    "RestResponse404.java", "RestResponseOther.java", "RestResponse404NoContent.java",
                    "ValidationResult.java", "ValidationResultMapper.java", "EnumValue.java"
                )
            ), names.toString()
        )
        // Every file must sit under the Maven source folder for the package com.example.api.
        assertTrue(written.keys.all { it.startsWith("src/main/java/com/example/api/") })

        // Maps each entry of the index's files list from its path to its md5; the cast is
        // unchecked because the YAML is loaded untyped.
        @Suppress("UNCHECKED_CAST")
        val index = (Yaml().load<Map<String, Any>>(File(base, "generatedFiles.yaml").readText())["files"] as List<Map<String, String>>)
            .associate { it["path"] to it["md5"] }
        // The index must list exactly the written files, no more and no fewer.
        assertEquals(written.keys, index.keys)
        // Each stored hash must equal HashBuilder's hash of the file's current text, with the path
        // as the failure message.
        written.forEach { (path, file) -> assertEquals(HashBuilder.build(file.readText(), true), index[path], path) }

        // the default options: no licence, Java 17, setters on REST responses, the jakarta JAXB API
        val code = written.values.associate { it.nameWithoutExtension to it.readText() }
        assertTrue(code.getValue("EnumValue").startsWith("package com.example.api;"))
        assertTrue(code.getValue("RestExceptionHandler").contains("ex instanceof ValidationException vex"))
        assertTrue(code.getValue("RestExceptionHandler").contains("buf.isEmpty()"))
        assertTrue(code.getValue("RestResponse404").contains("default R set404(T body)"))
        assertTrue(code.getValue("LocalDateAdapter").contains("import jakarta.xml.bind.annotation.adapters.XmlAdapter;"))
        assertTrue(code.getValue("ValidationResult").contains("stopped = error.isStopValidation();"))

        val diagnostics = compile(written.values, dir.resolve("classes").toFile())
        assertTrue(diagnostics.isEmpty(), diagnostics.joinToString("\n"))
    }

    @Test
    fun `a missing or unknown argument gives the usage and fails`() {
        // No arguments, a missing package name and an unknown command must each give a non-zero
        // result.
        assertNotEquals(0, run(emptyList()))
        assertNotEquals(0, run(listOf("generate", dir.toString())))
        assertNotEquals(0, run(listOf("remove", dir.toString())))
    }

    companion object {
        fun javaFiles(dir: File): List<File> = dir.walk().filter { it.name.endsWith(".java") }.toList()

        /**
         * Compiles sources against the test class path, which holds the libraries that generated code uses.
         */
        fun compile(files: Collection<File>, out: File): List<String> {
            // Prefers the class path that Surefire sets for tests and falls back to the JVM's own
            // class path.
            val classPath = System.getProperty("surefire.test.class.path") ?: System.getProperty("java.class.path")
            val compiler = ToolProvider.getSystemJavaCompiler()
            val diagnostics = DiagnosticCollector<JavaFileObject>()
            compiler.getStandardFileManager(diagnostics, null, null).use { fileManager ->
                val options = listOf("--release", "17", "-d", out.path, "-cp", classPath, "-processorpath", classPath)
                // Annotation processors are taken from the same class path, so the processors the
                // generated code relies on run during compilation.
                compiler.getTask(null, fileManager, diagnostics, options, null, fileManager.getJavaFileObjectsFromFiles(files)).call()
            }
            // Only errors are returned, so warnings do not fail the test.
            return diagnostics.diagnostics.filter { it.kind == javax.tools.Diagnostic.Kind.ERROR }.map { it.toString() }
        }
    }
}
