/*
 * Defines the callbacks between the TPV list layers: the presenter implements Listener for the
 * interactor's results, and the fragment implements View.
 */
package app.masterpos.parking.ui.tpv;

import app.masterpos.parking.model.TPV;

import java.util.List;

public interface TPVContract {
    interface Listener{
        void hasError(String error);
        void listTpv(List<TPV> tpvs);
    }

    interface View{
        void hasError(String error);
        void listTpv(List<TPV> tpvs);
        void showLoader();
        void hideLoader();
    }
}
