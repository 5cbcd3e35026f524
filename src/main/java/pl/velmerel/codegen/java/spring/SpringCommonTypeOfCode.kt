/*
 * Holds the two type-of-code keys, which take no model, for the Spring common components.
 */
package pl.velmerel.codegen.java.spring

import pl.velmerel.codegen.TypeOfCodeWithNoModel

object SpringCommonTypeOfCode {

    @JvmStatic
    val ENDPOINT_PROVIDER = TypeOfCodeWithNoModel("ENDPOINT_PROVIDER")
    @JvmStatic
    val URLENCODED_OBJECT_MAPPER = TypeOfCodeWithNoModel("URLENCODED_OBJECT_MAPPER")
}
