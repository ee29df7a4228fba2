/*
 * Holds the reply to a schedule sync as Gson maps it: the JSON key ResponseMessage fills
 * responseMessage and UserEvents fills the list of event ids. The getter and setter named for the
 * response read and write responseMessage.
 */
package com.bridania.master.lineup.schedule.sync.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SyncResponse {

    @SerializedName("ResponseMessage")
    @Expose
    public String responseMessage;
    /**
     * A reply without a UserEvents key leaves this list null.
     */
    @SerializedName("UserEvents")
    @Expose
    public List<Long> userEvents;

    /**
     *
     * @return
     * The response
     */
    public String getResponse() {
        return responseMessage;
    }

    /**
     *
     * @param response
     * The Response
     */
    public void setResponse(String response) {
        this.responseMessage = response;
    }

    /**
     *
     * @return
     * The UserEvents
     */
    public List<Long> getUserEvents() {
        return userEvents;
    }

    /**
     *
     * @param userEvents
     * The UserEvents
     */
    public void setUserEvents(List<Long> userEvents) {
        this.userEvents = userEvents;
    }
}
