/*
 * Builds the URLs of the parking back end's REST endpoints from a base address read from the
 * URL_API string resource. Each method joins the base, the segment "apiv" followed by the given
 * version number, and a fixed path, adding ids or query values where the method takes them. No
 * request is made here, and callers get plain strings back. The base is used exactly as stored, so
 * it must end with a slash for the joins to form valid paths.
 */
package app.masterpos.parking.helper.api;

import android.content.Context;

import app.masterpos.parking.R;

public class ApiService {

    private String baseUrl;
    private static ApiService apiService;

    private ApiService(Context context) {
        // The base is read once at construction, so an instance keeps the value it was built with.
        this.baseUrl = context.getString(R.string.URL_API);
    }

    public static ApiService getInstance(Context context) {
        if (apiService == null)
            return new ApiService(context);
        else
            return apiService;
    }

    public String signIn(int version) {
        // For version 2 the result is the base followed by "apiv2/login", with the number inserted
        // as plain decimal text.
        return baseUrl.concat("apiv" + version).concat("/login");
    }

    public String openBox(int version) {
        return baseUrl.concat("apiv" + version).concat("/abrircaja");
    }

    public String closeBox(int version) {
        return baseUrl.concat("apiv" + version).concat("/cerrarcaja");
    }

    public String register(int version) {
        return baseUrl.concat("apiv" + version).concat("/register_app");
    }

    public String notification(int version, int page, int limit) {
        // Page and limit go into the query string as decimal text, so page 3 and limit 20 end in
        // "/user/notification?page=3&limit=20".
        return baseUrl.concat("apiv" + version).concat("/user/notification?page=" + page + "&limit=" + limit);
    }

    public String tipoVehiculo(int version) {
        return baseUrl.concat("apiv" + version).concat("/tipos-vehiculos");
    }

    public String tipoTarifa(int version) {
        return baseUrl.concat("apiv" + version).concat("/tipos-tarifas");
    }

    public String ingreso(int version) {
        return baseUrl.concat("apiv" + version).concat("/crear-tiquete");
    }

    public String salida(int version) {
        return baseUrl.concat("apiv" + version).concat("/salida-tiquete");
    }

    public String ocupacion(int version, String idUser) {
        // The id is appended unescaped, so it must already be a valid path segment, and a null id
        // produces the literal text "null".
        return baseUrl.concat("apiv" + version).concat("/ocupacion/" + idUser);
    }

    public String tarifas(int version, String idUser) {
        return baseUrl.concat("apiv" + version).concat("/tarifas/" + idUser);
    }

    public String crearTarifa(int version) {
        return baseUrl.concat("apiv" + version).concat("/crear-tarifa");
    }

    public String tarifaById(int version, String id) {
        // Unlike the other id methods, this one uses String.concat, so a null id throws
        // NullPointerException instead of appending "null".
        return baseUrl.concat("apiv" + version).concat("/tarifa/".concat(id));
    }

    public String tarifaUpdate(int version) {
        return baseUrl.concat("apiv" + version).concat("/tarifa/update");
    }

    public String information(int version, String empresa) {
        return baseUrl.concat("apiv" + version).concat("/datos_empresa/" + empresa);
    }

    public String typeDocs(int version) {
        return baseUrl.concat("apiv" + version).concat("/tipos_docs");
    }

    public String informationUpdate(int version) {
        return baseUrl.concat("apiv" + version).concat("/actualizar_empresa");
    }

    public String users(int version) {
        // These collection and item paths end in a slash, unlike the others, so anything appended
        // to them forms a new path segment directly.
        return baseUrl.concat("apiv" + version).concat("/users/");
    }

    public String user(int version) {
        return baseUrl.concat("apiv" + version).concat("/user/");
    }

    public String tpvs(int version) {
        return baseUrl.concat("apiv" + version).concat("/tpvs/");
    }

    public String tpv(int version) {
        return baseUrl.concat("apiv" + version).concat("/tpv/");
    }

    public String points(int version) {
        return baseUrl.concat("apiv" + version).concat("/puntos/");
    }

    public String point(int version) {
        return baseUrl.concat("apiv" + version).concat("/punto/");
    }

    public String recibos(int version, String id) {
        return baseUrl.concat("apiv" + version).concat("/mis-recibos/" + id);
    }

    public String datosRecibo(int version, String id) {
        return baseUrl.concat("apiv" + version).concat("/datos-recibo/" + id);
    }

    public String informeRecibo(int version) {
        return baseUrl.concat("apiv" + version).concat("/informes-recibos");
    }

}
