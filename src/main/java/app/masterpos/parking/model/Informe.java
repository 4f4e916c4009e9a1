/*
 * Reads one row of the receipts report from a JSON object. Each value is copied once, in the
 * constructor, through CustomRequest.getValue. After that the values are only read through
 * getters, so a row never changes after it is built.
 */
package app.masterpos.parking.model;

import app.masterpos.parking.helper.api.CustomRequest;

import org.json.JSONObject;

/**
 * One row of the receipts report.
 */
public class Informe {
    private String numero;
    private String placa;
    /**
     * Both hour fields stay as the text the API sent; nothing here parses them as times.
     */
    private String horaIngreso;
    private String horaSalida;
    /**
     * The amount is kept as text as received, not as a number.
     */
    private String valor;
    private String tipoVehiculo;

    public Informe(JSONObject object) {
        this.numero = CustomRequest.getValue(object, "numero");
        this.placa = CustomRequest.getValue(object, "placa");
        this.horaIngreso = CustomRequest.getValue(object, "hora_ingreso");
        this.horaSalida = CustomRequest.getValue(object, "hora_salida");
        this.valor = CustomRequest.getValue(object, "valor");
        this.tipoVehiculo = CustomRequest.getValue(object, "tipo_vehiculo");
    }

    public String getNumero() {
        return numero;
    }

    public String getPlaca() {
        return placa;
    }

    public String getHoraIngreso() {
        return horaIngreso;
    }

    public String getHoraSalida() {
        return horaSalida;
    }

    public String getValor() {
        return valor;
    }

    public String getTipoVehiculo() {
        return tipoVehiculo;
    }
}
