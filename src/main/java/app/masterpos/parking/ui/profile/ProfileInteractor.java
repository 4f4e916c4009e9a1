/*
 * Talks to the backend for the profile screen with Volley requests on a shared queue, and reports
 * every outcome through the Listener. Document types load first, and their success triggers the
 * profile load, so the caller receives the types before the profile. An update posts the edited
 * fields with the business id of the stored user. On the expected success status it saves any
 * picked logo to internal storage and rewrites the stored user JSON. The user record is read once
 * in the constructor, so this instance keeps using those cached values after the stored JSON is
 * rewritten.
 */
package app.masterpos.parking.ui.profile;

import android.content.Context;
import android.graphics.Bitmap;

import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.model.BusinessType;
import app.masterpos.parking.model.ProfileBusiness;
import app.masterpos.parking.model.UserModel;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInteractor {
    private ProfileContract.Listener listener;
    private Context context;
    private ApiService apiService;
    private RequestQueue queue;
    /**
     * Reused across loads and cleared at the start of each successful type response, which is why
     * the fragment copies its contents.
     */
    private List<BusinessType> documents;
    private UserModel userModel;

    public ProfileInteractor(ProfileContract.Listener listener, Context context) {
        this.listener = listener;
        this.context = context;
        this.apiService = ApiService.getInstance(context);
        queue = CustomRequest.queue(context);
        documents = new ArrayList<>();
        // Parsed once from the stored user JSON. Its business id scopes both the profile read and
        // the update, and its fields are copied back in updateData.
        userModel = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(context, SharedHelper.KEY_USER)));
    }

    public void updateInformation(ProfileBusiness profileBusiness, String base64, Bitmap bitmap) {
        JSONObject object = new JSONObject();
        try {
            // Keys are the backend's field names. The logo value is the data URI built by the
            // fragment, or an empty string.
            object.put("tipodoc_id", profileBusiness.getTypeDocument());
            object.put("empresa_id", userModel.getIdBusiness());
            object.put("numero_doc", profileBusiness.getDocument());
            object.put("direccion", profileBusiness.getAddress());
            object.put("telefono", profileBusiness.getPhone());
            object.put("head_recibos", profileBusiness.getHeader());
            object.put("footer_recibos", profileBusiness.getFooter());
            object.put("logo", base64);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                apiService.informationUpdate(1),
                object,
                response -> {
                    try {
                        // Success is recognised only by this exact status text. Any other status,
                        // a missing status key (getString throws) or a parse error all report the
                        // same generic error.
                        if (!response.getString("status").isEmpty()) {
                            if (response.getString("status").equals("Empresa actualizada correctamente")) {
                                // The success callback fires before the local logo copy and the
                                // stored-user rewrite, so the toast appears even if those later
                                // steps fail.
                                listener.successFull();
                                // An empty base64 means no image was picked, so the logo is left
                                // as the fragment sent it. updateData stores a null logo as an
                                // empty string.
                                if (!base64.isEmpty()) {
                                    // The stored logo becomes a local file path, or an empty
                                    // string if writing failed.
                                    String path = saveFile(bitmap);
                                    profileBusiness.setLogo(path);
                                    System.out.println(" path "+path);
                                }
                                updateData(profileBusiness);

                            } else {
                                listener.hasError("Error al actualizar informacion.");
                            }
                        } else {
                            listener.hasError("Error al actualizar informacion.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.hasError("Error al actualizar informacion.");
                    }
                },
                error -> {
                    listener.hasError("Error de conexión");
                    error.printStackTrace();
                }
        );

        queue.add(jsonObjectRequest);
    }

    /**
     * Writes the bitmap at JPEG quality 100 under the app's files directory, named
     * JPEG_<yyyyMMdd_HHmmss>_.jpg. Two saves within the same second therefore write the same file,
     * and any exception returns an empty path.
     */
    private String saveFile(Bitmap bitmap) {
        File directory = context.getFilesDir();
        if (!directory.exists()) {
            directory.mkdirs();
        }

        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = timeStampFormat.format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_.jpg";
        File file = new File(directory, imageFileName);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            return file.getAbsolutePath();
        }catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the profile for the cached business id. Only the first element of data is used, and
     * missing keys fall back to empty strings or a type id of 0.
     */
    public void getInformation() {
        CustomRequest customRequest = new CustomRequest(apiService.information(1, userModel.getIdBusiness()), new CustomRequest.Listener() {
            @Override
            public void success(String message, JSONObject response) {
                JSONObject profileObject = response.optJSONArray("data").optJSONObject(0);
                ProfileBusiness profileBusiness = new ProfileBusiness();
                profileBusiness.setAddress(profileObject.optString("direccion", ""));
                profileBusiness.setPhone(profileObject.optString("telefono", ""));
                // A missing type id becomes 0. The fragment then leaves the spinner on its first
                // entry, unless some type actually has id 0.
                profileBusiness.setTypeDocument(profileObject.optInt("tipodoc_id", 0));
                profileBusiness.setDocument(profileObject.optString("numero_doc", ""));
                profileBusiness.setHeader(profileObject.optString("head_recibos", ""));
                profileBusiness.setFooter(profileObject.optString("footer_recibos", ""));
                profileBusiness.setLogo(profileObject.optString("logo", ""));
                System.out.println(profileObject.toString());
                listener.profileInformation(profileBusiness);
            }

            @Override
            public void error(JSONObject response) {
                // Shows the server's message, or an empty toast text when the response has none.
                listener.hasError(response.optString("message", ""));
            }

            @Override
            public void serverError() {
                listener.hasError("Error de conexión");
            }

            @Override
            public void finallyRequest() {

            }
        });
        queue.add(customRequest.httpRequestArray());
    }

    /**
     * Loads the type list, hands it to the listener and then starts the profile load. On success,
     * the profile therefore always arrives after the spinner has been filled.
     */
    public void getDocumentType() {
        CustomRequest customRequest = new CustomRequest(apiService.typeDocs(1), new CustomRequest.Listener() {
            @Override
            public void success(String message, JSONObject response) {
                documents.clear();
                JSONArray result = response.optJSONArray("data");
                for (int i = 0; i < result.length(); i++) {
                    try {
                        // A malformed entry is skipped with an error report while the loop
                        // continues, so the list can be shorter than the response array.
                        BusinessType businessType = new BusinessType(result.getJSONObject(i));
                        documents.add(businessType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.hasError("Error al extraer categorias");
                    }
                }
                listener.documentType(documents);
                // Chaining the profile load here fixes the order that the fragment's position
                // lookup depends on.
                getInformation();
            }

            @Override
            public void error(JSONObject response) {
                listener.hasError("Error de conexión");
            }

            @Override
            public void serverError() {
                listener.hasError("Error de conexión");
            }

            @Override
            public void finallyRequest() {

            }
        });

        queue.add(customRequest.httpRequestArray());
    }

    /**
     * Rebuilds the stored user JSON from the cached user fields plus the edited profile values,
     * and overwrites KEY_USER with it. Only these keys are written, so any other key stored there
     * before is dropped.
     */
    private void updateData(ProfileBusiness profileBusiness){
        JSONObject object = new JSONObject();
        try {
            object.put("id", userModel.getId());
            object.put("nombres", userModel.getName());
            object.put("perfil_id", userModel.getIdProfile());
            object.put("logo_recibos", profileBusiness.getLogo() == null ? "" : profileBusiness.getLogo());
            object.put("empresa_id", userModel.getIdBusiness());
            object.put("nombre", userModel.getBusinessName());
            object.put("numero_doc", profileBusiness.getDocument());
            object.put("regimen", userModel.getRegime());
            object.put("direccion", profileBusiness.getAddress());
            object.put("telefono", profileBusiness.getPhone());
            object.put("head_recibos", profileBusiness.getHeader());
            object.put("footer_recibos", profileBusiness.getFooter());
            System.out.println(object.toString());
            SharedHelper.putKey(context, SharedHelper.KEY_USER, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
