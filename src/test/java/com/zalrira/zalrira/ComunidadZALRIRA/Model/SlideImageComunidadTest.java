/*
 * Opens the picture slider from the feed's gallery button and checks how many pages it gets and
 * when the single-picture view is used.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Model;

import static com.zalrira.zalrira.ComunidadZALRIRA.ComunidadFragmentTest.feed;
import static com.zalrira.zalrira.ComunidadZALRIRA.ComunidadFragmentTest.list;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zalrira.zalrira.NavigationDrawer;
import com.zalrira.zalrira.R;
import com.zalrira.zalrira.ScreenTestBase;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

public class SlideImageComunidadTest extends ScreenTestBase {

    private static int pages(SlideImageComunidad slide) {
        // The slider's first child is the ViewPager, and its adapter count is the number of
        // pictures shown.
        ViewGroup slider = slide.findViewById(R.id.slider);
        return ((ViewPager) slider.getChildAt(0)).getAdapter().getCount();
    }

    @Test
    public void sliderShowsThePostsPictures() throws Exception {
        NavigationDrawer drawer = feed();
        // Row 2 is the feed post with pictures; its gallery button starts SlideImageComunidad.
        row(list(drawer), 2).findViewById(R.id.btn_image_slide).performClick();
        Intent intent = started(drawer);
        SlideImageComunidad slide = launch(SlideImageComunidad.class, intent);
        assertEquals(2, pages(slide));
        // With two pictures the pager alone shows them and iv_image_one stays GONE.
        assertEquals(View.GONE, slide.findViewById(R.id.iv_image_one).getVisibility());

        // one picture: shown on its own view as well
        intent.putExtra("IMAGES", new ArrayList<>(Collections.singletonList("mirador_1.png")));
        // The IMAGES extra now holds one entry, replacing the post's own list.
        slide = launch(SlideImageComunidad.class, intent);
        assertEquals(1, pages(slide));
        assertEquals(View.VISIBLE, slide.findViewById(R.id.iv_image_one).getVisibility());
    }
}
