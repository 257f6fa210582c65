/*
 * Runnable that, when run, binds the held ItemViewHolder with a new HolderTaskB inner instance
 * created from the given ListHost.
 */
package app.layout;

final class ViewCreateTaskB implements Runnable {
    private ItemViewHolder viewHolder;
    private ListHost listHost;

    ViewCreateTaskB(ListHost listHost, ItemViewHolder itemViewHolder) {
        this.listHost = listHost;
        this.viewHolder = itemViewHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.viewHolder.bind(this.listHost.new HolderTaskB(this.viewHolder));
    }
}
