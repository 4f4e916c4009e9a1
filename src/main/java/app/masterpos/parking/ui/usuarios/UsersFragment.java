/*
 * Lists the users of the logged-in user's business and opens CreateUserActivity to add a new user
 * or edit a tapped one. onCreateView reads the stored user, wires the views and fetches the list,
 * and onStart fetches it again, so the list reloads after returning from the editor. getData fills
 * sellers from the response, and loadUsers turns sellers into display rows in the same order.
 * Because the rows keep that order, a tapped position indexes sellers.
 */
package app.masterpos.parking.ui.usuarios;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.model.Seller;
import app.masterpos.parking.model.UserModel;
import app.masterpos.parking.viewmodel.HomeViewModel;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersFragment extends Fragment {

    private CustomLoader customLoader;
    /**
     * Supplies the business id that getData appends to the users URL.
     */
    private UserModel userModel;
    private ListView recyclerViewClient;
    /**
     * Row order in the list view matches this list, so a click position indexes it directly.
     */
    private List<Seller> sellers;

    private TextView textView6;
    private FloatingActionButton btnAddClient;
    private HomeViewModel homeViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_users, container, false);
        homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        userModel = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(getContext(), SharedHelper.KEY_USER)));
        customLoader = new CustomLoader(getContext());
        initView(v);
        getData();
        return v;
    }

    private void initView(View v) {
        textView6 = v.findViewById(R.id.textView6);
        recyclerViewClient = v.findViewById(R.id.recyclerViewClient);
        btnAddClient = v.findViewById(R.id.btnAddClient);
        // No "seller" extra is set, so CreateUserActivity opens in create mode with id 0.
        btnAddClient.setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), CreateUserActivity.class);
            startActivity(intent);
        });

        // Passes the user's id, which switches CreateUserActivity to edit mode and makes it load
        // that user.
        recyclerViewClient.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getContext(), CreateUserActivity.class);
            intent.putExtra("seller", sellers.get(position).getId());
            startActivity(intent);
        });
        // Assigned in initView, which runs before the first getData, so the callback's clear never
        // meets a null list.
        sellers = new ArrayList<>();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Also runs when coming back from CreateUserActivity, which shows any user that was
        // created or edited.
        getData();
    }

    private void getData(){
        customLoader.show("Cargando...");
        // The users(1) base has the business id appended.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, ApiService.getInstance(getContext()).users(1).concat(userModel.getIdBusiness()), null,
                response -> {
                    // A fragment left before the answer only drops its loader.
                    if (getContext() == null) {
                        customLoader.dismiss();
                        return;
                    }
                    // Cleared before refilling so that repeated loads do not duplicate rows.
                    sellers.clear();
                    for (int i = 0; i < response.length(); i++){
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            Seller seller = new Seller();
                            seller.setId(jsonObject.getInt("id"));
                            seller.setName(CustomRequest.getValue(jsonObject, "nombres"));
                            seller.setLastName(CustomRequest.getValue(jsonObject, "apellidos"));
                            sellers.add(seller);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The check uses the raw array length, so an array made only of malformed
                    // entries shows an empty list with no message.
                    if (response.length() == 0){
                        Toast.makeText(getContext(), "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                    }
                    // Called even when the list is empty, so the new adapter replaces any rows
                    // from an earlier load.
                    loadUsers();
                    customLoader.dismiss();
                },
                error -> {
                    error.printStackTrace();
                    // The context is checked because the fragment may have been detached before
                    // the error arrived.
                    if (getContext() != null) Toast.makeText(getContext(), "Error de conexion", Toast.LENGTH_SHORT).show();
                    customLoader.dismiss();
                });
        CustomRequest.queue(getContext()).add(jsonArrayRequest);
    }

    private void loadUsers(){
        // Each row is the first name, a space and the last name; for example, "A" and "B" give "A
        // B".
        List<String> data = new ArrayList<>();
        for (Seller sell : sellers){
            data.add(sell.getName() +" "+ sell.getLastName());
        }
        // A new adapter is built on every load rather than updating the old one.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, data);
        recyclerViewClient.setAdapter(adapter);
    }
}
