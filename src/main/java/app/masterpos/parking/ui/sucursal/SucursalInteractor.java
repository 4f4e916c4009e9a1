/*
 * Sends branch requests with Volley and reports results to a ContractSucursal.Listener.
 * saveSucursal posts the branch as JSON to a create or an update address, chosen by whether its id
 * is 0. getSucursal reads one branch by id into a Sucursal. Each request ends in a success
 * callback or in hasError. A save refused with status 403 also calls limitPlan with the server's
 * "mensaje" first.
 */
package app.masterpos.parking.ui.sucursal;

import android.content.Context;

import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.model.Sucursal;
import app.masterpos.parking.model.UserModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SucursalInteractor {
    private ContractSucursal.Listener listener;
    private ApiService apiService;
    private RequestQueue queue;
    private UserModel userModel;
    public SucursalInteractor(ContractSucursal.Listener listener, Context context) {
        this.listener = listener; apiService = ApiService.getInstance(context);
        queue = CustomRequest.queue(context);
        // The stored user is parsed once here, so empresa_id on create uses the business id
        // present when this object was built.
        userModel = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(context, SharedHelper.KEY_USER)));
    }


    public void saveSucursal(Sucursal sucursal) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nombre", sucursal.getName());
            jsonObject.put("direccion", sucursal.getAddress());
            jsonObject.put("mesas", sucursal.getTables());
            jsonObject.put("observaciones", sucursal.getDetail());
            jsonObject.put("estado_id", sucursal.getStatus());

            // Id 0 marks a new branch, and the body carries empresa_id from the stored user
            // instead of id. Any other id is sent as id, so the server updates that branch.
            if (sucursal.getId()==0) {
                jsonObject.put("empresa_id", userModel.getIdBusiness());
            }else {
                jsonObject.put("id", sucursal.getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = sucursal.getId()==0 ?
                apiService.point(1).concat("create") :
                apiService.point(1).concat("update");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                url,
                jsonObject,
                response -> listener.successFull(sucursal.getId()==0 ? "Creado correctamente" : "Modificado correctamente"),
                error -> {
                    error.printStackTrace();
                    if (error.networkResponse!=null && error.networkResponse.data!=null){
                        System.out.println("RESPONSE");
                        try {
                            String responseBody = new String( error.networkResponse.data, "utf-8" );
                            // Only a 403 whose body is JSON holding "mensaje" reaches limitPlan;
                            // other statuses or unreadable bodies fall through.
                            if (error.networkResponse.statusCode==403){
                                JSONObject data = new JSONObject( responseBody );
                                listener.limitPlan(data.getString("mensaje"));
                            }
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Runs for every failure, after limitPlan when that fired, so the presenter's
                    // hasError hides the loader in every failure case.
                    listener.hasError("Ocurrio un error al guardar la informacion.");
                }
        );

        // The request makes one attempt with a 60000 ms timeout: 0 retries, and a multiplier of 1
        // would leave the timeout unchanged anyway.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                1f));

        queue.add(jsonObjectRequest);
    }

    public void getSucursal (int id) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                apiService.point(1).concat("" + id),
                null,
                response -> {
                    Sucursal sucursal = new Sucursal();
                    try {
                        sucursal.setId(response.getInt("id"));
                        sucursal.setName(response.getString("nombre"));
                        // A null or missing direccion, like observaciones below, becomes an empty
                        // string. id, nombre, mesas and estado_id must be present, or the catch
                        // reports an extraction error.
                        sucursal.setAddress(response.isNull("direccion") ?
                                                        "" :
                                                        response.getString("direccion"));
                        sucursal.setDetail(!response.isNull("observaciones") ?
                                                    response.getString("observaciones") :
                                                    "");
                        sucursal.setTables(response.getInt("mesas"));
                        sucursal.setStatus(response.getInt("estado_id"));
                        listener.sucursalInfo(sucursal);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.hasError("Error al extraer informacion");
                    }
                },
                error -> {
                    error.printStackTrace();
                    listener.hasError("Error de conexion");
                }
        );
        queue.add(jsonObjectRequest);
    }
}
