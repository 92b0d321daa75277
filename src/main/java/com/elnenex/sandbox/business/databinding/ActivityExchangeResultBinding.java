/*
 * Holds fixed references to the views of a screen that shows the result of an exchange. These are
 * a header with background and foreground images, a result icon and text, and a product block with
 * a rounded NiceImageView and name, price, coin and rule texts. It also holds a secret code block
 * and order number and time rows, each with its copy text, an address block with user name and
 * phone, and divider views, a ProgressBar and an error area. Nothing in the class writes to these
 * views. The protected constructor takes all 36 references in one fixed order and copies each into
 * its final field.
 */
package com.elnenex.sandbox.business.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityExchangeResultBinding extends ViewDataBinding {
    /**
     * A ConstraintLayout Barrier draws nothing; it is a reference line that other views are
     * constrained to, and its position follows the views it refers to.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Barrier barrier;

    @NonNull
    public final android.widget.ImageView ivBack;

    @NonNull
    public final android.widget.ImageView ivExchangeResult;

    @NonNull
    public final android.widget.ImageView ivHeaderBg;

    @NonNull
    public final android.widget.ImageView ivHeaderFg;

    @NonNull
    public final android.widget.ImageView ivMenu;

    /**
     * This is the only image held as a NiceImageView from its third-party library; the other
     * images are plain ImageView, so its API differs from theirs.
     */
    @NonNull
    public final com.shehuan.niv.NiceImageView ivSkuImage;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layoutAddress;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layoutContent;

    /**
     * The included error layout comes with its own binding, so its views are reached through this
     * object and not as fields of this class.
     */
    @NonNull
    public final com.elnenex.sandbox.business.databinding.VNetworkErrorLayoutBinding layoutError;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layoutSecretCode;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout layoutSku;

    @NonNull
    public final android.widget.ProgressBar pbLoading;

    @NonNull
    public final android.widget.TextView tvAddress;

    @NonNull
    public final android.widget.TextView tvCopyOrderNum;

    @NonNull
    public final android.widget.TextView tvCopySecret;

    /**
     * Five texts use VMediumTextView and the rest plain TextView; changing a view's type in the
     * layout needs a matching change to the field and the constructor parameter.
     */
    @NonNull
    public final com.elnenex.sandbox.business.view.VMediumTextView tvExchangeResult;

    @NonNull
    public final com.elnenex.sandbox.business.view.VMediumTextView tvOrderDetail;

    @NonNull
    public final android.widget.TextView tvOrderNum;

    @NonNull
    public final android.widget.TextView tvOrderNumTitle;

    @NonNull
    public final android.widget.TextView tvOrderTime;

    @NonNull
    public final android.widget.TextView tvOrderTimeTitle;

    @NonNull
    public final android.widget.TextView tvSecret;

    @NonNull
    public final android.widget.TextView tvSecretLabel;

    @NonNull
    public final android.widget.TextView tvSkuCoin;

    @NonNull
    public final com.elnenex.sandbox.business.view.VMediumTextView tvSkuName;

    @NonNull
    public final android.widget.TextView tvSkuPrice;

    @NonNull
    public final android.widget.TextView tvSkuRule;

    @NonNull
    public final android.widget.TextView tvSkuRuleTitle;

    @NonNull
    public final com.elnenex.sandbox.business.view.VMediumTextView tvUserName;

    @NonNull
    public final com.elnenex.sandbox.business.view.VMediumTextView tvUserPhone;

    /**
     * vLine, viewAddressLine, viewLine and viewLine2 are typed as plain View, so only View methods
     * such as visibility are available on them without a cast.
     */
    @NonNull
    public final android.view.View vLine;

    @NonNull
    public final android.view.View viewAddressLine;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout viewExchangeResult;

    @NonNull
    public final android.view.View viewLine;

    @NonNull
    public final android.view.View viewLine2;

    /**
     * The parameter order must match the order in which a subclass passes the views. Neighbouring
     * parameters of the same type, such as tvOrderNum and tvOrderNumTitle, would swap silently if
     * the order changed on only one side.
     */
    protected ActivityExchangeResultBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.constraintlayout.widget.Barrier barrier, android.widget.ImageView ivBack, android.widget.ImageView ivExchangeResult, android.widget.ImageView ivHeaderBg, android.widget.ImageView ivHeaderFg, android.widget.ImageView ivMenu, com.shehuan.niv.NiceImageView ivSkuImage, androidx.constraintlayout.widget.ConstraintLayout layoutAddress, androidx.constraintlayout.widget.ConstraintLayout layoutContent, com.elnenex.sandbox.business.databinding.VNetworkErrorLayoutBinding layoutError, androidx.constraintlayout.widget.ConstraintLayout layoutSecretCode, androidx.constraintlayout.widget.ConstraintLayout layoutSku, android.widget.ProgressBar pbLoading, android.widget.TextView tvAddress, android.widget.TextView tvCopyOrderNum, android.widget.TextView tvCopySecret, com.elnenex.sandbox.business.view.VMediumTextView tvExchangeResult, com.elnenex.sandbox.business.view.VMediumTextView tvOrderDetail, android.widget.TextView tvOrderNum, android.widget.TextView tvOrderNumTitle, android.widget.TextView tvOrderTime, android.widget.TextView tvOrderTimeTitle, android.widget.TextView tvSecret, android.widget.TextView tvSecretLabel, android.widget.TextView tvSkuCoin, com.elnenex.sandbox.business.view.VMediumTextView tvSkuName, android.widget.TextView tvSkuPrice, android.widget.TextView tvSkuRule, android.widget.TextView tvSkuRuleTitle, com.elnenex.sandbox.business.view.VMediumTextView tvUserName, com.elnenex.sandbox.business.view.VMediumTextView tvUserPhone, android.view.View vLine, android.view.View viewAddressLine, androidx.constraintlayout.widget.ConstraintLayout viewExchangeResult, android.view.View viewLine, android.view.View viewLine2) {
        // Java requires the base ViewDataBinding to be built first, from the root view and its
        // count of observed local fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.barrier = barrier;
        this.ivBack = ivBack;
        this.ivExchangeResult = ivExchangeResult;
        this.ivHeaderBg = ivHeaderBg;
        this.ivHeaderFg = ivHeaderFg;
        this.ivMenu = ivMenu;
        this.ivSkuImage = ivSkuImage;
        this.layoutAddress = layoutAddress;
        this.layoutContent = layoutContent;
        this.layoutError = layoutError;
        this.layoutSecretCode = layoutSecretCode;
        this.layoutSku = layoutSku;
        this.pbLoading = pbLoading;
        this.tvAddress = tvAddress;
        this.tvCopyOrderNum = tvCopyOrderNum;
        this.tvCopySecret = tvCopySecret;
        this.tvExchangeResult = tvExchangeResult;
        this.tvOrderDetail = tvOrderDetail;
        this.tvOrderNum = tvOrderNum;
        this.tvOrderNumTitle = tvOrderNumTitle;
        this.tvOrderTime = tvOrderTime;
        this.tvOrderTimeTitle = tvOrderTimeTitle;
        this.tvSecret = tvSecret;
        this.tvSecretLabel = tvSecretLabel;
        this.tvSkuCoin = tvSkuCoin;
        this.tvSkuName = tvSkuName;
        this.tvSkuPrice = tvSkuPrice;
        this.tvSkuRule = tvSkuRule;
        this.tvSkuRuleTitle = tvSkuRuleTitle;
        this.tvUserName = tvUserName;
        this.tvUserPhone = tvUserPhone;
        this.vLine = vLine;
        this.viewAddressLine = viewAddressLine;
        this.viewExchangeResult = viewExchangeResult;
        this.viewLine = viewLine;
        this.viewLine2 = viewLine2;
    }
}
