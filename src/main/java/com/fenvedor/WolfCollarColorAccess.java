/*
 * Declares a getter and setter for a collar color as a packed ARGB int.
 */
package com.fenvedor;

public interface WolfCollarColorAccess {
    int fenveDor$getCollarArgb();

    void fenveDor$setCollarArgb(int argb);
}
