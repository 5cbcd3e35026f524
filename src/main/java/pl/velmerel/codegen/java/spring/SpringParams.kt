/*
 * Spring major version for generated code: 5 when javaVersion is below 17, otherwise 6, and it can
 * be overridden.
 */
package pl.velmerel.codegen.java.spring

import pl.velmerel.javaVersion

class SpringParams {
    var springVersion: Int = if (javaVersion < 17) 5 else 6
}
