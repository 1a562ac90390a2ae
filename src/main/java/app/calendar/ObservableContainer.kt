package app.calendar

/**
 * A value that changes in place. A [Publisher] holding it attaches itself, and the container
 * tells the owner of its changes through [Publisher.redispatch].
 */
interface ObservableContainer {
    fun attachOwner(owner: Publisher)
}
