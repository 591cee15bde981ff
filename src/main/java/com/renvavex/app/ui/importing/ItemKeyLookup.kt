package com.renvavex.app.ui.importing

/** Indexed `key` provider for the review list. */
class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * The index must lie within items. Keys must be unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
