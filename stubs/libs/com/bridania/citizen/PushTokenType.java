/*
 * Stand-in for the Citizen SDK's push token kinds (see Citizen).
 */
package com.bridania.citizen;

public enum PushTokenType {
    GCM
}
