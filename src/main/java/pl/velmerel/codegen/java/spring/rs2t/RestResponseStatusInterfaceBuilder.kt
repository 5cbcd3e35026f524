/*
 * Generates, for one HTTP status code, a Java interface that extends RestResponse<R> and has a
 * status test, an optional typed body getter and an optional setter. The model is the status as an
 * Int, and 0 stands for any status the response does not declare. The generated methods call
 * getStatus, isStatus, getBody, getDeclaredStatuses and set, which the generated RestResponse
 * interface declares.
 */
package pl.velmerel.codegen.java.spring.rs2t

import pl.velmerel.codemodel.model.java.ClassKind
import pl.velmerel.codegen.java.base.ClassCmBuilderTemplate
import pl.velmerel.codegen.java.libs.Java

class RestResponseStatusInterfaceBuilder(private val withContent: Boolean) : ClassCmBuilderTemplate<Int>() {

    // status 0 stands for the default (undeclared) response
    private fun isDefaultResponse(): Boolean = model == 0

    /**
     * Feeds the method names: 404 gives is404, get404 and set404, while 0 gives isOther, getOther
     * and setOther.
     */
    private val modelName: String
        get() = if (isDefaultResponse()) "Other" else model.toString()

    override fun makeImplementation() {
        kind = ClassKind.INTERFACE
        addGenericParams(Java.genericParamR())
        superClass = getClass(SpringRs2tCommonTypeOfCode.REST_RESPONSE_INTERFACE).withGeneric(Java.genericParamR())
        methods.add("is${modelName}") {
            resultType = Java.primitiveBoolean()
            // With declared statuses 200 and 404, a response holding 418 makes isOther true and
            // is404 false.
            implBody = if (isDefaultResponse()) {
                "return !getDeclaredStatuses().contains(getStatus());"
            } else {
                "return isStatus($model);"
            }
        }
        if (withContent) {
            addContentGetter()
        }
        // The setter is generated only when staticFactoryMethodForRestResponse is false for
        // this builder.
        if (!staticFactoryMethodForRestResponse) {
            // RestResponse declares set(status, body) only under this same condition, and the
            // generated setter delegates to it.
            addContentSetter()
        }
    }

    private fun addContentGetter() {
        addGenericParams(Java.genericParamT())
        methods.add("get${modelName}") {
            resultType = Java.genericParamT()
            // Silences the warning from the unchecked (T) cast of getBody() below.
            annotations.add(Java.suppressWarnings())
            val illegalResponseMessage = if (isDefaultResponse()) {
                "String.format(\"Response other than %s is not set\", getDeclaredStatuses())"
            } else {
                "\"Response $model is not set\""
            }
            implBody = """
                |if (is${modelName}()) {
                |    return (T) getBody();
                |}
                |throw new IllegalStateException($illegalResponseMessage);
                """.trimMargin()
        }
    }

    private fun addContentSetter() {
        addAnnotation(Java.parametersAreNonnullByDefault())
        methods.add("set${modelName}") {
            resultType = Java.genericParamR()
            if (isDefaultResponse()) {
                params.add("status", Java.boxedInteger())
            }
            if (withContent) {
                params.add("body", Java.genericParamT())
            }
            // Model 201 with content yields "return set(201, body);", and model 0 without content
            // yields "return set(status, null);".
            implBody = "return set(" +
                    (if (isDefaultResponse()) "status" else modelName) + ", " +
                    (if (withContent) "body" else "null") + ");"
            // Declared statuses are refused here so that they go through their own dedicated
            // setter.
            if (isDefaultResponse()) {
                implBody = """
                    |if (getDeclaredStatuses().contains(status)) {
                    |    throw new IllegalArgumentException(String.format("Status %s is declared. Use dedicated setter for it.", status));
                    |}
                    |$implBody
                    """.trimMargin()
            }
        }
    }
}
