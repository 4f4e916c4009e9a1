/*
 * Rebuilds the signed-in profile from the JSON object stored under SharedHelper.KEY_USER. Each
 * field is read once in the constructor through CustomRequest, and only getters follow, so the
 * model is a snapshot of the stored JSON at the time it was built. SucursalInteractor builds one
 * to get the business id it sends when creating a branch.
 */
package app.masterpos.parking.model;

import app.masterpos.parking.helper.api.CustomRequest;

import org.json.JSONObject;

/**
 * The signed-in profile stored under SharedHelper.KEY_USER, with the keys the login answer and
 * ProfileInteractor.updateData write.
 */
public class UserModel {
    private String id;
    /**
     * Kept as text and sent as empresa_id when a new branch is saved.
     */
    private String idBusiness;
    /**
     * The only field read with getInt. MainActivityTest expects 1 for an account that has just
     * registered.
     */
    private int idProfile;
    private String name;
    private String businessName;
    private String document;
    private String regime;
    private String phone;
    private String header;
    private String footer;

    public UserModel(JSONObject object) {
        this.id = CustomRequest.getValue(object, "id");
        this.idBusiness = CustomRequest.getValue(object, "empresa_id");
        this.idProfile = CustomRequest.getInt(object, "perfil_id");
        // nombres holds the person's name, while nombre, read on the next line, holds the business
        // name. MainActivityTest checks the business name under nombre.
        this.name = CustomRequest.getValue(object, "nombres");
        this.businessName = CustomRequest.getValue(object, "nombre");
        this.document = CustomRequest.getValue(object, "numero_doc");
        this.regime = CustomRequest.getValue(object, "regimen");
        this.phone = CustomRequest.getValue(object, "telefono");
        // The receipt header and footer come from the head_recibos and footer_recibos keys.
        this.header = CustomRequest.getValue(object, "head_recibos");
        this.footer = CustomRequest.getValue(object, "footer_recibos");
    }

    public String getId() {
        return id;
    }

    public String getIdBusiness() {
        return idBusiness;
    }

    public int getIdProfile() {
        return idProfile;
    }

    public String getName() {
        return name;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getDocument() {
        return document;
    }

    public String getRegime() {
        return regime;
    }

    public String getPhone() {
        return phone;
    }

    public String getHeader() {
        return header;
    }

    public String getFooter() {
        return footer;
    }
}
