/*
 * Enumerates four corner positions: top and bottom, each left and right.
 */
package com.lorlemex.gxexapp.ui.UserCenter.idcardcamera;

public enum CropPosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
