/*
 * Adds a long minimum and maximum that SingleLineNumericView applies as an inclusive range. Both
 * default to 0 when the keys are absent, and a maximum of 0 turns the range check off.
 */
package com.bridania.master.form.models.items;

import com.google.gson.annotations.SerializedName;

public class SingleLineNumeric extends EditLineText {

    @SerializedName("Minimum")
    public long minimum;
    @SerializedName("Maximum")
    public long maximum;

    public long getMaximum() {
        return maximum;
    }

    public long getMinimum() {
        return minimum;
    }

    public void setMaximum(long maximum) {
        this.maximum = maximum;
    }

    public void setMinimum(long minimum) {
        this.minimum = minimum;
    }


}
