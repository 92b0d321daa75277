/*
 * Binds the exchange-record layout: a root, an included network-error layout and eleven id-tagged
 * views, which include a refresh layout with header, footer and recycler view. The only binding
 * work is the included error layout, so invalidation, pending checks, lifecycle owner and
 * execution all delegate to it, while a long bit mask records what still needs rebinding.
 */
package com.elnenex.sandbox.business.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnenex.sandbox.business.BR;
import com.elnenex.sandbox.business.R;

public class ActivityExchangeRecordBindingImpl extends ActivityExchangeRecordBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are 13 slots: 0 holds the root, 1 holds the included error binding, and 2 to 12
        // hold the id-tagged views.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, 
            new String[] {"v_network_error_layout"},
            new int[] {1},
            new int[] {R.layout.v_network_error_layout});
        // Each id's slot must fall within the 13 given to mapBindings, and the view type there
        // must match its cast in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pb_loading, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.iv_back, 4);
        sViewsWithIds.put(R.id.iv_menu, 5);
        sViewsWithIds.put(R.id.smart_refresh_layout, 6);
        sViewsWithIds.put(R.id.refresh_header, 7);
        sViewsWithIds.put(R.id.recycler_view, 8);
        sViewsWithIds.put(R.id.refresh_footer, 9);
        sViewsWithIds.put(R.id.layout_empty, 10);
        sViewsWithIds.put(R.id.iv_empty_icon, 11);
        sViewsWithIds.put(R.id.tv_empty_tips, 12);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityExchangeRecordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityExchangeRecordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The leading 1 counts the observed local fields (only the error include). Arguments
        // follow the alphabetical order of the view ids: iv_back from slot 4 comes first and
        // tv_title from slot 3 comes last.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (com.elnenex.sandbox.business.databinding.VNetworkErrorLayoutBinding) bindings[1]
            , (android.widget.ProgressBar) bindings[2]
            , (com.elnenex.sandbox.business.widget.NestedScrollMonitorRecyclerView) bindings[8]
            , (com.elnenex.sandbox.business.view.VRefreshFooter) bindings[9]
            , (com.elnenex.sandbox.business.view.VRefreshHeader) bindings[7]
            , (com.scwang.smartrefresh.layout.SmartRefreshLayout) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[3]
            );
        // Without this, the included error layout would not be driven by this binding's rebinds.
        setContainedBinding(this.layoutError);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the invalidate-all bit and schedules the first pass; the field initializer's -1 is
        // overwritten to 0x2 here.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        layoutError.invalidateAll();
        // Invalidates the included layout first, so both bindings are pending when the rebind
        // runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The method returns true if either this mask or the included binding has work left.
        if (layoutError.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included layout gets the same owner, so any LiveData it observes follows this
        // screen's lifecycle.
        layoutError.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLayoutError((com.elnenex.sandbox.business.databinding.VNetworkErrorLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLayoutError(com.elnenex.sandbox.business.databinding.VNetworkErrorLayoutBinding LayoutError, int fieldId) {
        // Other field ids are ignored. BR._all sets bit 0x1, so a mask of 0x2 becomes 0x3, and the
        // next executeBindings clears both bits.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every variable id is reported as set without storing anything, since no binding here
        // reads a variable.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting before executeBindingsOn lets any change raised during the included pass
            // mark a fresh bit.
            mDirtyFlags = 0;
        }
        executeBindingsOn(layoutError);
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
    /* flag mapping
        flag 0 (0x1L): layout_error
        flag 1 (0x2L): null
    flag mapping end*/
}
