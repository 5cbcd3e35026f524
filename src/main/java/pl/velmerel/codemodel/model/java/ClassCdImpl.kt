/*
 * Stores a ClassCd's kind, generic arguments and supertype; naming and the rest come from
 * ClassDefBase.
 */
package pl.velmerel.codemodel.model.java

class ClassCdImpl(
    name : ClassName,
    override val kind : ClassKind = ClassKind.CLASS,
    genericClass: ClassCd? = null,
    override val genericParams: List<ClassCd>? = null,
    override val superClass: ClassCd? = null,
) : ClassDefBase(name, genericClass), ClassCd
