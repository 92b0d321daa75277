/*
 * Fills a mission group row from its MissionGroupBean by writing the bean's title into one
 * TextView. The RecyclerView is mapped and handed to the parent class, but nothing here writes to
 * it. setBean sets dirty bit 0x1 and schedules a rebind, invalidateAll sets 0x2, and
 * executeBindings clears both under the lock and rewrites the title when either was set.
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
 * Binding for a mission group: its bean's title over the group's missions.
 */
public class ItemMissionGroupBindingImpl extends ItemMissionGroupBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Places the view with this id at index 2 of the mapped array, and the constructor passes
        // that entry up as recyclerView.
        sViewsWithIds.put(R.id.recycler_view, 2);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    // variables

    public ItemMissionGroupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Array size 3 covers the root at index 0, the tagged title view at index 1 and the list
        // at index 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ItemMissionGroupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 marks a full invalidation and also replaces the all-ones value from the
                // field initializer.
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
        // Any id other than BR.bean returns false; a bean of the wrong class throws
        // ClassCastException at the cast.
        if (BR.bean == variableId) {
            setBean((com.elnenex.sandbox.business.mission.bean.MissionGroupBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBean(@Nullable com.elnenex.sandbox.business.mission.bean.MissionGroupBean Bean) {
        this.mBean = Bean;
        synchronized(this) {
            // OR keeps any pending invalidation bit, so both requests are served by the next pass.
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
            // A bit set by setBean after this locked snapshot is kept for the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.elnenex.sandbox.business.mission.bean.MissionGroupBean bean = mBean;
        java.lang.String beanTitle = null;

        // Masking with 0x3 makes either a new bean or a full invalidation rewrite the title; with
        // a null bean the title view receives null.
        if ((dirtyFlags & 0x3L) != 0) {
                if (bean != null) {
                    beanTitle = bean.title;
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // api target 1
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, beanTitle);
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
