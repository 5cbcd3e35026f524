/*
 * Defines the keys under which JAXB code is generated: ENUM and DTO take XmlEnumType and
 * XmlObjectType models, and the two adapter keys take none.
 */
package pl.velmerel.codegen.java.jaxb

import pl.velmerel.codegen.TypeOfCode
import pl.velmerel.codegen.TypeOfCodeWithNoModel
import pl.velmerel.model.data.XmlEnumType
import pl.velmerel.model.data.XmlObjectType

object JaxbTypeOfCode {
    @JvmStatic
    val ENUM = TypeOfCode<XmlEnumType>("JAXB;ENUM")
    @JvmStatic
    val DTO = TypeOfCode<XmlObjectType>("JAXB;DTO")
    @JvmStatic
    val LOCAL_DATE_ADAPTER = TypeOfCodeWithNoModel("JAXB;LOCAL_DATE_ADAPTER")
    @JvmStatic
    val LOCAL_DATE_TIME_ADAPTER = TypeOfCodeWithNoModel("JAXB;LOCAL_DATE_TIME_ADAPTER")
}
