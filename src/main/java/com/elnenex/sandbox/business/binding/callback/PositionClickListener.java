package com.elnenex.sandbox.business.binding.callback;

import android.view.View;

/**
 * The position is fixed when the listener is built. A rebound row needs a new listener to report
 * its new position.
 */
public final class PositionClickListener implements View.OnClickListener {

  final Callback2 callback;
  final int position;

  public PositionClickListener(Callback2 callback, int position) {
    this.callback = callback;
    this.position = position;
  }

  @Override
  public void onClick(View view) {
    callback._internalCallbackOnClick(position, view);
  }

  public interface Callback2 {
    void _internalCallbackOnClick(int position, View view);
  }
}
