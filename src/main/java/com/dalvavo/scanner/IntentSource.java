/*
 * Declares a package-private enum of four source constants, the last being NONE.
 */
package com.dalvavo.scanner;

enum IntentSource {
  NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
