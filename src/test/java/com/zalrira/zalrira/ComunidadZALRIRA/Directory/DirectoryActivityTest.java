/*
 * Checks the directory screen: it lists all three users and its search field narrows the list on
 * every change, matching any field regardless of case.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.zalrira.zalrira.R;
import com.zalrira.zalrira.ScreenTestBase;

import org.junit.Test;

public class DirectoryActivityTest extends ScreenTestBase {

    @Test
    public void listsEveryoneAndSearchesAnyField() throws Exception {
        DirectoryActivity screen = launch(DirectoryActivity.class);
        RecyclerView list = loaded(screen, R.id.recycle_directory);
        EditText search = screen.findViewById(R.id.edittext_search);

        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 0)).startsWith("Ana López\n" + ANA + "\n"));
        // Only CARLA's row contains "303", so one row is left.
        search.setText("303");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 0)).contains(CARLA));
        // The upper-case letters still match, so the search ignores case; the single row found
        // holds Gerente de Ventas.
        search.setText("bruno.DIAZ@");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 0)).contains("Gerente de Ventas"));
        // Empty text brings back every row.
        search.setText("");
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
