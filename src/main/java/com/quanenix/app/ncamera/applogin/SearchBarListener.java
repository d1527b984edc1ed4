/*
 * Callbacks from an NLoginSearchBar for key events, text changes and item selection.
 */
package com.quanenix.app.ncamera.applogin;

import android.view.KeyEvent;

public interface SearchBarListener {
  boolean onKey(NLoginSearchBar searchbar, KeyEvent keyevent);

  void onTextChanged(NLoginSearchBar nloginsearchbar, String s);

  void onItemSelected(NLoginSearchBar nloginsearchbar, int i);

}
