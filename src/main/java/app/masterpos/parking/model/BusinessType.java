package app.masterpos.parking.model;

import app.masterpos.parking.helper.api.CustomRequest;

import org.json.JSONObject;

/**
 * An id and name pair from the API, used for document types and for TPVs.
 */
public class BusinessType {
    private int id;
    private String name;

    public BusinessType(JSONObject object) {
        this.id = CustomRequest.getInt(object, "id");
        this.name = CustomRequest.getValue(object, "nombre");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
