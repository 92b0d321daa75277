/*
 * Binds the exchange-detail layout. The root, an included network-error layout and sixteen
 * id-tagged views are resolved into one slot array and passed to the superclass. Nothing else is
 * bound, so a rebind only clears the dirty mask and runs the included error binding. Pending-work
 * checks and lifecycle owners are forwarded to that binding too.
 */
package com.elnenex.sandbox.business.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnenex.sandbox.business.BR;
import com.elnenex.sandbox.business.R;

public class ActivityExchangeDetailBindingImpl extends ActivityExchangeDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are 18 slots: index 0 is the root ConstraintLayout, 1 is the included error
        // layout, and 2 to 17 are the views mapped below.
        sIncludes = new ViewDataBinding.IncludedLayouts(18);
        // The root (index 0) includes v_network_error_layout, and that layout's binding is stored
        // in slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"v_network_error_layout"},
            new int[] {1},
            new int[] {R.layout.v_network_error_layout});
        // Maps each view id to its slot. Slot numbers must stay below the 18 passed to mapBindings
        // and must match the casts in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pb_loading, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.iv_back, 4);
        sViewsWithIds.put(R.id.layout_empty, 5);
        sViewsWithIds.put(R.id.guide_line_start, 6);
        sViewsWithIds.put(R.id.guide_line_end, 7);
        sViewsWithIds.put(R.id.iv_empty_icon, 8);
        sViewsWithIds.put(R.id.tv_empty_tips, 9);
        sViewsWithIds.put(R.id.layout_content, 10);
        sViewsWithIds.put(R.id.nested_scroll_view, 11);
        sViewsWithIds.put(R.id.view_pager, 12);
        sViewsWithIds.put(R.id.tv_coin_num, 13);
        sViewsWithIds.put(R.id.tv_award_name, 14);
        sViewsWithIds.put(R.id.view_line, 15);
        sViewsWithIds.put(R.id.tv_description, 16);
        sViewsWithIds.put(R.id.tv_exchange_award, 17);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityExchangeDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ActivityExchangeDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of locally observed fields, here the included layout with local id
        // 0. Views are passed in alphabetical order of their ids, not in slot order; for example,
        // guide_line_end from slot 7 comes first.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.elnenex.sandbox.business.databinding.VNetworkErrorLayoutBinding) bindings[1]
            , (androidx.core.widget.NestedScrollView) bindings[11]
            , (android.widget.ProgressBar) bindings[2]
            , (com.elnenex.sandbox.business.view.VMediumTextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[15]
            , (com.elnenex.sandbox.business.exchange.view.BenefitDetailGalleryView) bindings[12]
            );
        // Marks the included error binding as contained in this one, so it is run through
        // executeBindingsOn below.
        setContainedBinding(this.layoutError);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag that mapBindings used to locate the root, then tags the root with this
        // binding.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all bit. The field starts at -1 (all bits set), and the
                // constructor's call here narrows it to 0x2.
                mDirtyFlags = 0x2L;
        }
        layoutError.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included layout also counts as pending here.
        if (layoutError.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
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
        // Only a whole-object change (BR._all) marks it dirty. With the mask at 0 it becomes 0x1,
        // and returning true requests a rebind.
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
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The mask is cleared under the lock before the included binding runs, so changes that
            // arrive during that run set new bits for the next pass.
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
