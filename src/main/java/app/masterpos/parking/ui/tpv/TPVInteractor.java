/*
 * Fetches the business's TPV list from the server and hands it to a TPVContract.Listener. The
 * business id comes from the user stored in the shared preferences when the interactor is built.
 * Each getTpvs call clears and refills one list held by the interactor, then passes that same list
 * instance to listTpv. A failed request reports a fixed message through hasError.
 */
package app.masterpos.parking.ui.tpv;

import android.content.Context;

import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.model.TPV;
import app.masterpos.parking.model.UserModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TPVInteractor {

    private TPVContract.Listener listener;
    private Context context;
    private RequestQueue queue;
    private UserModel userModel;
    private List<TPV> tpvList;

    public TPVInteractor(TPVContract.Listener listener, Context context) {
        this.listener = listener;
        this.context = context;

        userModel = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(context, SharedHelper.KEY_USER)));
        tpvList = new ArrayList<>();
        queue = CustomRequest.queue(context);
    }

    public void getTpvs(){
        // The list is cleared when the request is sent, not when the reply arrives, and a caller
        // holding this list sees it empty until the reply comes in.
        tpvList.clear();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, ApiService.getInstance(context).tpvs(1).concat(userModel.getIdBusiness()), null, response -> {
            for (int i = 0; i < response.length(); i++){
                try {
                    JSONObject item = response.getJSONObject(i);
                    // Only id and name are read for the list; an item missing either field is
                    // skipped.
                    TPV tpv = new TPV(item.getInt("id"), item.getString("nombre"));
                    tpvList.add(tpv);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            listener.listTpv(tpvList);
        }, error -> {
            listener.hasError("Error de conexi\u00f3n");
            error.printStackTrace();
        });
        int socketTimeout = 60000;
        // Uses a 60000 ms timeout with no retries, the same policy the create and update requests
        // use.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        jsonArrayRequest.setRetryPolicy(policy);

        queue.add(jsonArrayRequest);
    }
}
