/*
 * Single-method callback that receives a code string on change.
 */
package com.tordelio.editcodeview;

public interface CodeChangeListener {
    void onChanged(String code);
}
