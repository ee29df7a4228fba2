package com.bridania.master.api;

import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;

/**
 * The content items the festival API serves one at a time (Fest.svc/{model}), by the model name a
 * deep link or push carries, with the model type they are stored as and the JSON constructor that
 * reads them.
 */
public enum FestApiModel {

    /**
     * getModel compares these names ignoring case and returns the first match in declaration
     * order, so no two may be equal ignoring case.
     */
    ARTIST("artist", Model.ModelType.ARTIST),
    EVENT("event", Model.ModelType.EVENT),
    NEWS("news", Model.ModelType.NEWS),
    STAGE("stage", Model.ModelType.STAGE),
    /**
     * The API names map pins "mappin"; they are stored as POI.
     */
    MAP_PIN("mappin", Model.ModelType.POI);

    public final String modelName;
    public final Model.ModelType modelType;

    FestApiModel(String modelName, Model.ModelType modelType) {
        this.modelName = modelName;
        this.modelType = modelType;
    }

    /**
     * The model for a name, ignoring case; null for a name the API does not serve.
     */
    public static FestApiModel getModel(String modelName) {
        // A null name gives null instead of throwing.
        if (modelName != null) {
            for (FestApiModel model : values()) {
                if (model.modelName.equalsIgnoreCase(modelName)) {
                    return model;
                }
            }
        }
        return null;
    }

    public Model.ModelType getModelType() {
        return modelType;
    }

    public FestModel deserialize(String json) {
        switch (this) {
            case ARTIST:
                return new Artist(json);
            case EVENT:
                return new Event(json);
            case NEWS:
                return new News(json);
            case STAGE:
                return new Stage(json);
            // Every constant without its own case, now only MAP_PIN, is read as a POI, so a new
            // constant needs a case here.
            default:
                return new POI(json);
        }
    }
}
