package pl.velmerel.codegen

import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import pl.velmerel.codegen.internal.CodegenConfig
import pl.velmerel.codegen.internal.HashBuilder
import pl.velmerel.codegen.internal.MainGenerator

class RegenerationTest {

    @TempDir
    lateinit var dir: Path

    private val base get() = dir.toFile()
    private val index get() = File(base, "generatedFiles.yaml")

    private fun source(name: String) = File(base, "src/main/java/com/example/api/$name.java")

    private fun generate(force: Boolean = false) = MainGenerator(CodegenConfig(base).apply {
        forceMode = force
        modules = listOf(makeCommonsGenerator("com.example.api"))
    }).runAll()

    /**
     * The text of each file, with the time it was written for the sources.
     */
    private fun snapshot() = base.walk().filter { it.isFile }
        .associate { it.path to (it.readText() to if (it == index) 0 else it.lastModified()) }

    @Test
    fun `a second run leaves unchanged files and whitespace-only changes alone`() {
        generate()
        val provider = source("EndpointProvider")
        provider.writeText(provider.readText().replace("    ", "\t"))
        val before = snapshot()
        Thread.sleep(20)
        generate()
        assertEquals(before, snapshot())
    }

    @Test
    fun `files edited or deleted by hand stop the run unless forced`() {
        generate()
        val edited = source("EndpointProvider")
        val deleted = source("RestClient")
        val original = edited.readText() to deleted.readText()
        edited.appendText("// edited\n")
        assertTrue(assertThrows<RuntimeException> { generate() }.message!!.endsWith("has been manually modified. Set forceMode to proceed."))
        edited.writeText(original.first)
        deleted.delete()
        assertTrue(assertThrows<RuntimeException> { generate() }.message!!.contains("has been manually deleted"))

        edited.appendText("// edited\n")
        generate(force = true)
        assertEquals(original, edited.readText() to deleted.readText())
        // the forced run indexes what it wrote, so a plain run goes on
        generate()
    }

    @Test
    fun `a file without Generated is detached and an abandoned one is deleted unless edited`() {
        generate()
        val detached = source("EndpointProvider")
        val text = detached.readText().lines().filterNot { it.startsWith("@Generated") }.joinToString("\n")
        detached.writeText(text)
        val abandoned = source("Abandoned")
        abandoned.writeText("@Generated(\"x\")\nclass Abandoned {}\n")
        index.appendText("- path: src/main/java/com/example/api/Abandoned.java\n  md5: ${HashBuilder.build(abandoned.readText(), true)}\n")
        val edited = source("Edited")
        edited.writeText("@Generated(\"x\")\nclass Edited {}\n")
        index.appendText("- path: src/main/java/com/example/api/Edited.java\n  md5: '0'\n")

        generate()
        assertEquals(text, detached.readText())
        assertFalse(abandoned.exists())
        assertTrue(edited.exists())
        val indexText = index.readText()
        assertTrue(indexText.contains("- path: src/main/java/com/example/api/EndpointProvider.java\n  status: DETACHED\n"))
        assertFalse(indexText.contains("Abandoned"))
        // the edited file keeps the md5 it was generated with, so it stays marked as edited
        assertTrue(indexText.contains("- path: src/main/java/com/example/api/Edited.java\n  md5: '0'\n"))
    }

    @Test
    fun `cleanup removes the generated files and empty folders, keeps detached ones and edited ones unless total`() {
        generate()
        val edited = source("RestClient")
        edited.appendText("// edited\n")
        val detached = source("EndpointProvider")
        detached.writeText("public class EndpointProvider {}\n")

        assertEquals(0, run(listOf("cleanup", base.path)))
        assertEquals(listOf(index, detached, edited), base.walk().filter { it.isFile }.sorted().toList())
        assertFalse(File(base, "src/main/java/com/example/api/validator").exists())
        assertTrue(index.readText().contains("- path: src/main/java/com/example/api/RestClient.java\n  md5: "))

        assertEquals(0, run(listOf("cleanup", "--total", base.path)))
        assertEquals(listOf(index, detached), base.walk().filter { it.isFile }.sorted().toList())
        assertEquals("files:\n- path: src/main/java/com/example/api/EndpointProvider.java\n  status: DETACHED\n", index.readText())
    }
}
