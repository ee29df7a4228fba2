// Stand-in for the unserved Android Image Cropper library (com.theartofdev.edmodo.cropper):
// only the guideline modes that the app passes to CropImage's builder.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /**
     * When the crop window shows its guidelines.
     */
    public enum Guidelines {
        OFF,
        ON_TOUCH,
        ON
    }
}
