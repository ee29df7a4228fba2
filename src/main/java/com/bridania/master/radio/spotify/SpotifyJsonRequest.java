/*
 * Volley JSON request that sends the stored Spotify access token and decodes the response body
 * itself, unzipping it when the bytes are gzip data. SpotifyApiClient builds one per API call. The
 * token is read from preferences each time headers are requested, so a token saved later by
 * SpotifyUtils is used by the next request.
 */
package com.bridania.master.radio.spotify;

import com.bridania.master.preferences.PreferencesFactory;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class SpotifyJsonRequest extends JsonObjectRequest {

    public SpotifyJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is returned, so these two headers are the full set this request supplies.
        Map<String, String> headers = new HashMap<>();

        headers.put("Authorization", "Bearer " + PreferencesFactory.getFestUserPreferences().getSpotifyToken());
        // Asking for gzip lets the server compress the body; parseNetworkResponse reads it
        // through GZIPInputStream only when the body is actually gzip data.
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    @Override
    public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        StringBuilder body = new StringBuilder();
        try
        {
            if (response.data!=null && response.data.length>0)
            {
                InputStream gStream=new ByteArrayInputStream(response.data);
                // 0x1f 0x8b is the standard gzip header. Checking it lets an already-decompressed
                // body pass through as plain text.
                if (response.data.length>=2 && response.data[0]==(byte)0x1f && response.data[1]==(byte)0x8b)
                    gStream=new GZIPInputStream(gStream);
                InputStreamReader reader=new InputStreamReader(gStream);
                BufferedReader in=new BufferedReader(reader);

                String line;

                // readLine drops line breaks, which JSON does not need between tokens.
                while((line = in.readLine()) != null)
                    body.append(line);

                reader.close();
                in.close();
                gStream.close();
            }

        }
        catch (IOException e)
        {
            // Any read or gzip failure becomes a ParseError, delivered to the request's error
            // listener.
            return Response.error(new ParseError());
        }

        JSONObject jsonResponse = null;

        // An empty body, or one that is not valid JSON, still yields success with a null
        // JSONObject. SpotifyApiClient's listeners then throw on the null, catch it and still call
        // onFinished.
        if(body.length() > 0){
            try {
                jsonResponse = new JSONObject(body.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return Response.success(jsonResponse,HttpHeaderParser.parseCacheHeaders(response));
    }
}
