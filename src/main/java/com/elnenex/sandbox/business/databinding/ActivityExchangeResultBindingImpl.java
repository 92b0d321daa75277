/*
 * Binds the exchange-result layout: a root, an included network-error layout and thirty-five
 * id-tagged views covering the result header, address, SKU, secret-code and order-detail sections.
 * Views are gathered into one slot array by mapBindings and passed to the superclass. The only
 * executed binding is the included error layout, and a dirty mask tracks whether it must run
 * again. Invalidation, pending checks and lifecycle owners are forwarded to that include.
 */
package com.elnenex.sandbox.business.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.elnenex.sandbox.business.BR;
import com.elnenex.sandbox.business.R;

public class ActivityExchangeResultBindingImpl extends ActivityExchangeResultBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are 37 slots: 0 is the root ConstraintLayout, 1 is the included error layout, and
        // 2 through 36 are the views registered below.
        sIncludes = new ViewDataBinding.IncludedLayouts(37);
        // The root at index 0 includes v_network_error_layout, and its binding goes to slot 1.
        sIncludes.setIncludes(0, 
            new String[] {"v_network_error_layout"},
            new int[] {1},
            new int[] {R.layout.v_network_error_layout});
        // Ids map to slots 2 through 36. Changing a slot here requires the matching cast in the
        // private constructor to change too, or the cast fails at construction.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pb_loading, 2);
        sViewsWithIds.put(R.id.layout_content, 3);
        sViewsWithIds.put(R.id.iv_header_bg, 4);
        sViewsWithIds.put(R.id.iv_header_fg, 5);
        sViewsWithIds.put(R.id.view_exchange_result, 6);
        sViewsWithIds.put(R.id.iv_exchange_result, 7);
        sViewsWithIds.put(R.id.tv_exchange_result, 8);
        sViewsWithIds.put(R.id.layout_address, 9);
        sViewsWithIds.put(R.id.tv_user_name, 10);
        sViewsWithIds.put(R.id.tv_user_phone, 11);
        sViewsWithIds.put(R.id.tv_address, 12);
        sViewsWithIds.put(R.id.view_address_line, 13);
        sViewsWithIds.put(R.id.layout_sku, 14);
        sViewsWithIds.put(R.id.iv_sku_image, 15);
        sViewsWithIds.put(R.id.tv_sku_name, 16);
        sViewsWithIds.put(R.id.tv_sku_price, 17);
        sViewsWithIds.put(R.id.tv_sku_coin, 18);
        sViewsWithIds.put(R.id.layout_secret_code, 19);
        sViewsWithIds.put(R.id.v_line, 20);
        sViewsWithIds.put(R.id.tv_secret_label, 21);
        sViewsWithIds.put(R.id.tv_secret, 22);
        sViewsWithIds.put(R.id.tv_copy_secret, 23);
        sViewsWithIds.put(R.id.view_line, 24);
        sViewsWithIds.put(R.id.tv_order_detail, 25);
        sViewsWithIds.put(R.id.barrier, 26);
        sViewsWithIds.put(R.id.tv_order_time_title, 27);
        sViewsWithIds.put(R.id.tv_order_num_title, 28);
        sViewsWithIds.put(R.id.tv_sku_rule_title, 29);
        sViewsWithIds.put(R.id.tv_order_time, 30);
        sViewsWithIds.put(R.id.tv_order_num, 31);
        sViewsWithIds.put(R.id.tv_copy_order_num, 32);
        sViewsWithIds.put(R.id.tv_sku_rule, 33);
        sViewsWithIds.put(R.id.view_line_2, 34);
        sViewsWithIds.put(R.id.iv_back, 35);
        sViewsWithIds.put(R.id.iv_menu, 36);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityExchangeResultBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 37, sIncludes, sViewsWithIds));
    }
    private ActivityExchangeResultBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 counts observed local fields, only the error include. Arguments follow the
        // alphabetical order of the view ids, not slot order: barrier from slot 26 comes first,
        // iv_back and iv_menu sit in slots 35 and 36 yet are passed second and sixth, and
        // view_line_2 from slot 34 comes last. view_exchange_result is cast to ConstraintLayout,
        // so the view with that id must be one.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Barrier) bindings[26]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[36]
            , (com.shehuan.niv.NiceImageView) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (com.elnenex.sandbox.business.databinding.VNetworkErrorLayoutBinding) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (android.widget.ProgressBar) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[23]
            , (com.elnenex.sandbox.business.view.VMediumTextView) bindings[8]
            , (com.elnenex.sandbox.business.view.VMediumTextView) bindings[25]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[18]
            , (com.elnenex.sandbox.business.view.VMediumTextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[29]
            , (com.elnenex.sandbox.business.view.VMediumTextView) bindings[10]
            , (com.elnenex.sandbox.business.view.VMediumTextView) bindings[11]
            , (android.view.View) bindings[20]
            , (android.view.View) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (android.view.View) bindings[24]
            , (android.view.View) bindings[34]
            );
        // Registers the error include as contained here, so executeBindings can drive it with
        // executeBindingsOn.
        setContainedBinding(this.layoutError);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // The root's lookup tag is cleared once it is found, and the root is then tagged with this
        // binding object.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts the first pass so the included error layout binds once before any change arrives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The mask goes from the initial -1 to 0x2, the bit that flag mapping reserves for
                // a full invalidation.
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
        // Reports pending work when only the included layout is dirty, even if this mask is 0.
        if (layoutError.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the owner down lets the included layout observe LiveData against the same
        // lifecycle.
        layoutError.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only local id 0, the error include, is handled; any other id returns false and
                // triggers no rebind.
                return onChangeLayoutError((com.elnenex.sandbox.business.databinding.VNetworkErrorLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeLayoutError(com.elnenex.sandbox.business.databinding.VNetworkErrorLayoutBinding LayoutError, int fieldId) {
        // A whole-object change ORs in 0x1, so a clean mask of 0 becomes 0x1. Per-field ids return
        // false and leave the mask untouched.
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
        // Returns true for any id without storing a value, since this binding reads no variables.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Cleared under the lock before the include runs, so a change during that run leaves a
            // new bit for the next pass.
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
