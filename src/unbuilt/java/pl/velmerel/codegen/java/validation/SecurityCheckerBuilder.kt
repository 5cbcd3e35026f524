/*
 * Generates a security checker whose check method takes any number of privileges and returns a
 * VALIDATION_CHECKER of String. It delegates to the shared credentials checker and passes a
 * private getCredentials hook.
 */
package pl.velmerel.codegen.java.validation

import pl.velmerel.codegen.java.base.ClassCmBuilderTemplate
import pl.velmerel.codegen.java.libs.Java

class SecurityCheckerBuilder : ClassCmBuilderTemplate<String>() {

    override fun makeDeclaration() {
        val privilegesEnum = getClass(ValidationCommonTypeOfCode.SECURITY_PRIVILEGE_ENUM)
        methods.add("check") {
            resultType = getClass(ValidationCommonTypeOfCode.VALIDATION_CHECKER).withGeneric(Java.string())
            params.add("privileges", privilegesEnum.asArray()) {
                vararg = true
            }
            // Registers the imports the body text needs: Arrays for asList, and the common
            // checkers class so credentials can be called unqualified.
            implDependencies.add("java.util.Arrays")
                .add(getClass(ValidationCommonTypeOfCode.VALIDATION_COMMON_CHECKERS), "credentials")
            // The this::getCredentials reference must match the name of the method declared below.
            implBody = "return credentials(this::getCredentials, Arrays.asList(privileges));"
        }
        methods.add("getCredentials") {
            resultType = privilegesEnum.asCollection()
            private = true
            params.add("ctx", getClass(ValidationCommonTypeOfCode.VALIDATION_CONTEXT).withGeneric(Java.string()))
            implBody = "throw new UnsupportedOperationException();"
        }
    }
}
