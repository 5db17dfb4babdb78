/*
 * Single-method callback that receives a code string on completion.
 */
package com.tordelio.editcodeview;

public interface CodeCompleteListener {
    void onComplete(String code);
}
