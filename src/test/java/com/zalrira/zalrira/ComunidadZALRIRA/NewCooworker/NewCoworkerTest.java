/*
 * Loads the new staff list and checks it is sorted newest first, with row 0 the latest start date
 * and row 2 the earliest.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.NewCooworker;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.zalrira.zalrira.R;
import com.zalrira.zalrira.ScreenTestBase;

import org.junit.Test;

public class NewCoworkerTest extends ScreenTestBase {

    @Test
    public void listsNewStaffNewestFirst() throws Exception {
        NewCoworker screen = launch(NewCoworker.class);
        RecyclerView list = loaded(screen, R.id.recycle_coworkers);

        assertEquals(3, list.getAdapter().getItemCount());
        // Each row reads the prefix and name, the date as year month day, then the position.
        assertEquals("  / Carla Ruiz\n2023 01 16\nDesarrolladora\n", texts(row(list, 0)));
        assertEquals("  / Ana López\n2015 03 02\nDirectora General\n", texts(row(list, 2)));
    }
}
