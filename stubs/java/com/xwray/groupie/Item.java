// Stand-in for Groupie's com.xwray.groupie.Item (library not served): one row, its layout and its binding.
package com.xwray.groupie;

/**
 * Groupie's Item also offers createViewHolder, getId and more; this stub has only these two.
 */
public abstract class Item<VH extends ViewHolder> {

    public abstract void bind(VH viewHolder, int position);

    public abstract int getLayout();
}
