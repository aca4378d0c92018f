/*
 * Callback that hands a single text result to onResult.
 */
package com.belrevex.magic.view.personalTraining;

public interface TextCallback {

   void onResult(String text);

}
