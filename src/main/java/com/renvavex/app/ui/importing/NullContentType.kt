package com.renvavex.app.ui.importing

/** The review list's default `contentType` provider: every item maps to `null`. */
object NullContentType : (Any?) -> Any? {
    /**
     * A shared null contentType lets every row reuse one another's composition.
     */
    override fun invoke(item: Any?): Any? = null
}
