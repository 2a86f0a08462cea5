/*
 * Shows one image under a title. The image comes from an intent URL, a drawable resource id or a
 * built-in placeholder, in that order of preference, and tapping back closes the screen.
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.util.StatusBarUtil;
import com.norvavel.sxyx.util.StringUtil;
import com.norvavel.sxyx.util.glide.ImageLoaderImpl;

public class ImageActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_image;
    private String title;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Passes a drawable id in the image extra; init treats 0 as no image.
     */
    public static void start(Context context, String title, @DrawableRes int res) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("image", res);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        StatusBarUtil.setColor(this, 0);
        iv_image = findViewById(R.id.iv_image);
        TextView tv_title = findViewById(R.id.tv_title);

        findViewById(R.id.iv_back).setOnClickListener(this);
        // A missing or empty title falls back to the 开发中 text.
        title = StringUtil.isEmpty(getIntent().getStringExtra("title")) ? "开发中" : getIntent().getStringExtra("title");
        tv_title.setText(title);
        final String url = getIntent().getStringExtra("url");
        final int res = getIntent().getIntExtra("image", 0);
        // Loading is posted to the view so it runs after layout, when getWidth gives the measured
        // width rather than 0. Every branch passes 0 as the height argument.
        if (url != null && url.length() != 0) {
            iv_image.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoaderImpl.getInstance().displayNoCrop(url, iv_image, iv_image.getWidth(),0);
                }
            });
        } else if (res != 0) {
            iv_image.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoaderImpl.getInstance().displayNoCrop(res, iv_image, iv_image.getWidth(),0);
                }
            });
            // Only the resource branch lets a tap on the image close the screen.
            iv_image.setOnClickListener(this);
        }else {
            iv_image.post(new Runnable() {
                @Override
                public void run() {
                    ImageLoaderImpl.getInstance().displayNoCrop(R.mipmap.iv_develop, iv_image, iv_image.getWidth(),0);
                }
            });
        }

    }


    @Override
    protected int getLayout() {
        return R.layout.activity_image;
    }

    /**
     * Serves both the back icon and, in the resource case, the image, by calling onBackPressed.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
