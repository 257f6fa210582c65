/*
 * Abstract holder that pairs a payload, which starts null, with the segment adapter's ItemHolder.
 * FooterHolder, HeaderHolder and ContentHolder add no members and only mark which kind of row a
 * holder serves. Concrete subclasses supply bind, which receives an animation listener, and
 * cancel.
 */
package app.layout;

import androidx.recyclerview.widget.RecyclerView;

abstract class ItemViewHolder {
    Object payload;
    RecyclerBaseAdapter.ItemHolder viewHolder;

    public static abstract class FooterHolder extends ItemViewHolder {
        public FooterHolder(RecyclerView.ViewHolder viewHolder) {
            super(viewHolder);
        }
    }

    public static abstract class HeaderHolder extends ItemViewHolder {
        public HeaderHolder(RecyclerView.ViewHolder viewHolder) {
            super(viewHolder);
        }
    }

    public static abstract class ContentHolder extends ItemViewHolder {
        public ContentHolder(RecyclerView.ViewHolder viewHolder) {
            super(viewHolder);
        }
    }

    abstract void bind(ListHost.AnimationListener listener);

    abstract void cancel();

    /**
     * The cast needs a RecyclerBaseAdapter.ItemHolder (the segment adapter's holder); any other ViewHolder throws ClassCastException.
     */
    public ItemViewHolder(RecyclerView.ViewHolder viewHolder) {
        this.payload = null;
        this.viewHolder = (RecyclerBaseAdapter.ItemHolder) viewHolder;
    }
}
