package app.device.info;

/**
 * A singly linked list of items (idle handlers) waiting to be added together.
 */
public final class IdleHandlerNode<T> {
    public final T idleHandler;
    private IdleHandlerNode<T> next;

    private IdleHandlerNode(T item) {
        this.idleHandler = item;
    }

    public static <T> IdleHandlerNode<T> of(T item) {
        return new IdleHandlerNode<>(item);
    }

    public IdleHandlerNode<T> getNext() {
        return next;
    }

    /** Appends the item at the end of the list. */
    public void add(T item) {
        IdleHandlerNode<T> node = this;
        while (node.next != null) {
            node = node.next;
        }
        node.next = new IdleHandlerNode<>(item);
    }
}
