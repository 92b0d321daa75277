/*
 * Asks for the monthly hot list through BaseListFragment's requestData once the base class has set
 * up the view.
 */
package com.elnenex.sandbox.ui.list;

import android.os.Bundle;
import android.view.View;

import com.elnenex.sandbox.model.X8DataModel;

/**
 * The hot list of the monthly period.
 */
public class MonthlyListFragment extends BaseListFragment {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requestData(X8DataModel.HotType.MONTHLY);
    }
}
