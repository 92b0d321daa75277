/*
 * Robolectric test of the image gallery screen. It launches the gallery with three copies of one
 * drawable URI and a start position, then checks that the pager opens on that position and that
 * the action bar title counts pages from one.
 */
package com.elnenex.sandbox.ui;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.elnenex.sandbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {

    @Test
    public void opensAtItsPositionAndTitlesEachPageOfTheTotal() {
        String shot = "android.resource://com.prirerix/drawable/catalog_shot";
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, new Intent()
                .putExtra("img_urls", new String[]{shot, shot, shot}).putExtra("position", 1)).setup().visible().get();
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2, false);
        // Item 2 of 3 gives "3 / 3": the index plus one, over the number of URLs.
        assertEquals("3 / 3", gallery.getSupportActionBar().getTitle().toString());
    }
}
