/*
 * Maps a day's numeric state to one of three icon states. Each state picks a fixed index in an
 * IconSource's list and says whether the day is drawn as selected.
 */
package com.elnenex.sandbox.business.mission.view.icon;

import com.elnenex.sandbox.business.mission.view.icon.source.IconSource;

public abstract class IconState {

    protected IconSource source;

    public IconState(IconSource source) {
        this.source = source;
    }

    /**
     * 0 gives today, 1 gives available, and any other number, negative ones included, gives
     * unavailable.
     */
    public static IconState create(int state, IconSource icons) {
        if(state == 0){
            return new TodayIconState(icons);
        }else if(state == 1){
            return new AvailableIconState(icons);
        }else{
            return new UnavailableIconState(icons);
        }
    }

    public abstract int getIconRes();

    public abstract boolean isSelected();

    public static class TodayIconState extends IconState {

        public TodayIconState(IconSource source) {
            super(source);
        }

        @Override
        public int getIconRes() {
            // Indexes 0, 1 and 2 belong to today, available and unavailable, so every IconSource
            // must return at least three icons in that order.
            return source.getIcons().get(0);
        }

        @Override
        public boolean isSelected() {
            // Only the today state is selected, which gives the day the highlighted look in
            // CustomMissionSignInView.
            return true;
        }
    }

    public static class AvailableIconState extends IconState {

        public AvailableIconState(IconSource source) {
            super(source);
        }

        @Override
        public int getIconRes() {
            return source.getIcons().get(1);
        }

        @Override
        public boolean isSelected() {
            return false;
        }
    }

    public static class UnavailableIconState extends IconState {

        public UnavailableIconState(IconSource source) {
            super(source);
        }

        @Override
        public int getIconRes() {
            return source.getIcons().get(2);
        }

        @Override
        public boolean isSelected() {
            return false;
        }
    }
}
