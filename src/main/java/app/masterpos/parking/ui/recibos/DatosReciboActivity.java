/*
 * Shows one receipt, fetched from the server by the id passed in the starting intent, and lets the
 * user print it. onCreate reads the id and the stored user, binds the views in initView and then
 * calls getData, whose callback fills the text views. The print button reads those views back, so
 * a ticket reflects whatever the last successful load put on screen. printRecibo hands the values
 * to the shared PrinterService, which calls back once a printer is chosen and connected.
 */
package app.masterpos.parking.ui.recibos;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.printer.PrinterService;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.helper.ui.CustomToast;
import app.masterpos.parking.model.UserModel;

import com.google.android.material.button.MaterialButton;

import org.json.JSONObject;

public class DatosReciboActivity extends AppCompatActivity {
    private LinearLayout viewSuccess;
    CustomLoader customLoader;
    private ConstraintLayout main;
    private TextView textTitle;
    private ImageView imageViewQr;
    private TextView textPlaca;
    private TextView textTipoVehiculo;
    private TextView textFechaIngreso;
    private TextView textFechaSalida;
    private TextView textTiempo;
    private TextView textValor;
    private TextView textFooter;
    private MaterialButton btnNuevoIngreso;
    private MaterialButton btnPrint;
    /**
     * Built from the user JSON kept in SharedHelper; it supplies the business name, header and
     * footer for both the screen and the printed ticket.
     */
    private UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datos_recibo);

        // The key "id" matches the extra that RecibosFragment puts on the intent when a table row
        // is tapped.
        String id = getIntent().getStringExtra("id");
        customLoader = new CustomLoader(this);
        userModel = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(DatosReciboActivity.this, SharedHelper.KEY_USER)));
        // Views must be bound before getData, because its success callback writes straight into
        // them.
        initView();
        getData(id);
    }


    /**
     * Shows the loader, then queues an array-style request for the receipt id. The listener fills
     * the views on success, and finallyRequest hides the loader whatever the outcome.
     */
    private void getData(String id) {
        customLoader.show("Cargando...");
        CustomRequest customRequest = new CustomRequest(ApiService.getInstance(this).datosRecibo(1, id), new CustomRequest.Listener() {
            @Override
            public void success(String message, JSONObject object) {
                System.out.println(object);
                // The receipt arrives as the first element of the "data" array;
                // JSONArray.optJSONObject(0) yields null instead of throwing when the array is
                // empty.
                JSONObject data = CustomRequest.getArray(object, "data").optJSONObject(0);

                textPlaca.setText(CustomRequest.getValue(data, "placa"));
                textFechaIngreso.setText(CustomRequest.getValue(data, "hora_ingreso"));
                textFechaSalida.setText(CustomRequest.getValue(data, "hora_salida"));
                // The Tiempo field is filled from the "tarifa" key, and the print button later
                // sends its two parts as "Tiempo" and "Unidad".
                textTiempo.setText(CustomRequest.getValue(data, "tarifa"));
                textValor.setText(CustomRequest.getValue(data, "valor"));
                textFooter.setText(userModel.getFooter());
                textTipoVehiculo.setText(CustomRequest.getValue(data, "tipo_vehiculo"));
            }

            @Override
            public void error(JSONObject object) {
                // A rejected request shows the server's message and keeps the screen open, while
                // serverError below shows a fixed text and closes it.
                CustomToast.error(DatosReciboActivity.this, CustomRequest.getValue(object, "message"));
            }

            @Override
            public void serverError() {
                CustomToast.error(DatosReciboActivity.this, "Error al extraer informacion");
                finish();
            }

            @Override
            public void finallyRequest() {
                customLoader.dismiss();
            }
        });
        CustomRequest.queue(DatosReciboActivity.this).add(customRequest.httpRequestArray());
    }

    /**
     * Only the time, unit, value and the two timestamps come in as arguments. The plate, business
     * name, header and footer are read when the printer answers, from the plate view and
     * userModel.
     */
    private void printRecibo(String tiempo, String unidad, String valor, String fechaIngreso, String fechaSalida) {
        // The listener is set before selectPrinter, because the chosen printer reports back
        // through it, either with an error text or with a connected service.
        PrinterService.getInstance(DatosReciboActivity.this).setListener(new PrinterService.Listener() {
            @Override
            public void hasError(String error) {
                CustomToast.error(DatosReciboActivity.this, error);
            }

            @Override
            public void success(PrinterService printerService) {
                // Blank lines before the header and after the footer give paper feed at the top
                // and bottom of the ticket.
                printerService.writePrinter("\n\n\n", "left");
                printerService.writePrinter(userModel.getBusinessName(), "center");
                printerService.writePrinter(userModel.getHeader(), "center");
                printerService.writePrinter("\n", "center");
                printerService.writePrinter("Placa: " + textPlaca.getText().toString(), "left");
                printerService.writePrinter("Ingreso: " + fechaIngreso, "left");
                printerService.writePrinter("Salida: " + fechaSalida, "left");
                printerService.writePrinter("Tiempo: " + tiempo, "left");
                printerService.writePrinter("Unidad: " + unidad, "left");
                printerService.writePrinter("Valor: $" + valor, "left");
                printerService.writePrinter("", "left");
                printerService.writePrinter(userModel.getFooter(), "center");
                printerService.writePrinter("\n\n", "left");

                // Closing after the last line ends this ticket; the next print goes through
                // selectPrinter again.
                printerService.closeConnection();
            }
        }).selectPrinter();
    }

    private void initView() {
        main = findViewById(R.id.main);
        viewSuccess = findViewById(R.id.viewSuccess);
        textTitle = findViewById(R.id.textTitle);
        imageViewQr = findViewById(R.id.imageViewQr);
        textPlaca = findViewById(R.id.textPlaca);
        textFechaIngreso = findViewById(R.id.textFechaIngreso);
        textFechaSalida = findViewById(R.id.textFechaSalida);
        textTiempo = findViewById(R.id.textTiempo);
        textValor = findViewById(R.id.textValor);
        textFooter = findViewById(R.id.textFooter);
        btnNuevoIngreso = findViewById(R.id.btnNuevoIngreso);
        btnPrint = findViewById(R.id.btnPrint);
        textTipoVehiculo = findViewById(R.id.textTipoVehiculo);

        // Values are read from the views at click time. It needs textTiempo ("tiempo unidad") to
        // contain a space, as the reprint in SalidaFragment does. A leading "$ " is stripped so
        // that "$ 5000" prints as "Valor: $5000". Text without that prefix passes unchanged.
        btnPrint.setOnClickListener(v -> printRecibo(textTiempo.getText().toString().split(" ")[0], textTiempo.getText().toString().split(" ")[1], textValor.getText().toString().replace("$ ", ""),
                textFechaIngreso.getText().toString(), textFechaSalida.getText().toString()));

        // The new-entry button only finishes this activity, returning to the screen that started
        // it.
        btnNuevoIngreso.setOnClickListener(v -> finish());
    }
}
