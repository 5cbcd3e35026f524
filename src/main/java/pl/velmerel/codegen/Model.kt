package pl.velmerel.codegen

/**
 * A model that a generator module builds its code from.
 */
interface Model {

    val name: String

    companion object {
        /**
         * A model with a name and no content, for modules that build from nothing but their configuration.
         */
        @JvmStatic
        fun empty(name: String): Model = object : Model {
            override val name = name
            override fun toString() = name
        }
    }
}
