/*
 * A reactive Function that turns a JSON string into a model of the named type through the API
 * client. For unusable text it yields a failing Single instead.
 */
package app.model.loader;

import com.bridania.master.api.FestApiClient;

import io.reactivex.Single;
import io.reactivex.functions.Function;

public final class CreateModelFunction implements Function {
    public final FestApiClient api;
    public final String modelName;

    public CreateModelFunction(FestApiClient api, String modelName) {
        this.api = api;
        this.modelName = modelName;
    }

    @Override
    public final Object apply(Object value) {
        FestApiClient api = this.api;
        String modelName = this.modelName;
        String json = (String) value;
        // Null, empty or the literal text "null" each count as no data, so the chain takes its
        // error path instead of parsing.
        return json != null && !json.equals("null") && !json.isEmpty() ? api.createModelFromJson(modelName, json) : Single.error(new Exception());
    }
}
