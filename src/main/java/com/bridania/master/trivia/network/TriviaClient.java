/*
 * Fetches the trivia questions for the active app over HTTP inside an AsyncTask, parses them into
 * Question objects and stores them in a shared static list. doInBackground does the request and
 * returns a success flag. onPostExecute, which AsyncTask runs on the main thread, then picks
 * onSuccess or onFailure from that flag and passes the static list either way.
 */
package com.bridania.master.trivia.network;

import android.os.AsyncTask;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class TriviaClient {
    /**
     * Replaced only after a fully successful fetch, so a failed fetch keeps the previous list;
     * null until the first success.
     */
    public static List<Question> questions;

    public interface RetrievalCallback {
        void onSuccess(boolean isCached, List<Question> questions);
        void onFailure(List<Question> questions);
    }

    public static final List<Question> getQuestions(){
        return questions;
    }

    public static final void retrieveTrivia(RetrievalCallback callback){
        final RetrievalCallback retrievalCallback = callback;
        AsyncTask<Void, Void, Boolean> retrieveHub = new AsyncTask<Void, Void, Boolean>() {
            public Boolean doInBackground(Void... params) {
                boolean isSuccessful = false;

                HttpClient client = new DefaultHttpClient(Utils.getHttpConnectionParams());
                try {
                    // The fest.trivia.url system property can override the base URL, and the
                    // active app id is appended as a path segment.
                    String requestUrl = System.getProperty("fest.trivia.url", "https://services.trivia-host.example/api/") + "Game.svc/questions/"
                            + PreferencesFactory.getGlobalPreferences().getActiveAppId();
                    if(PreferencesFactory.getActiveAppPreferences().isLocalizedPackage()) {
                        // Localized packages add the best matching language as a loc query
                        // parameter.
                        requestUrl += "?loc=" + LanguageUtils.getBestMatchLanguage();
                    }

                    HttpGet request = new HttpGet(requestUrl);
                    HttpResponse response;
                    response = client.execute(request);
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        String body = Utils.interpretServerResponse(response);
                        JSONObject jsonResponse = new JSONObject(body);

                        List<Question> questionList = new ArrayList<Question>();
                        JSONArray jsonQuestions = jsonResponse.getJSONArray("Questions");
                        for (int i = 0; i < jsonQuestions.length(); i++) {
                            Question question = Question.parseQuestion(jsonQuestions.getJSONObject(i));
                            // Questions that fail to parse are skipped instead of failing the
                            // whole fetch.
                            if(question != null){
                                questionList.add(question);
                            }
                        }

                        questions = questionList;
                        isSuccessful = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return isSuccessful;
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if(result){
                    // isCached is always passed as true on this path.
                    retrievalCallback.onSuccess(true, questions);
                } else {
                    // The failure callback still receives the last stored list, which may be null.
                    retrievalCallback.onFailure(questions);
                }
            }
        };

        Utils.executeSafely(retrieveHub);
    }
}
