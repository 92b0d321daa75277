/*
 * Keeps a typed binding in a RecyclerView holder, with the binding's root as the item view, so
 * adapters reach the views through the binding.
 */
package com.elnenex.sandbox.business.base;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleBindingViewHolder<T extends ViewDataBinding> extends RecyclerView.ViewHolder {
    private final T binding;

    public SimpleBindingViewHolder(T binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public T getBinding() {
        return binding;
    }
}
