package pl.velmerel.codegen.java.spring.rs

import pl.velmerel.codegen.java.base.ClassCmBuilderTemplate

class SerializationUtilsBuilder : ClassCmBuilderTemplate<Any?>()
