/*
 * Mutable holder for a parked vehicle's plate, entry time and vehicle type, filled one field at a
 * time through setters. Nothing here converts or checks the values.
 */
package app.masterpos.parking.model;

/**
 * Plain holder for a parked vehicle.
 */
public class OcupacionModel {
    private String placa;
    private String horaIngreso;
    private String tipoVehiculo;

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getHoraIngreso() {
        return horaIngreso;
    }

    public void setHoraIngreso(String horaIngreso) {
        this.horaIngreso = horaIngreso;
    }

    public String getTipoVehiculo() {
        return tipoVehiculo;
    }

    public void setTipoVehiculo(String tipoVehiculo) {
        this.tipoVehiculo = tipoVehiculo;
    }
}
