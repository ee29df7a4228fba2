/*
 * Keeps a single Android Context in a static, process-wide field.
 */
package app.citizen;

import android.content.Context;

public class CitizenContextHolder {
    public static Context context;
}
