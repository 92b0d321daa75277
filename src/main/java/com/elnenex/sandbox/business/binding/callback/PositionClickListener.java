/*
 * Turns a click on any view into a callback that also receives a position fixed when the listener
 * is built, so one callback can serve several views told apart by position.
 */
package com.elnenex.sandbox.business.binding.callback;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {

  final Callback callback;
  final int position;

  public PositionClickListener(Callback callback, int position) {
    this.callback = callback;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    callback._internalCallbackOnClick(position, view);
  }

  public interface Callback {
    void _internalCallbackOnClick(int position, View view);
  }
}
