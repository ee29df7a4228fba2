/*
 * Turns the parking download response into the save step. A successful response has its body saved
 * through the view model as a string, while a failed one becomes an error Completable that ends
 * the chain.
 */
package app.map.parking;

import com.bridania.master.map.parking.ParkingMapFragment;

import io.reactivex.Completable;
import io.reactivex.functions.Function;

import retrofit2.Response;

public final class ParkingDataSaver implements Function {
    public final ParkingMapFragment fragment;

    public ParkingDataSaver(ParkingMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object apply(Object t) {
        ParkingMapFragment fragment = this.fragment;
        Response data = (Response) t;
        return data.isSuccessful() ? fragment.getMapViewModel().saveParkingData((String) data.body()) : Completable.error(new Throwable("Failed to update Parking data."));
    }
}
