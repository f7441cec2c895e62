/*
 * Shows a full-screen slideshow of post images whose file names arrive in the launching intent's
 * "IMAGES" list, each joined to the fixed urlImage base. onCreate hides the title and action bar,
 * builds one slider view per name and adds it to the SliderLayout. When exactly one name arrives,
 * a plain ImageView is also filled through Glide. The page-change and click callbacks only log,
 * and both onStop and the back press stop the slider's auto cycle.
 */
package com.zalrira.zalrira.ComunidadZALRIRA.Model;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.zalrira.zalrira.R;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.SliderTypes.BaseSliderView;
import com.glide.slider.library.SliderTypes.DefaultSliderView;
import com.glide.slider.library.Tricks.ViewPagerEx;
import com.glide.slider.library.svg.GlideApp;

import java.util.ArrayList;

public class SlideImageComunidad extends AppCompatActivity implements
        BaseSliderView.OnSliderClickListener,ViewPagerEx.OnPageChangeListener{

    private SliderLayout mDemoSlider;
    String urlImage = "http://203.0.113.10/~appuser/images/posts/";
    ArrayList<String> arrayImages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The window feature request has to come before setContentView below, because Android
        // rejects feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_image);

        mDemoSlider = findViewById(R.id.slider);
        ImageView imageView = findViewById(R.id.iv_image_one);
        // Hidden by default; it becomes visible only in the single-image case below.
        imageView.setVisibility(View.GONE);

        // Each entry is a file name that is appended to urlImage, so "a.jpg" is loaded from
        // urlImage + "a.jpg".
        arrayImages = getIntent().getStringArrayListExtra("IMAGES");

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.fitCenter();

        // With one image the loop below still runs, so the same picture appears both in the
        // ImageView and as a single slide.
        if(arrayImages.size() == 1)
        {
            imageView.setVisibility(View.VISIBLE);
            GlideApp.with(this)
                    .load(urlImage+arrayImages.get(0))
                    .fitCenter()
                    .into(imageView);

        }

        for(int i =0;i<arrayImages.size();i++)
        {
            DefaultSliderView defaultSliderView = new DefaultSliderView(this);

            defaultSliderView.image(urlImage+arrayImages.get(i))
                    .setRequestOption(requestOptions)
                    .setBackgroundColor(Color.BLACK)
                    .setProgressBarVisible(true)
                    .setOnSliderClickListener(this);
            // Every slide gets a fresh bundle holding an empty "extra" entry; nothing in this
            // class reads it back.
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle().putString("extra","");
            mDemoSlider.addSlider(defaultSliderView);
        }

        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        mDemoSlider.setDuration(10000);
    }

    @Override
    protected void onStop() {
        // Stops the slider from advancing while the activity is no longer visible.
        mDemoSlider.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Clicks only log the slide's URL; no navigation happens.
        Log.d("SLIDE","clicket");
        Log.d("SLIDE",slider.getUrl());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.d("SLIDE","scrolled");
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("SLIDE","pageSelected");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        Log.d("SLIDE","onPageScroll");
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called; the cycle is stopped and finish() ends the activity
        // directly.
        mDemoSlider.stopAutoCycle();
        finish();
    }
}
