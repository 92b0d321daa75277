/*
 * Fills a daily mission row from its MissionDailyBean: title, description and award go to three
 * private TextViews, and the button text goes to itemTvDiaryBtn from the parent class. setBean
 * stores the bean, sets dirty bit 0x1 and schedules a rebind, while invalidateAll sets bit 0x2.
 * executeBindings snapshots and clears the bits under the lock and, if either bit is set, writes
 * all four strings. onFieldChange tracks nothing, so edits to the bean's fields show only after
 * another setBean or invalidateAll.
 */
package com.elnenex.sandbox.business.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnenex.sandbox.business.BR;
import com.elnenex.sandbox.business.R;

/**
 * Binding for one mission row: its bean's title, description, reward and button text.
 */
public class ItemMissionDailyBindingImpl extends ItemMissionDailyBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Puts the view with this id at index 4 of the mapped array, which is why the constructor
        // passes bindings[4] up as itemTvDiaryBtn; indices 0 to 3 hold the views the layout tagged
        // for binding.
        sViewsWithIds.put(R.id.item_tv_diary_btn, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;
    // variables

    public ItemMissionDailyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemMissionDailyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        // Records this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // Runs after every view field is assigned, because the rebind it schedules writes to those
        // views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 means full invalidation. After construction mDirtyFlags is 0x2, and 0x2
                // & 0x3 is nonzero, so the first pass writes all four views.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.bean is accepted; a value of another class fails the cast with
        // ClassCastException, and any other id returns false.
        if (BR.bean == variableId) {
            setBean((com.elnenex.sandbox.business.mission.bean.MissionDailyBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBean(@Nullable com.elnenex.sandbox.business.mission.bean.MissionDailyBean Bean) {
        this.mBean = Bean;
        synchronized(this) {
            // OR keeps a pending 0x2: invalidateAll followed by setBean gives 0x3, still handled
            // in one pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.bean);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and zeroing in one locked step means a setBean that arrives during the
            // pass sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.elnenex.sandbox.business.mission.bean.MissionDailyBean bean = mBean;
        java.lang.String beanTitle = null;
        java.lang.String beanDesc = null;
        java.lang.String beanAwardNum = null;
        java.lang.String beanButtonText = null;

        // With a null bean all four strings stay null and are still written, so the row's texts
        // are replaced with null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (bean != null) {
                    beanTitle = bean.title;
                    beanDesc = bean.desc;
                    // String concatenation adds a leading plus, so an award_num of 50 is shown as
                    // +50.
                    beanAwardNum = "+" + bean.award_num;
                    // Guards a missing button object, in which case the button view gets null
                    // text.
                    beanButtonText = bean.button == null ? null : bean.button.text;
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, beanTitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, beanDesc);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, beanAwardNum);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.itemTvDiaryBtn, beanButtonText);
        }
    }
    // Local Variables
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bean
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
