// Stand-in for the Glide slider library's com.glide.slider.library.SliderTypes.BaseSliderView (library not
// served): one slide's settings, and the page View the slider shows.
package com.glide.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.request.RequestOptions;

public abstract class BaseSliderView {

    protected Context mContext;
    protected String mUrl;
    protected RequestOptions mRequestOptions = new RequestOptions();
    protected int mBackgroundColor;
    protected boolean mProgressBarVisible;
    protected OnSliderClickListener mOnSliderClickListener;
    private Bundle mBundle;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView setRequestOption(RequestOptions requestOptions) {
        mRequestOptions = requestOptions;
        return this;
    }

    public BaseSliderView setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    public BaseSliderView setProgressBarVisible(boolean visible) {
        mProgressBarVisible = visible;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public String getUrl() {
        return mUrl;
    }

    /** The page the slider shows for this slide. */
    public abstract View getView();

    public interface OnSliderClickListener {

        void onSliderClick(BaseSliderView slider);
    }
}
