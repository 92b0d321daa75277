/*
 * Abstract binding for the sign-in view layout: it holds final references to the selection frame,
 * icon, container and the title and bottom text views. A subclass supplies them all through the
 * constructor, and it declares no data variable.
 */
package com.elnenex.sandbox.business.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ViewMissionSignInBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.FrameLayout flySignInSelected;

    @NonNull
    public final android.widget.ImageView ivSignInIcon;

    @NonNull
    public final android.widget.LinearLayout llySignIn;

    @NonNull
    public final android.widget.TextView tvSignInBottom;

    @NonNull
    public final android.widget.TextView tvSignInTitle;

    /**
     * Views must arrive in this order; tvSignInBottom and tvSignInTitle share a type, so swapping
     * them would compile yet bind each field to the other view.
     */
    protected ViewMissionSignInBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.FrameLayout flySignInSelected, android.widget.ImageView ivSignInIcon, android.widget.LinearLayout llySignIn, android.widget.TextView tvSignInBottom, android.widget.TextView tvSignInTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flySignInSelected = flySignInSelected;
        this.ivSignInIcon = ivSignInIcon;
        this.llySignIn = llySignIn;
        this.tvSignInBottom = tvSignInBottom;
        this.tvSignInTitle = tvSignInTitle;
    }
}
