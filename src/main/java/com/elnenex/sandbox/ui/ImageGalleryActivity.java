/*
 * Shows a swipeable full-screen gallery of images whose URI strings arrive in the img_urls extra,
 * opening at the index given in position. A ViewPager backed by ImagePagerAdapter builds one
 * ImageView per page and fills it with Glide. This activity, acting as the page listener, keeps
 * the toolbar title showing the current page over the total.
 */
package com.elnenex.sandbox.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.util.MiscHelper;

public class ImageGalleryActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private Toolbar mToolbar;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        // Tints the stock back arrow white with SRC_ATOP, which keeps the arrow's shape and
        // replaces its color.
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        mToolbar.setNavigationIcon(drawable);

        // A missing img_urls extra gives a null array, which the adapter treats as zero pages.
        String[] imgUrls = getIntent().getStringArrayExtra("img_urls");
        // Defaults to the first page. ViewPager clamps an index past the end to the last page.
        int position = getIntent().getIntExtra("position", 0);
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(this);
        mViewPager.setAdapter(new ImagePagerAdapter(imgUrls));
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Updated during scrolling rather than on selection, using the page at the left edge. For
        // example, position 2 of 5 pages shows "3 / 5".
        setTitle((position + 1) + " / " + mViewPager.getAdapter().getCount());
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Held exactly as passed in; the adapter never copies or changes the array.
         */
        private String[] imageUrls;

        public ImagePagerAdapter(String[] imgUrls) {
            imageUrls = imgUrls;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return imageUrls != null ? imageUrls.length : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView, which also serves as the page's key object. Once the
            // activity is destroyed, the Glide load is skipped and the page stays blank.
            ImageView imageView = new ImageView(ImageGalleryActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (!MiscHelper.isActivityDestroyed(ImageGalleryActivity.this)) {
                Glide.with(ImageGalleryActivity.this).load(Uri.parse(imageUrls[position])).into(imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check works because instantiateItem returns the view itself as the key,
            // and destroyItem removes that same view.
            return view == object;
        }
    }
}
