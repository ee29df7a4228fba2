/*
 * Builds the query string that points the live chat page at a thread, a message or a room.
 */
package com.bridania.master.livechat;

import androidx.lifecycle.ViewModel;

public class LiveChatViewModel extends ViewModel {

    public String createUrlArgs(String roomId, String messageId, String threadId) {

        String formattedArgs;

        // Checks thread, then message, then room, and the first non-empty id decides the route.
        if (threadId != null && !threadId.isEmpty()) {
            //private messages
            formattedArgs = "?route=PrivateMessage&params={\"thread_id\":\"" + threadId + "\"}";
        } else if (messageId != null && !messageId.isEmpty()) {
            // The room id is added as given, even if it is null or empty.
            formattedArgs = "?route=Comments&params={\"message_id\":\"" + messageId + "\",\"room\":\"" + roomId + "\"}";
        } else if (roomId != null && !roomId.isEmpty()) {
            // For example, room "r1" alone gives ?params={"room":"r1"}.
            formattedArgs = "?params={\"room\":\"" + roomId + "\"}";
        } else
        {
            // No arguments to add
            formattedArgs = null;
        }
        return formattedArgs;
    }
}
