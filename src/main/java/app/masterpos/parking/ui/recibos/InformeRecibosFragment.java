/*
 * Lists receipts for the user's business as a table, filtered by a date range and optionally by
 * one branch. initView sets a default seven-day range, then starts the branch request for the
 * spinner and the first report request without waiting between them. The date buttons' labels
 * double as the filter state: dateRange writes them, and setFilter reads them back to build a POST
 * body, parses the "recibos" array into informes and redraws the table through loadTable.
 * startDate and endDate only seed the picker. The Filtros button shows the filter panel, and every
 * request hides it again.
 */
package app.masterpos.parking.ui.recibos;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.UtilGlobal;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.model.Informe;
import app.masterpos.parking.model.Sucursal;
import app.masterpos.parking.model.UserModel;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformeRecibosFragment extends Fragment {
    private MaterialButton btnFiltros;
    private LinearLayout layoutFilter;
    private MaterialButton btnFechaInicio;
    private MaterialButton btnFechaFin;
    private Spinner spinnerSucursal;
    private MaterialButton btnLimpiar;
    private MaterialButton btnAceptar;
    /**
     * Millisecond timestamps in local time, kept so the picker reopens on the last chosen range;
     * the request itself uses the button labels instead.
     */
    Long startDate;
    Long endDate;
    private CustomLoader customLoader;
    private UserModel user;
    private TableLayout rvHistory;
    /**
     * Rows of the last report; cleared and refilled on each answer to setFilter.
     */
    List<Informe> informes;
    private TextView textView6;
    /**
     * Branches in the same order as the spinner entries that follow its placeholder, so spinner
     * position p maps to index p - 1.
     */
    List<Sucursal> sucursals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_informe_recibos, container, false);
        user = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(getContext(), SharedHelper.KEY_USER)));
        customLoader = new CustomLoader(getContext());

        initView(view);
        isFilter(false);
        return view;
    }

    /**
     * true shows the filter panel and hides the Filtros button, and false does the reverse, so
     * exactly one of the two is visible.
     */
    private void isFilter(boolean b) {
        if (b) {
            layoutFilter.setVisibility(View.VISIBLE);
            btnFiltros.setVisibility(View.GONE);
        } else {
            layoutFilter.setVisibility(View.GONE);
            btnFiltros.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View view) {
        sucursals = new ArrayList<>();
        informes = new ArrayList<>();

        textView6 = view.findViewById(R.id.textView6);
        btnFiltros = view.findViewById(R.id.btnFiltros);
        layoutFilter = view.findViewById(R.id.layoutFilter);
        btnFechaInicio = view.findViewById(R.id.btnFechaInicio);
        btnFechaFin = view.findViewById(R.id.btnFechaFin);
        spinnerSucursal = view.findViewById(R.id.spinnerSucursal);
        btnLimpiar = view.findViewById(R.id.btnLimpiar);
        btnAceptar = view.findViewById(R.id.btnAceptar);

        // Both date buttons open the same range picker, which sets the start and the end together.
        btnFechaFin.setOnClickListener(v -> dateRange());
        btnFechaInicio.setOnClickListener(v -> dateRange());
        rvHistory = view.findViewById(R.id.rvHistory);
        btnFiltros.setOnClickListener(v -> isFilter(true));
        btnLimpiar.setOnClickListener(v -> cleanFilter());
        btnAceptar.setOnClickListener(v -> setFilter());

        // Default range: the last seven days
        startDate = new Date().getTime() - (7 * (24 * 60 * 60 * 1000));
        endDate = new Date().getTime();
        // Both bounds are shown as yyyy-MM-dd in the device time zone. Seven days is 7 ×
        // 86,400,000 = 604,800,000 ms, which fits in an int before it is widened to long.
        btnFechaInicio.setText(getFormatDate(startDate));
        btnFechaFin.setText(getFormatDate(endDate));
        // The two requests are queued without waiting on each other, so setFilter can run before
        // the spinner has an adapter. Its selected position is then not above 0, and no branch is
        // sent.
        getSucursals();
        setFilter();
    }

    /**
     * Opens a range picker seeded with the current range. Confirming only relabels the two date
     * buttons; nothing is sent until Aceptar runs setFilter.
     */
    private void dateRange() {
        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        builder.setTitleText("Seleccione Rango de fechas");
        // The picker counts days in UTC, so each local time is moved to the same clock time in UTC,
        // and each picked UTC midnight back to that day's local midnight.
        builder.setSelection(Pair.create(startDate + TimeZone.getDefault().getOffset(startDate),
                endDate + TimeZone.getDefault().getOffset(endDate)));

        // Example at UTC−5 (offset −18,000,000 ms): local midnight is 05:00 UTC, and adding the
        // offset gives 00:00 UTC for the picker. A picked 00:00 UTC minus −18,000,000 gives 05:00
        // UTC, which is local midnight again.
        MaterialDatePicker<Pair<Long, Long>> dateRangePicker = builder.build();

        dateRangePicker.addOnPositiveButtonClickListener(selection -> {
            startDate = selection.first - TimeZone.getDefault().getOffset(selection.first);
            endDate = selection.second - TimeZone.getDefault().getOffset(selection.second);
            btnFechaInicio.setText(getFormatDate(startDate));
            btnFechaFin.setText(getFormatDate(endDate));
        });

        dateRangePicker.show(getChildFragmentManager(), "datePicker");
    }

    /**
     * Creates a new SimpleDateFormat on each call, using the device time zone; the pattern yields
     * the yyyy-MM-dd text that setFilter sends as fecha_desde and fecha_hasta.
     */
    private String getFormatDate(long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String fechaFormateada = sdf.format(date);
        System.out.println("Fecha formateada: " + fechaFormateada);

        return fechaFormateada;
    }

    /**
     * Only the branch is reset and the dates stay as chosen. setFilter then reloads and already
     * hides the panel, so the last call repeats that.
     */
    private void cleanFilter() {
        spinnerSucursal.setSelection(0);
        setFilter();
        isFilter(false);
    }

    /**
     * Builds the body from the button labels and the spinner, sends it as JSON by POST, and hides
     * the filter panel straight away rather than waiting for the answer.
     */
    private void setFilter() {
        HashMap<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("empresa_id", user.getIdBusiness());
        jsonObject.put("fecha_desde", btnFechaInicio.getText().toString());
        jsonObject.put("fecha_hasta", btnFechaFin.getText().toString());
        // Position 0 is the "Seleccione..." placeholder, so branches are offset by one
        jsonObject.put("sucursal_id", spinnerSucursal.getSelectedItemPosition() <= 0 ?
                "" : sucursals.get(spinnerSucursal.getSelectedItemPosition() - 1).getId());

        // For example, spinner position 2 sends sucursals.get(1).getId(), while position 0, or -1
        // before the spinner has entries, sends an empty string.
        System.out.println(jsonObject.toString());
        customLoader.show("Cargando...");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                ApiService.getInstance(getContext()).informeRecibo(1),
                new JSONObject(jsonObject),
                response -> {
                    // A fragment left before the answer only drops its loader.
                    if (getContext() == null) {
                        customLoader.dismiss();
                        return;
                    }
                    // Cleared before parsing, so each answer replaces the previous list instead of
                    // adding to it; loadTable only runs after every element has parsed.
                    informes.clear();
                    try {
                        JSONArray jsonArray = response.getJSONArray("recibos");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject o = jsonArray.getJSONObject(i);
                            informes.add(new Informe(o));
                        }
                        loadTable();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached on both the parsed and the JSONException paths, since the catch does
                    // not return.
                    customLoader.dismiss();
                }, error -> {
            customLoader.dismiss();
            if (getContext() != null) Toast.makeText(getContext(), "Error de conexion", Toast.LENGTH_SHORT).show();
            error.printStackTrace();
        });
        CustomRequest.queue(getContext()).add(jsonObjectRequest);
        isFilter(false);
    }

    /**
     * Rebuilds the whole table: it removes all rows, adds one header row from the single-row data
     * array, then adds one row per Informe with six cells in the header's column order. These rows
     * have no click handler.
     */
    private void loadTable() {
        rvHistory.removeAllViews();
        String[][] data = {{"Numero", "Placa", "Hora Ingreso", "Hora Salida", "Valor", "Tipo Vehiculo"}};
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
            rvHistory.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT
            ));
        }
        for (Informe informe : informes) {
            TableRow tableRow = new TableRow(getContext());

            TextView textNumero = new TextView(getContext());
            textNumero.setText(informe.getNumero());
            textNumero.setPadding(16, 16, 16, 16);
            textNumero.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

            tableRow.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.row_table));
            tableRow.addView(textNumero);

            TextView textPlaca = new TextView(getContext());
            textPlaca.setText(informe.getPlaca());
            textPlaca.setPadding(16, 16, 16, 16);
            textPlaca.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(textPlaca);

            TextView textHoraIngreso = new TextView(getContext());
            textHoraIngreso.setText(informe.getHoraIngreso());
            textHoraIngreso.setPadding(16, 16, 16, 16);
            textHoraIngreso.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(textHoraIngreso);

            TextView textHoraSalida = new TextView(getContext());
            textHoraSalida.setText(informe.getHoraSalida());
            textHoraSalida.setPadding(16, 16, 16, 16);
            textHoraSalida.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(textHoraSalida);

            TextView textValor = new TextView(getContext());
            // The value is parsed with Double.valueOf, formatted by UtilGlobal.formatNumber and
            // shown with a "$ " prefix.
            textValor.setText("$ " + UtilGlobal.formatNumber(Double.valueOf(informe.getValor())));
            textValor.setPadding(16, 16, 16, 16);
            textValor.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(textValor);

            TextView textTipoVehiculo = new TextView(getContext());
            textTipoVehiculo.setText(informe.getTipoVehiculo());
            textTipoVehiculo.setPadding(16, 16, 16, 16);
            textTipoVehiculo.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(textTipoVehiculo);


            rvHistory.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT
            ));
        }
    }

    /**
     * Fetches the business's branches by appending its id to the points URL; each element needs an
     * integer "id" and a string "nombre".
     */
    private void getSucursals() {
        customLoader.show("Cargando...");
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                ApiService.getInstance(getContext()).points(1).concat(String.valueOf(user.getIdBusiness())),
                null,
                response -> {
                    // A fragment left before the answer only drops its loader.
                    if (getContext() == null) {
                        customLoader.dismiss();
                        return;
                    }
                    sucursals.clear();
                    // An element that fails to parse is skipped with a toast and the loop goes on,
                    // so the spinner still lists the branches that did parse.
                    for (int i = 0; i < response.length(); i++) {
                        try {
                            JSONObject object = response.getJSONObject(i);
                            Sucursal sucursal = new Sucursal();
                            sucursal.setId(object.getInt("id"));
                            sucursal.setName(object.getString("nombre"));

                            sucursals.add(sucursal);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Error al extraer documentos", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The placeholder goes first, and setting the new adapter puts the spinner
                    // back on its first entry, so no branch is selected after a reload.
                    List<String> list = new ArrayList<>();
                    list.add("Seleccione...");
                    for (Sucursal type : sucursals) {
                        list.add(type.getName());
                    }

                    ArrayAdapter adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, list);
                    spinnerSucursal.setAdapter(adapter);
                    customLoader.dismiss();
                }, error -> {
            customLoader.dismiss();
            if (getContext() != null) Toast.makeText(getContext(), "Error de conexion", Toast.LENGTH_SHORT).show();
            error.printStackTrace();
        });
        CustomRequest.queue(getContext()).add(jsonArrayRequest);
    }
}
