// Stand-in for Groupie's com.xwray.groupie.ViewHolder (library not served): a plain row holder.
package com.xwray.groupie;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Groupie's ViewHolder also binds an item and its click listeners; here GroupAdapter sets the
 * listeners itself.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
