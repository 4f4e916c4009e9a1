/*
 * Lists the branches of the signed-in user's business and opens CreateSucursalActivity to add or
 * edit one. The business id comes from the user JSON stored under SharedHelper.KEY_USER. On every
 * onStart, getData fetches a JSON array with that id, keeps each item's id and nombre in
 * sucursalList, and loadListView shows only the names. The rows and sucursalList share one order,
 * so a tapped row position indexes straight into sucursalList to find the id passed as
 * ID_SUCURSAL.
 */
package app.masterpos.parking.ui.sucursal;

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
import app.masterpos.parking.model.Sucursal;
import app.masterpos.parking.model.UserModel;
import app.masterpos.parking.viewmodel.HomeViewModel;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SucursalFragment extends Fragment {
    private TextView textView6;
    private ListView listView;
    private List<Sucursal> sucursalList;
    private CustomLoader customLoader;
    private HomeViewModel homeViewModel;
    private UserModel userModel;
    private FloatingActionButton btnAddClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sucursal, container, false);
        sucursalList = new ArrayList<>();
        customLoader = new CustomLoader(getContext());
        homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        // Parsed once per view creation, so a user stored later is seen only when the view is
        // rebuilt.
        userModel = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(getContext(), SharedHelper.KEY_USER)));
        initView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, so coming back from the create or edit screen reloads the list with
        // its changes.
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View v) {
        textView6 = v.findViewById(R.id.textView6);
        listView = v.findViewById(R.id.recyclerViewClient);
        btnAddClient = v.findViewById(R.id.btnAddClient);

        // There is no ID_SUCURSAL extra, so the activity reads 0 and opens in create mode.
        btnAddClient.setOnClickListener(v1 -> startActivity(new Intent(getContext(), CreateSucursalActivity.class)));
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            Intent intent = new Intent(getContext(), CreateSucursalActivity.class);
            intent.putExtra("ID_SUCURSAL", sucursalList.get(i).getId());
            startActivity(intent);
        });
    }

    private void getData() {
        customLoader.show("Cargando...");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET,
                ApiService.getInstance(getContext()).points(1).concat(""+userModel.getIdBusiness()),
                null,
                response -> {
                    // Cleared only on success, so a failed request leaves the previous list and
                    // rows in place.
                    sucursalList.clear();
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(i);
                            Sucursal sucursal = new Sucursal();
                            sucursal.setId(object.getInt("id"));
                            sucursal.setName(object.getString("nombre"));
                            sucursalList.add(sucursal);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // An empty array still runs loadListView, so the old rows are replaced by an
                    // empty list.
                    if (response.length() == 0) Toast.makeText(getContext(), "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                    loadListView();
                    customLoader.dismiss();
                },
                error -> {
                    error.printStackTrace();
                    Toast.makeText(getContext(), "Error de conexion", Toast.LENGTH_SHORT).show();
                    customLoader.dismiss();
                }
        );
        CustomRequest.queue(getContext()).add(jsonArrayRequest);
    }

    private void loadListView() {
        List<String> list = new ArrayList<>();
        for (Sucursal sucursal : sucursalList) {
            list.add(sucursal.getName());
        }
        // A new adapter is built each time from the current names rather than updating the old
        // one.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);
    }
}
