/*
 * Declares two callbacks: showStreamNameEquals with an int, and bindsService.
 */
package com.renlavia.mrp.interfaces;

public interface BindHelper {
    void showStreamNameEquals(int what);

    void bindsService();
}
