/*
 * Shows the logged-in user's currently parked vehicles as a table of plate, entry time, type and a
 * "Dar Salida" cell. getOcupacion fetches the list with the user id from shared preferences,
 * refills ocupacionModels and calls loadTable, which rebuilds the whole table. Clicking a row's
 * exit cell hands its plate to the activity-scoped HomeViewModel through setOutCar. The list is
 * requested in onCreateView and again on every onStart, so the first display issues two requests.
 */
package app.masterpos.parking.ui.vehiculos;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.helper.ui.CustomToast;
import app.masterpos.parking.model.OcupacionModel;
import app.masterpos.parking.model.UserModel;
import app.masterpos.parking.viewmodel.HomeViewModel;

import com.android.volley.RequestQueue;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OcupacionFragment extends Fragment {

    private TextView textView6;
    private TableLayout tableLayout;
    /**
     * Replaced in full by each successful response and read only by loadTable.
     */
    private List<OcupacionModel> ocupacionModels;
    private CustomLoader customLoader;
    private HomeViewModel homeViewModel;
    private FloatingActionButton btnAdd;

    public OcupacionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ocupacion, container, false);
        homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        initView(view);
        ocupacionModels =new ArrayList<>();
        customLoader=new CustomLoader(getContext());
        getOcupacion();
        return view;

    }

    private void getOcupacion(){
        customLoader.show("Cargando tarifario");
        // The profile is read from preferences on each call, and its id is passed to the ocupacion
        // endpoint.
        UserModel userModel=new UserModel(CustomRequest.parseObject(SharedHelper.getKey(getContext(),SharedHelper.KEY_USER)));
        CustomRequest customRequest = new CustomRequest(ApiService.getInstance(getContext())
                .ocupacion(1,userModel.getId()), new CustomRequest.Listener() {
            @Override
            public void success(String message, JSONObject data) {
                // A fragment left before the answer has no context to draw or toast with.
                if (getContext() == null) return;
                JSONArray vehiculos = CustomRequest.getArray(data, "data");
                // Cleared so the rows match this response only, each built from its placa,
                // hora_ingreso and tipo_vehiculo fields.
                ocupacionModels.clear();

                for(int i=0;i<vehiculos.length();i++){
                    OcupacionModel ocupacionModel=new OcupacionModel();
                    JSONObject ob=CustomRequest.getObject(vehiculos,i);
                    ocupacionModel.setPlaca(CustomRequest.getValue(ob,"placa"));
                    ocupacionModel.setHoraIngreso(CustomRequest.getValue(ob,"hora_ingreso"));
                    ocupacionModel.setTipoVehiculo(CustomRequest.getValue(ob,"tipo_vehiculo"));
                    ocupacionModels.add(ocupacionModel);
                }
                loadTable();
            }


            @Override
            public void error(JSONObject errors) {
                if (getContext() == null) return;
                CustomToast.error(getContext(),CustomRequest.getValue(errors,"message"));                }

            @Override
            public void serverError() {
                if (getContext() == null) return;
                CustomToast.error(getContext(),"Tuvimos un problema inesperado. Por favor, inténtalo de nuevo más tarde.");

            }

            @Override
            public void finallyRequest() {
                // Runs without the context check, so the loader is dismissed even after the
                // fragment has been left.
                customLoader.dismiss();
            }
        });

        RequestQueue queue = CustomRequest.queue(getContext());
        queue.add(customRequest.httpRequestArray());
    }

    /**
     * Removes every existing row before drawing, so repeated refreshes from onStart do not pile up
     * rows. The header comes from the single-row data array, with each cell on the dark primary
     * colour and the row drawable as background.
     */
    private void loadTable() {
        tableLayout.removeAllViews();
        // Define the table data
        String[][] data = {{"Placa","Hora Ingreso","Tipo Vehiculo","Acciones"}};


        for (String[] rowData : data) {
            TableRow tableRow = new TableRow(getContext());

            for (String cellData : rowData) {
                TextView textView = new TextView(getContext());
                textView.setText(cellData);
                textView.setPadding(16, 16, 16, 16);
                textView.setBackgroundColor(getContext().getColor(R.color.colorPrimaryDark));
                textView.setTextColor(Color.WHITE);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tableRow.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.row_table));
                tableRow.addView(textView);
            }

            tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }



        // One row per parked vehicle, in response order, with four cells lined up under the four
        // header columns.
        for (OcupacionModel ocupacion : ocupacionModels) {
            TableRow tableRow = new TableRow(getContext());

            TextView textPlaca = new TextView(getContext());
            textPlaca.setText(ocupacion.getPlaca());
            textPlaca.setPadding(16, 16, 16, 16);
            textPlaca.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(textPlaca);

            TextView textHoraIngreso = new TextView(getContext());
            textHoraIngreso.setText(ocupacion.getHoraIngreso());
            textHoraIngreso.setPadding(16, 16, 16, 16);
            textHoraIngreso.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(textHoraIngreso);

            TextView textTipoVehiculo = new TextView(getContext());
            textTipoVehiculo.setText(ocupacion.getTipoVehiculo());
            textTipoVehiculo.setPadding(16, 16, 16, 16);
            textTipoVehiculo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(textTipoVehiculo);

            TextView textSalida = new TextView(getContext());
            textSalida.setText("Dar Salida");
            textSalida.setPadding(16, 16, 16, 16);
            textSalida.setBackgroundColor(getContext().getColor(R.color.colorPrimary));
            textSalida.setTextColor(Color.WHITE);
            textSalida.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // This second call replaces the earlier padding, giving the exit cell a larger top
            // inset of 20.
            textSalida.setPadding(16, 20, 16, 16);
            // The lambda captures this row's model, so each exit cell sends its own plate.
            textSalida.setOnClickListener(v->{
                homeViewModel.setOutCar(ocupacion.getPlaca());
            });
            tableRow.addView(textSalida);

            tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void initView(View view){
        textView6=view.findViewById(R.id.textView6);
        tableLayout=view.findViewById(R.id.tableLayout);
    }

    /**
     * Reloads the occupancy whenever the fragment becomes started, so returning to it shows fresh
     * data.
     */
    @Override
    public void onStart() {
        super.onStart();
        getOcupacion();
    }
}
