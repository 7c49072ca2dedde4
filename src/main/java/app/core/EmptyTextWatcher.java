/*
 * Keeps a ClearableEditText's clear button in step with its contents: after every text change the
 * button is hidden when the field is empty and shown otherwise.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class EmptyTextWatcher implements TextWatcher {
  private ClearableEditText target;
  EmptyTextWatcher(ClearableEditText clearableEditText) {
    this.target = clearableEditText;
  }
  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count, int after) { }
  @Override
  public final void onTextChanged(CharSequence s, int start, int before, int count) {
    ClearableEditText clearableEditText = this.target;
    // Example: deleting the last character leaves an empty string, so the button hides; typing one
    // character shows it again.
    if(clearableEditText.getText().toString().equals("")) {
      clearableEditText.hideClearButton();
    } else {
      clearableEditText.showClearButton();
    }
  }
  @Override
  public final void afterTextChanged(Editable s) { }
}
