/*
 * Success consumer that stores a loaded model under the source id and then passes it to the
 * callback. A null model goes straight to the callback as null and nothing is saved. For the
 * "stage" and "mappin" types it also saves the nested address, when present, before the callback
 * runs.
 */
package app.model.loader;

import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.FestModel;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;

import io.reactivex.functions.Consumer;

public final class SaveModelConsumer implements Consumer {
    public final FestApiClient api;
    public final FestApiClient.FestApiCallback callback;
    public final int sourceId;
    public final String type;

    public SaveModelConsumer(FestApiClient api, FestApiClient.FestApiCallback callback, int sourceId, String type) {
        this.api = api;
        this.callback = callback;
        this.sourceId = sourceId;
        this.type = type;
    }

    @Override
    public final void accept(Object value) {
        FestApiClient api = this.api;
        FestApiClient.FestApiCallback callback = this.callback;
        int sourceId = this.sourceId;
        String type = this.type;
        FestModel model = (FestModel) value;
        if (model == null) {
            callback.onComplete((FestModel) null);
        } else {
            api.saveModel(model, sourceId);
            // The type must not be null. The casts assume "stage" always arrives with a Stage and
            // "mappin" with a POI; a mismatch throws ClassCastException. Any other type saves only
            // the model itself.
            if (type.equals("stage")) {
                StageAddress stageAddress = ((Stage) model).getStageAddress();
                if (stageAddress != null) {
                    api.saveModel(stageAddress, sourceId);
                }
            } else if (type.equals("mappin")) {
                MapPinAddress mapPinAddress = ((POI) model).getMapPinAddress();
                if (mapPinAddress != null) {
                    api.saveModel(mapPinAddress, sourceId);
                }
            }

            // The callback is reached only after every save call in this method.
            callback.onComplete(model);
        }
    }
}
