package pl.velmerel.codegen.java.base

/**
 * Builds a class by running the configured strategies in order in each phase.
 */
class ClassCmBuildDirector<M>(private val context: BuildContext<M>, private val strategies: List<IClassCmBuilder<M>>) :
    ClassBuilder<M>(context.model, context.typeOfCode, context.classCm, context.generator, false) {

    override fun makeDeclaration() = strategies.forEach { it.makeDeclaration(context) }

    override fun makeImplementation() = strategies.forEach { it.makeImplementation(context) }

    override fun makeDecoration() = strategies.forEach { it.makeDecoration(context) }
}
