/*
 * Class builder contract: three build phases over a shared context, plus a priority.
 */
package pl.velmerel.codegen.java.base

interface IClassCmBuilder<M> {

    var priority: Int

    fun makeDeclaration(context: BuildContext<M>)

    fun makeImplementation(context: BuildContext<M>)

    fun makeDecoration(context: BuildContext<M>)
}
