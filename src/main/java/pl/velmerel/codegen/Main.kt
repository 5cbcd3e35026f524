@file:JvmName("Main")

package pl.velmerel.codegen

import java.io.File
import kotlin.system.exitProcess
import pl.velmerel.codegen.internal.CodegenConfig
import pl.velmerel.codegen.internal.MainGenerator
import pl.velmerel.codegen.java.spring.SpringCommonsGenerator
import pl.velmerel.log

private const val USAGE = "usage: generate [--force] <baseDir> <basePackage> | cleanup [--total] <baseDir>"

/**
 * Generates the Spring common classes into a project folder, or removes the generated files that its index lists.
 */
fun main(args: Array<String>) {
    exitProcess(run(args.toList()))
}

/**
 * Runs a command and gives the exit code: 0 when done, 1 when the run stopped, 2 for wrong arguments.
 */
internal fun run(args: List<String>): Int {
    val command = args.firstOrNull()
    val flag = if (command == "generate") "--force" else "--total"
    val flagSet = args.getOrNull(1) == flag
    val rest = args.drop(if (flagSet) 2 else 1)
    val config = when {
        command == "generate" && rest.size == 2 -> CodegenConfig(File(rest[0])).apply {
            forceMode = flagSet
            modules = listOf(makeCommonsGenerator(rest[1]))
            modules.forEach { it.setDependencies(modules) }
        }
        command == "cleanup" && rest.size == 1 -> CodegenConfig(File(rest[0]))
        else -> {
            System.err.println(USAGE)
            return 2
        }
    }
    return try {
        if (command == "generate") MainGenerator(config).runAll() else MainGenerator(config).cleanup(flagSet)
        0
    } catch (e: RuntimeException) {
        log.error(e.message)
        1
    }
}

/**
 * The commons module, with its classes in [basePackage] and every configured type of code generated.
 */
internal fun makeCommonsGenerator(basePackage: String): ModuleGenerator<*> {
    val builder = SpringCommonsGenerator()
    builder.codeBuilders.values.forEach {
        it.packageName.fixed = basePackage
        it.forceGeneration = true
    }
    return builder.make()
}
