/*
 * Loads one catalog app's detail from X8DataModel by the id in the launching intent, then fills
 * the page when the answer comes back. onCreate reads the id and calls onClick(null), which shows
 * the loading state and sends the request with this activity as the listener. The empty view's
 * retry button calls the same onClick. onCloudAppList either shows the error message with that
 * retry button, or hides the empty view and binds the first app, down to the screenshot strip and
 * the state button. The state button's onDestroy is called along with the activity's.
 */
package com.elnenex.sandbox.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.glide.module.ApkIconModel;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.ui.view.AppStateButton;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.widget.SimpleEmptyView;

import java.util.List;

/**
 * The page of one catalog app (extra app_id; app_name titles it while it loads): icon, name, size,
 * tags, description, screenshots (a tap opens the gallery) and its state button.
 */
public class AppDetailActivity extends AppCompatActivity implements X8DataModel.AppListListener, View.OnClickListener {
    private SimpleEmptyView mEmptyView;
    private AppStateButton mStateButton;
    /**
     * Holds 0 when the intent carries no app_id, and the request is still sent with that value.
     */
    private int mAppId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("app_name"));
        mEmptyView = findViewById(R.id.empty);
        mStateButton = findViewById(R.id.btn);
        mAppId = getIntent().getIntExtra("app_id", 0);
        // Starts the first load through the same path as retry; onClick never reads its view, so
        // passing null works.
        onClick(null);
    }

    /** (Re)loads the app: the retry button's action too. */
    @Override
    public void onClick(View v) {
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.showLoading();
        X8DataModel.getInstance(this).requestAppDetail(MiscHelper.getDeviceId(this), mAppId, this);
    }

    @Override
    public void onCloudAppList(int code, int pageIndex, boolean lastPage, List<X8DataModel.AppDataModel> apps) {
        // The answer can arrive after the page is gone, and binding views is then skipped.
        if (MiscHelper.isActivityDestroyed(this)) {
            return;
        }
        // A non-zero code and an empty list both end in the message with a retry button wired to
        // onClick.
        if (code != 0 || MiscHelper.isEmpty(apps)) {
            mEmptyView.showMessage(R.string.empty_msg_discovery, true, R.string.empty_btn_discovery, this);
            return;
        }
        mEmptyView.setVisibility(View.GONE);
        // Only the first entry of the list is shown.
        final X8DataModel.AppDataModel app = apps.get(0);
        getSupportActionBar().setTitle(app.discovery.appName);
        ImageView icon = findViewById(R.id.icon);
        // An icon URL wins; without one, Glide loads the icon through ApkIconModel from shell_pkg.
        if (!TextUtils.isEmpty(app.app_icon)) {
            Glide.with(this).load(Uri.parse(app.app_icon)).into(icon);
        } else {
            Glide.with(this).load(new ApkIconModel(app.shell_pkg)).into(icon);
        }
        ((TextView) findViewById(R.id.name)).setText(app.discovery.appName);
        ((TextView) findViewById(R.id.desc)).setText(MiscHelper.formatSize(app.app_size) + " | " + app.discovery.cpName
                + " | " + TextUtils.join(" ", app.discovery.tags));
        ((TextView) findViewById(R.id.description)).setText(app.discovery.note);
        LinearLayout images = findViewById(R.id.imgs);
        // Cleared first, so binding again never stacks a second row of screenshots.
        images.removeAllViews();
        for (int i = 0; i < app.discovery.images.length; i++) {
            // Copied into a final local so each click handler opens the gallery at its own image;
            // for example, the third screenshot sends position 2.
            final int position = i;
            ImageView image = new ImageView(this);
            image.setAdjustViewBounds(true);
            Glide.with(this).load(Uri.parse(app.discovery.images[i])).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AppDetailActivity.this, ImageGalleryActivity.class);
                    intent.putExtra("img_urls", app.discovery.images);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
            // Each screenshot gets a box of 120 by 200 dp converted to pixels, and
            // adjustViewBounds lets the image keep its ratio inside it.
            images.addView(image, new LinearLayout.LayoutParams((int) MiscHelper.dpToPx(this, 120), (int) MiscHelper.dpToPx(this, 200)));
        }
        // The button is disabled when the catalog marks the app disabled, then given the app so it
        // can show its state.
        mStateButton.setEnabled(!app.discovery.disabled);
        mStateButton.setAppDataModel(app);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mStateButton.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
