/*
 * Steps through the guide list from TutorialModel.getGuides(false), keeping the shown position in
 * mIndex so the link button opens the current guide. Each guide is marked as seen through
 * setTutorialShowed as soon as it is shown.
 */
package com.elnenex.sandbox.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.TutorialModel;
import com.elnenex.sandbox.util.UriRouter;

import java.util.List;

/**
 * Shows one of TutorialModel's guides at a time, new ones first: its title, image, description and
 * link (opened through UriRouter); "next" steps to the following guide.
 */
public class TutorialActivity extends AppCompatActivity {
    private List<TutorialModel.GuideItem> mGuides;
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        setTitle(R.string.tutorial_title);
        mGuides = TutorialModel.getInstance().getGuides(false);
        findViewById(R.id.next).setOnClickListener(v -> show(mIndex + 1));
        findViewById(R.id.link).setOnClickListener(v ->
                UriRouter.openUri(this, mGuides.get(mIndex).link, UriRouter.buildSourcePath(v)));
        show(0);
    }

    private void show(int index) {
        // The modulo wraps past the end; for example, with three guides, pressing next on index 2
        // shows index 0.
        mIndex = index % mGuides.size();
        TutorialModel.GuideItem guide = mGuides.get(mIndex);
        ((TextView) findViewById(R.id.title)).setText(guide.title);
        ((TextView) findViewById(R.id.desc)).setText(guide.description);
        ((TextView) findViewById(R.id.link)).setText(guide.link);
        ((ImageView) findViewById(R.id.image)).setImageURI(Uri.parse(guide.imageUri));
        TutorialModel.setTutorialShowed(this, guide.featureId);
    }
}
