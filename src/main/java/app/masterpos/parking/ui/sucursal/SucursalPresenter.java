/*
 * Connects a ContractSucursal.View to a SucursalInteractor it creates. Each request first shows
 * the loader, and each result hides it before passing the result on to the view.
 */
package app.masterpos.parking.ui.sucursal;

import android.content.Context;

import app.masterpos.parking.model.Sucursal;

public class SucursalPresenter implements ContractSucursal.Listener {

    private ContractSucursal.View view;
    private SucursalInteractor sucursalInteractor;

    public SucursalPresenter(ContractSucursal.View view, Context context) {
        // The interactor gets this presenter as its listener, so every reply comes back through
        // the methods below.
        sucursalInteractor = new SucursalInteractor(this, context);
        this.view = view;
    }

    public void saveSucursal(Sucursal sucursal) {
        view.showLoader();
        sucursalInteractor.saveSucursal(sucursal);
    }

    public void getSucursal(int id) {
        view.showLoader();
        sucursalInteractor.getSucursal(id);
    }

    @Override
    public void hasError(String error) {
        view.hideLoader();
        view.hasError(error);
    }

    @Override
    public void successFull(String success) {
        view.hideLoader();
        view.successFull(success);
    }

    @Override
    public void sucursalInfo(Sucursal sucursal) {
        view.hideLoader();
        view.sucursalInfo(sucursal);
    }

    @Override
    public void limitPlan(String message) {
        // The loader stays shown here; the interactor's hasError call that follows hides it.
        view.limitPlan(message);
    }
}
