/*
 * Stand-in for the Citizen SDK's sign-in answer (see com.bridania.citizen.Citizen): the tokens
 * that Citizen.saveTokenResponse keeps.
 */
package com.bridania.citizen.models;

public class TokenResponse {
    public String accessToken;
    public long expiration;
    public boolean anonymous;
    public String userId;

    public TokenResponse(String accessToken, long expiration, boolean anonymous, String userId) {
        this.accessToken = accessToken;
        this.expiration = expiration;
        this.anonymous = anonymous;
        this.userId = userId;
    }
}
