/*
 * Opens the birthday screen on the test server's data and checks that the list has three rows, the
 * texts of the first and third rows, and the layout's background colour.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.BirthDay;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;

import com.zalrira.zalrira.R;
import com.zalrira.zalrira.ScreenTestBase;

import org.junit.Test;

public class BirthDayTest extends ScreenTestBase {

    @Test
    public void listsBirthdaysOnTheServersColour() throws Exception {
        BirthDay screen = launch(BirthDay.class);
        RecyclerView list = loaded(screen, R.id.recycle_birthday);

        assertEquals(3, list.getAdapter().getItemCount());
        // The expected strings are each row's texts in view order, each one followed by a newline.
        assertEquals("  \\ Bruno Díaz\n03\n02\n", texts(row(list, 0)));
        assertEquals("  \\ Carla Ruiz\n25\n11\n", texts(row(list, 2)));
        ColorDrawable background = (ColorDrawable) screen.findViewById(R.id.layot_birthday).getBackground();
        assertEquals(Color.parseColor("#F3E5F5"), background.getColor());
    }
}
