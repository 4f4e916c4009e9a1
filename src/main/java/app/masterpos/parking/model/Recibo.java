/*
 * Reads one receipt from a JSON object through CustomRequest.getValue. The id and the amount are
 * kept as text like the other fields, and the object is read-only once built.
 */
package app.masterpos.parking.model;

import app.masterpos.parking.helper.api.CustomRequest;

import org.json.JSONObject;

/**
 * One receipt of the signed-in user.
 */
public class Recibo {
    private String id;
    private String numero;
    private String placa;
    private String valor;

    public Recibo(JSONObject object) {
        this.id = CustomRequest.getValue(object, "id");
        this.numero = CustomRequest.getValue(object, "numero");
        this.placa = CustomRequest.getValue(object, "placa");
        this.valor = CustomRequest.getValue(object, "valor");
    }

    public String getId() {
        return id;
    }

    public String getNumero() {
        return numero;
    }

    public String getPlaca() {
        return placa;
    }

    public String getValor() {
        return valor;
    }
}
