// Stand-in for Groupie's com.xwray.groupie.OnItemLongClickListener (library not served).
package com.xwray.groupie;

import android.view.View;

public interface OnItemLongClickListener {

    boolean onItemLongClick(Item item, View view);
}
