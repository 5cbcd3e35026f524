package pl.velmerel.model.data

/**
 * A type of data that a schema describes.
 */
interface DataType

/**
 * A schema of data, with its type.
 */
interface DataSchema {
    val dataType: DataType
}

/**
 * An object type of an XML schema.
 */
interface XmlObjectType : DataType

/**
 * An enum type of an XML schema.
 */
interface XmlEnumType : DataType
