package disposable

/**
 * Something to let go of.
 */
fun interface Disposable {
    fun release()
}

/**
 * Releases the disposables in [items] together, each once; a bag made with a parent is released
 * with the parent too.
 */
class DisposableBag(parent: DisposableBag?) : Disposable {
    val items = mutableListOf<Disposable>()

    init {
        parent?.items?.add(this)
    }

    override fun release() {
        val released = items.toList()
        items.clear()
        released.forEach { it.release() }
    }
}
