/*
 * Maps integer blend mode ids, as stored in overlay rows, to the supported blend modes; any id not
 * listed here is unsupported.
 */
package com.bridania.master.camera.filters;

public enum BlendMode {

    Divide(-999),
    Normal(1),
    Multiply(2),
    Screen(3),
    Overlay(4),
    Darken(5),
    Lighten(6),
    ColorDodge(7),
    Hue(13),
    Color(15);

    /**
     * Id matched by getBlendMode; the values are not contiguous, so ordinal() cannot stand in for
     * it.
     */
    public int value;

    BlendMode(int value) {
        this.value = value;
    }

    /**
     * Compares the id with each constant in turn; an unknown id such as 8 falls through and yields
     * null, which callers treat as unsupported.
     */
    public static BlendMode getBlendMode(int blendModeId) {

        if (blendModeId == Divide.value) {
            return Divide;

        } else if (blendModeId == Normal.value) {
            return Normal;

        } else if (blendModeId == Multiply.value) {
            return Multiply;

        } else if (blendModeId == Screen.value) {
            return Screen;

        } else if (blendModeId == Overlay.value) {
            return Overlay;

        } else if (blendModeId == Darken.value) {
            return Darken;

        } else if (blendModeId == BlendMode.Lighten.value) {
            return Lighten;

        } else if (blendModeId == ColorDodge.value) {
            return ColorDodge;

        } else if (blendModeId == Hue.value) {
            return Hue;

        } else if (blendModeId == Color.value) {
            return Color;
        }

        return null;
    }
}
