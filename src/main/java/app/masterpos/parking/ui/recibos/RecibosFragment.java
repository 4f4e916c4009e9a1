/*
 * Shows the current user's receipts as a tappable table and narrows it by plate as the shared
 * search text changes. onCreateView loads the receipts once through getRecibos and subscribes
 * loadTable to the HomeViewModel search LiveData. That ViewModel is taken from the activity, so
 * its search text is shared with the activity's other fragments. Each redraw filters the full
 * in-memory list, so searching makes no network call. Tapping a row opens DatosReciboActivity for
 * that receipt's id.
 */
package app.masterpos.parking.ui.recibos;

import android.content.Intent;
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
import app.masterpos.parking.helper.UtilGlobal;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.helper.ui.CustomToast;
import app.masterpos.parking.model.Recibo;
import app.masterpos.parking.model.UserModel;
import app.masterpos.parking.viewmodel.HomeViewModel;


import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecibosFragment extends Fragment {
    private HomeViewModel homeViewModel;
    private CustomLoader customLoader;
    private UserModel user;

    private TableLayout tableLayout;
    private TextView textView6;
    /**
     * Full list from the last successful load; loadTable filters it on each redraw without
     * changing it.
     */
    List<Recibo> recibos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_recibos, container, false);
        homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        user = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(getContext(), SharedHelper.KEY_USER)));
        customLoader = new CustomLoader(getContext());

        recibos = new ArrayList<>();
        initView(view);
        getRecibos();
        // Observing with the view lifecycle owner ties the subscription to this view, so it ends
        // when the view is destroyed; if the LiveData already holds a value, it is delivered once
        // the view is started.
        homeViewModel.getTextSearch().observe(getViewLifecycleOwner(), this::loadTable);
        return view;
    }

    private void initView(View view) {
        tableLayout = view.findViewById(R.id.tableLayout);
        textView6 = view.findViewById(R.id.textView6);

    }

    /**
     * Reads the user again from SharedHelper and asks for that user id's receipts. The answer's
     * "data" array becomes Recibo objects, and finallyRequest hides the loader on every outcome.
     */
    private void getRecibos() {
        customLoader.show("Cargando recibos...");
        UserModel userModel = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(getContext(), SharedHelper.KEY_USER)));
        CustomRequest customRequest = new CustomRequest(ApiService.getInstance(getContext()).recibos(
                1, userModel.getId()), new CustomRequest.Listener() {
            @Override
            public void success(String message, JSONObject object) {
                // A fragment left before the answer has no context to draw or toast with.
                if (getContext() == null) return;
                JSONArray array = CustomRequest.getArray(object, "data");
                // Cleared before refilling, so a reload replaces the list rather than appending to
                // it.
                recibos.clear();

                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = CustomRequest.getObject(array, i);
                    recibos.add(new Recibo(o));
                }
                // Drawn with an empty search, so every loaded receipt is shown after a load.
                loadTable("");
            }

            @Override
            public void error(JSONObject object) {
                if (getContext() == null) return;
                CustomToast.error(getContext(), CustomRequest.getValue(object, "message"));
            }

            @Override
            public void serverError() {
                if (getContext() == null) return;
                CustomToast.error(getContext(), "Tuvimos un problema inesperado. Por favor, inténtalo de nuevo más tarde.");
            }

            @Override
            public void finallyRequest() {
                customLoader.dismiss();
            }
        });
        CustomRequest.queue(getContext()).add(customRequest.httpRequestArray());
    }

    /**
     * Rebuilds the table: it removes all rows, adds the Nro/Placa/Valor header, then adds one row
     * per receipt whose plate contains the search text, ignoring case. For example, search "abc"
     * keeps plate "XABC12" and drops "XYZ99", and an empty search keeps every receipt.
     */
    private void loadTable(String search) {
        tableLayout.removeAllViews();
        String[][] data = {{"Nro", "Placa", "Valor"}};
        for (String[] row : data) {
            TableRow tableRow = new TableRow(getContext());
            for (String cell : row) {
                TextView textView = new TextView(getContext());
                textView.setText(cell);
                textView.setPadding(16, 16, 16, 16);
                textView.setBackgroundColor(getContext().getColor(R.color.colorPrimaryDark));
                textView.setTextColor(Color.WHITE);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tableRow.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.row_table));
                tableRow.addView(textView);
            }
            tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT
            ));
        }
        for (Recibo recibo : recibos) {
            if (!search.isEmpty()) {
                if (!recibo.getPlaca().toLowerCase().contains(search.toLowerCase()))
                    continue;
            }
            TableRow tableRow = new TableRow(getContext());

            TextView textId = new TextView(getContext());
            textId.setText(recibo.getId());
            textId.setPadding(16, 16, 16, 16);
            textId.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            tableRow.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.row_table));

            TextView textNumero = new TextView(getContext());
            textNumero.setText(recibo.getNumero());
            textNumero.setPadding(16, 16, 16, 16);
            textNumero.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(textNumero);

            TextView textPlaca = new TextView(getContext());
            textPlaca.setText(recibo.getPlaca());
            textPlaca.setTextSize(16);
            textPlaca.setPadding(16, 16, 16, 16);
            textPlaca.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(textPlaca);

            TextView textValor = new TextView(getContext());
            textValor.setText("$ " + UtilGlobal.formatNumber(Double.valueOf(recibo.getValor())));
            textValor.setPadding(16, 16, 16, 16);
            textValor.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(textValor);

            // Each row's listener captures its own recibo. The "id" extra is the key
            // DatosReciboActivity reads in onCreate.
            tableRow.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), DatosReciboActivity.class);
                intent.putExtra("id", recibo.getId());
                startActivity(intent);
            });

            tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT
            ));
        }
    }
}
