/*
 * A parking-exit screen that takes a plate (prefilled from the constructor), loads the tariff
 * types from the API and shows one button per tariff in a two-column grid. Tapping a tariff, or
 * the save button, posts the exit and fills a success panel with time, unit, value and entry/exit
 * dates from the response. It then prints a receipt through PrinterService. View fields are bound
 * in initView and must exist before getTarifas, initState or any callback touches them.
 * tarifaSelected and etPlaca are the shared state that generateSalida reads when it builds the
 * request.
 */
package app.masterpos.parking.ui.vehiculos;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.SeparatorTextWatcher;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.UtilGlobal;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.printer.PrinterService;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.helper.ui.CustomToast;
import app.masterpos.parking.model.TipoTarifa;
import app.masterpos.parking.model.UserModel;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalidaFragment extends Fragment {


    //PRINCIPAL
    private MaterialButton btnVolverTarifa;

    private LinearLayout layouTarifa;

    private TableLayout tableLayoutTarifa;

    private TextView text;
    private TableLayout tableLayout;
    private LinearLayout layoutSelected;
    private TextView textTipo;
    private ImageView imageTipo;
    private LinearLayout layoutPrimary;
    private TextInputEditText etPlaca;
    private LinearLayout layoutSecondary;
    private MaterialButton btnBack;
    private MaterialButton btnSave;
    private UserModel userModel;

    private List<TipoTarifa> tarifaModelList;

    /**
     * Id of the last tariff button tapped; stays 0 until one is tapped, and that value is what
     * btnSave sends.
     */
    private int tarifaSelected = 0;
    private int montoTarifaSelected = 0;

    private String placa;

    private TextView textPrice;

    private TextView tvTitle;
    private CustomLoader customLoader;

    private LinearLayout layoutMain;
    private LinearLayout viewSuccess;
    private TextView textTitle;
    private ImageView imageViewQr;
    private TextView textPlaca;
    private TextView textTiempo;
    private TextView textValor;
    private TextView textFooter;
    private MaterialButton btnNuevoIngreso;

    /**
     * The plate passed here is only stored; initView later copies it into etPlaca, so the field
     * starts filled.
     */
    public SalidaFragment(String placa) {
        this.placa = placa;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_salida, container, false);

        customLoader = new CustomLoader(getContext());

        // Parses the stored user JSON once per view creation; generateSalida needs its id and the
        // receipt needs its business name, header and footer.
        userModel   = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(getContext(), SharedHelper.KEY_USER)));

        tarifaModelList = new ArrayList<>();

        // Views are bound first because getTarifas shows the loader and initState changes
        // visibility of bound views right after.
        initView(view);

        getTarifas();
        initState();
        return  view;
    }

    private void getTarifas() {
        customLoader.show("Cargando tarifario");
        // The request is asynchronous: this method returns at once, and the tariff buttons only
        // appear once success runs loadTableTarifa.
        CustomRequest customRequest = new CustomRequest(ApiService.getInstance(getContext()).tipoTarifa(1), new CustomRequest.Listener() {
            @Override
            public void success(String message, JSONObject response) {
                JSONArray array = CustomRequest.getArray(response, "data");
                // Clearing first lets each successful response replace the list instead of
                // appending to entries from a previous load.
                tarifaModelList.clear();
                for(int i = 0; i < array.length(); i++) {
                    TipoTarifa tarifaModel = new TipoTarifa();
                    JSONObject object = CustomRequest.getObject(array, i);
                    tarifaModel.setId(CustomRequest.getInt(object, "id"));
                    tarifaModel.setNombre(CustomRequest.getValue(object, "nombre"));
                    tarifaModelList.add(tarifaModel);
                }
                // Only id and nombre are read from each entry, so the buttons built next carry
                // just those two values.
                loadTableTarifa();
            }

            @Override
            public void error(JSONObject objectError) {
                CustomToast.error(getContext(), CustomRequest.getValue(objectError, "message"));
            }

            @Override
            public void serverError() {
                CustomToast.error(getContext(), "Tuvimos un problema inesperado. Por favor, inténtalo de nuevo más tarde.");
            }

            @Override
            public void finallyRequest() {
                // Runs after success, error or server error, so the loader opened at the start is
                // closed whichever way the call ends.
                customLoader.dismiss();
            }
        });
        RequestQueue requestQueue = CustomRequest.queue(getContext());
        requestQueue.add(customRequest.httpRequestArray());
    }

    /**
     * Shared reset for the entry panel, used on creation, by both back buttons and after a receipt
     * prints: the tariff grid stays visible and the other panels are hidden.
     */
    private void initState() {
        layoutSecondary.setVisibility(View.GONE);
        layoutSelected.setVisibility(View.GONE);
        tableLayout.setVisibility(View.VISIBLE);
        layouTarifa.setVisibility(View.GONE);
        textPrice.setText("");
    }

    private void loadTableTarifa() {

        TableRow row = null;

        for (int i = 0; i < tarifaModelList.size(); i++) {
            // Even indexes start a new row, so tariffs pair up as 0-1, 2-3 and so on. With 3
            // tariffs, row one holds buttons 0 and 1 and row two holds button 2.
            if (i % 2 == 0) {
                // Crear un nuevo TableRow para dos botones
                row = new TableRow(getContext());
                tableLayout.addView(row);
            }

            // Configuración para los botones
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            );
            params.setMarginStart(8);
            // Weight 1 with wrap_content width makes the buttons share the row width equally
            // rather than sizing to their text.
            params.weight = 1;

            // Captured per iteration so each click listener keeps its own tariff, not the loop
            // index.
            TipoTarifa tipoTarifa = tarifaModelList.get(i);

            // Crear y configurar un nuevo MaterialButton
            MaterialButton button = (MaterialButton) LayoutInflater.from(getContext()).inflate(R.layout.btn_layout_options, null, false);

            button.setLayoutParams(params);
            button.setText(tarifaModelList.get(i).getNombre());
            button.setTextColor(Color.WHITE);
            button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // A tap records the tariff and shows its name, then posts the exit immediately if a
            // plate is present; no separate confirm step is needed.
            button.setOnClickListener(view -> {
                tarifaSelected = tipoTarifa.getId();
                textTipo.setText(tipoTarifa.getNombre());

                if(etPlaca.getText().toString().isEmpty()) {
                    CustomToast.info(getContext(), "Debe ingresar la placa");
                } else {
                    generateSalida();
                }

            });

            // Agregar el botón al TableRow
            row.addView(button);

            // Si es el último botón y hay un solo botón en esta fila, agregar TextView vacío
            if (i == tarifaModelList.size() - 1 && tarifaModelList.size() % 2 != 0) {
                // With an odd count, such as 3, this filler goes after the last button so the
                // final row also has two cells.
                TextView emptyTextView = new TextView(getContext());
                emptyTextView.setText(""); // O puedes dejarlo vacío como espacio en blanco
                emptyTextView.setPadding(16, 16, 16, 16); // Ajustar padding si es necesario
                row.addView(emptyTextView);
            }
        }
    }


    /**
     * Builds the exit request from the current plate text, the last tapped tariff id and the
     * logged-in user id; both the tariff buttons and btnSave end here.
     */
    private void generateSalida() {
        HashMap<String, String> params = new HashMap<>();
        params.put("placa", etPlaca.getText().toString());
        params.put("tipo_tarifa", String.valueOf(tarifaSelected));
        params.put("user_id", userModel.getId());
        customLoader.show("Generando salida");

        // Sent as a JSON body via POST, unlike the tariff load, which uses httpRequestArray on a
        // GET-style call.
        CustomRequest customRequest = new CustomRequest(Request.Method.POST,
                ApiService.getInstance(getContext()).salida(1), new JSONObject(params), new CustomRequest.Listener() {
            @Override
            public void success(String message, JSONObject response) {
                CustomToast.success(getContext(), "Salida generada correctamente.");

                // The plate is taken from the input at response time, so edits made while the
                // request is pending show up here and on the receipt.
                textPlaca.setText(etPlaca.getText().toString());
                // Tiempo and unidad are joined with a single space; the reprint handler splits on
                // that space to recover them.
                textTiempo.setText(CustomRequest.getValue(response, "tiempo") + " " + CustomRequest.getValue(response, "unidad"));
                // "valor" must parse as a number; btnPrint reads its digits back.
                textValor.setText("$ " + UtilGlobal.formatNumber(Double.valueOf(CustomRequest.getValue(response, "valor"))));
                textFechaIngreso.setText(CustomRequest.getValue(response, "fecha_ingreso"));
                textFechaSalida.setText(CustomRequest.getValue(response, "fecha_salida"));

                // Switches from the entry layout to the success panel; btnNuevoIngreso reverses
                // this.
                layoutMain.setVisibility(View.GONE);
                viewSuccess.setVisibility(View.VISIBLE);
                textFooter.setText(userModel.getFooter());
                textTitle.setText(userModel.getHeader());

                // Printing starts right after the panel is filled, using the raw response strings
                // rather than the formatted texts.
                printRecibo(CustomRequest.getValue(response, "tiempo"),
                        CustomRequest.getValue(response, "unidad"),
                        CustomRequest.getValue(response, "valor"),
                        CustomRequest.getValue(response, "fecha_ingreso"),
                        CustomRequest.getValue(response, "fecha_salida"));
            }

            @Override
            public void error(JSONObject objectError) {
                // Error bodies for this call are read from the "error" key, while the tariff load
                // reads "message".
                CustomToast.error(getContext(), CustomRequest.getValue(objectError, "error"));
            }

            @Override
            public void serverError() {
                CustomToast.error(getContext(), "Tuvimos un problema inesperado. Por favor, inténtalo de nuevo más tarde.");

            }

            @Override
            public void finallyRequest() {
                customLoader.dismiss();

            }
        });
        RequestQueue requestQueue = CustomRequest.queue(getContext());
        requestQueue.add(customRequest.httpRequest());


    }

    /**
     * Called both after a successful exit and from btnPrint, so every argument comes in as a
     * string and valor is parsed to a double again for formatting.
     */
    private void printRecibo(String tiempo, String unidad, String valor, String fecha_ingreso, String fecha_salida) {
        PrinterService printerService = PrinterService.getInstance(getContext());

        // The receipt is written only in the listener's success callback, which gets the
        // PrinterService to write to; on error only a toast is shown and the form is left as it
        // was.
        printerService.setListener(new PrinterService.Listener() {
            @Override
            public void hasError(String error) {
                CustomToast.error(getContext(), error);
            }

            @Override
            public void success(PrinterService printerService) {
                // Lines go out in receipt order: blank feed, business name and header centred,
                // then the exit data left-aligned, then footer and trailing feed.
                printerService.writePrinter("\n\n\n", "left");
                printerService.writePrinter(userModel.getBusinessName(), "center");
                printerService.writePrinter(userModel.getHeader(), "center");
                printerService.writePrinter("\n", "center");
                // The plate is read from the success panel, not etPlaca, so a reprint still shows
                // it after etPlaca is cleared below.
                printerService.writePrinter("Placa: "+ textPlaca.getText().toString(), "left");
                printerService.writePrinter("Ingreso: "+ fecha_ingreso, "left");
                printerService.writePrinter("Salida: "+ fecha_salida, "left");
                printerService.writePrinter("Tiempo: "+ tiempo, "left");
                printerService.writePrinter("Unidad: "+ unidad, "left");
                printerService.writePrinter("Valor: $"+ UtilGlobal.formatNumber(Double.valueOf(valor)), "left");
                printerService.writePrinter("", "left");
                printerService.writePrinter(userModel.getFooter(), "center");
                printerService.writePrinter("\n\n", "left");
                // The connection is closed before the UI reset; initState and the cleared plate
                // prepare the entry panel for the next vehicle.
                printerService.closeConnection();
                initState();

                etPlaca.setText("");
            }
        }).selectPrinter();
    }

    /**
     * Binds every view and wires the buttons; the success-panel and date views are bound here too,
     * before generateSalida's callback can write to them.
     */
    private void initView(View view) {

        tvTitle = view.findViewById(R.id.tvTitle);

        tableLayout = view.findViewById(R.id.tableLayout);
        layoutSelected = view.findViewById(R.id.layoutSelected);
        textTipo = view.findViewById(R.id.textTipo);
        layoutPrimary = view.findViewById(R.id.layoutPrimary);
        etPlaca = view.findViewById(R.id.etPlaca);
        layoutSecondary = view.findViewById(R.id.layoutSecondary);
        btnBack = view.findViewById(R.id.btnBack);
        btnSave = view.findViewById(R.id.btnSave);
        imageTipo = view.findViewById(R.id.imageTipo);

        // Both back buttons only reset the panels through initState; the plate text and selected
        // tariff are kept.
        btnBack.setOnClickListener(view1 -> {
            initState();
        });

        layouTarifa = view.findViewById(R.id.layouTarifa);
        text = view.findViewById(R.id.text);
        tableLayoutTarifa = view.findViewById(R.id.tableLayoutTarifa);
        btnVolverTarifa = view.findViewById(R.id.btnVolverTarifa);

        btnVolverTarifa.setOnClickListener(view1 -> {
            initState();
        });

        textPrice = view.findViewById(R.id.textPrice);


        // Saves with whatever tariff was last tapped, unlike the tariff buttons, and does not
        // check that the plate is filled.
        btnSave.setOnClickListener(view1 -> {
            generateSalida();
        });

        // Fills the plate passed to the constructor; the user can still edit it before tapping a
        // tariff.
        etPlaca.setText(placa);

        layoutMain = view.findViewById(R.id.layoutMain);
        viewSuccess = view.findViewById(R.id.viewSuccess);
        textTitle = view.findViewById(R.id.textTitle);
        imageViewQr = view.findViewById(R.id.imageViewQr);
        textPlaca = view.findViewById(R.id.textPlaca);
        textTiempo = view.findViewById(R.id.textTiempo);
        textValor = view.findViewById(R.id.textValor);
        textFooter = view.findViewById(R.id.textFooter);
        btnNuevoIngreso = view.findViewById(R.id.btnNuevoIngreso);
        btnPrint = view.findViewById(R.id.btnPrint);

        // Goes back to the entry layout with an empty plate; the selected tariff and the success
        // texts are left as they were.
        btnNuevoIngreso.setOnClickListener(view1 -> {
            layoutMain.setVisibility(View.VISIBLE);
            etPlaca.setText("");
            viewSuccess.setVisibility(View.GONE);
        });

        textFechaIngreso = view.findViewById(R.id.textFechaIngreso);
        textFechaSalida = view.findViewById(R.id.textFechaSalida);

        // Reprint rebuilds the arguments from the shown texts. It needs textTiempo to contain a
        // space, and takes the bare digits of the formatted textValor written in generateSalida.
        btnPrint.setOnClickListener(view1 -> {
            printRecibo(textTiempo.getText().toString().split(" ")[0],
                    textTiempo.getText().toString().split(" ")[1],
                    SeparatorTextWatcher.getOriginalString(textValor.getText().toString()),
                    textFechaIngreso.getText().toString(),
                    textFechaSalida.getText().toString());
        });
    }

    private MaterialButton btnPrint;
    private TextView textFechaIngreso;
    private TextView textFechaSalida;
}
