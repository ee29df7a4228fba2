package com.bridania.master.push.citizen.models;

/**
 * One live chat push setting (read with Gson): its id, the label shown beside its switch, and
 * whether the user has it on.
 */
public class CitizenPushNotification {

    private String id;
    private String label;
    private boolean enabled;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
