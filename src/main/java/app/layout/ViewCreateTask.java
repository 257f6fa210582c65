/*
 * Runnable that, when run, binds the held ItemViewHolder with a new HolderTask inner instance
 * created from the given ListHost.
 */
package app.layout;

final class ViewCreateTask implements Runnable {
    private ItemViewHolder viewHolder;
    private ListHost listHost;

    ViewCreateTask(ListHost listHost, ItemViewHolder itemViewHolder) {
        this.listHost = listHost;
        this.viewHolder = itemViewHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.viewHolder.bind(this.listHost.new HolderTask(this.viewHolder));
    }
}
