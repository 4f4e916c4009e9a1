package app.masterpos.parking.ui.tpv;

import android.content.Context;

import app.masterpos.parking.model.TPV;

import java.util.List;

public class TPVPresenter implements TPVContract.Listener {

    private TPVContract.View view;
    private TPVInteractor interactor;

    public TPVPresenter(TPVContract.View view, Context context) {
        this.view = view;
        interactor = new TPVInteractor(this, context);
    }
    
    /**
     * The loader shown here is hidden by both hasError and listTpv, so it closes however the
     * request ends.
     */
    public void getTpvs(){
        view.showLoader();
        interactor.getTpvs();
    }

    @Override
    public void hasError(String error) {
        view.hideLoader();
        view.hasError(error);
    }

    @Override
    public void listTpv(List<TPV> tpvs) {
        view.hideLoader();
        view.listTpv(tpvs);
    }

    public void showProducts(TPV table){

    }

}
