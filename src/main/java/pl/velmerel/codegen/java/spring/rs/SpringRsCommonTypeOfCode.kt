/*
 * Names the five code kinds that are generated without an input model.
 * SpringRsCommonCodesConfiguration gives each one a fixed class name.
 */
package pl.velmerel.codegen.java.spring.rs

import pl.velmerel.codegen.TypeOfCodeWithNoModel

object SpringRsCommonTypeOfCode {
    @JvmStatic
    val SERIALIZATION_UTILS = TypeOfCodeWithNoModel("SERIALIZATION_UTILS")
    @JvmStatic
    val HTTP_PARAM_ENUM_CONVERTER = TypeOfCodeWithNoModel("HTTP_PARAM_ENUM_CONVERTER")
    @JvmStatic
    val REST_CLIENT = TypeOfCodeWithNoModel("REST_CLIENT")
    @JvmStatic
    val REST_CLIENT_EXCEPTION = TypeOfCodeWithNoModel("REST_CLIENT_EXCEPTION")
    @JvmStatic
    val WEB_CLIENT_EXCEPTION = TypeOfCodeWithNoModel("WEB_CLIENT_EXCEPTION")
}
