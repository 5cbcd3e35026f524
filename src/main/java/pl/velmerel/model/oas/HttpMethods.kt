package pl.velmerel.model.oas

/**
 * The HTTP methods whose requests carry a body.
 */
val HTTP_METHODS_WITH_BODY: Set<OperationType> = setOf(OperationType.POST, OperationType.PUT, OperationType.PATCH, OperationType.UPDATE)
