package com.renvavex.app.ui.importing

/** Indexed `contentType` provider for the review list, mirroring [ItemKeyLookup]. */
class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The index must lie within items, the same rule as ItemKeyLookup.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
