// Stand-in for the Glide slider library's generated com.glide.slider.library.svg.GlideApp (library not served):
// with(context).load(url).fitCenter().into(imageView), handed on to the real Glide.
package com.glide.slider.library.svg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

public final class GlideApp {

    private GlideApp() {
    }

    public static GlideRequests with(Context context) {
        return new GlideRequests(context);
    }

    public static final class GlideRequests {
        private final Context context;

        GlideRequests(Context context) {
            this.context = context;
        }

        public GlideRequest load(String url) {
            return new GlideRequest(Glide.with(context).load(url));
        }
    }

    public static final class GlideRequest {
        private RequestBuilder<Drawable> builder;

        GlideRequest(RequestBuilder<Drawable> builder) {
            this.builder = builder;
        }

        public GlideRequest fitCenter() {
            builder = builder.apply(RequestOptions.fitCenterTransform());
            return this;
        }

        /**
         * Returns nothing here, while Glide's into(ImageView) returns the ViewTarget it loads
         * into.
         */
        public void into(ImageView imageView) {
            builder.into(imageView);
        }
    }
}
