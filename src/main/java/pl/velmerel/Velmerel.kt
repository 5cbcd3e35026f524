package pl.velmerel

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The logger of the code generator.
 */
val log: Logger = LoggerFactory.getLogger("pl.velmerel.codegen")

/**
 * The default version of the Java language that generated code targets.
 */
const val javaVersion: Int = 17
