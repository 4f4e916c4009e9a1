/*
 * View is implemented by the screen and Listener by the presenter. The presenter forwards each
 * Listener result to View, which adds showLoader and hideLoader.
 */
package app.masterpos.parking.ui.sucursal;

import app.masterpos.parking.model.Sucursal;

public interface ContractSucursal {
    interface View {
        void showLoader();
        void hideLoader();
        void hasError(String error);
        void successFull(String success);
        void sucursalInfo(Sucursal sucursal);
        public void limitPlan(String message);
    }

    interface Listener {
        void hasError(String error);
        void successFull(String success);
        void sucursalInfo(Sucursal sucursal);
        void limitPlan(String message);
    }


}
