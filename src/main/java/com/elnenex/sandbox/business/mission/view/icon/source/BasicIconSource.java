/*
 * Returns the basic set's three drawables in the order IconSource expects: today, available,
 * unavailable. It builds a new list on each call.
 */
package com.elnenex.sandbox.business.mission.view.icon.source;

import com.elnenex.sandbox.business.R;

import java.util.ArrayList;
import java.util.List;

public class BasicIconSource implements IconSource{

    @Override
    public List<Integer> getIcons() {
        ArrayList<Integer> array = new ArrayList<>();
        array.add(R.drawable.icon_mission_basic_today);
        array.add(R.drawable.icon_mission_basic_available);
        array.add(R.drawable.icon_mission_basic_un_available);
        return array;
    }
}
