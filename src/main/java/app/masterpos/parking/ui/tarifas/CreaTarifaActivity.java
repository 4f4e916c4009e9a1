package app.masterpos.parking.ui.tarifas;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.SeparatorTextWatcher;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.helper.ui.CustomToast;
import app.masterpos.parking.model.TipoVehiculo;
import app.masterpos.parking.model.UserModel;

import com.android.volley.Request;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity para crear tarifas de vehículos.
 * 
 * Esta actividad proporciona una interfaz para crear o editar tarifas de estacionamiento
 * para diferentes tipos de vehículos. Permite configurar tarifas por minuto, fracción,
 * hora, mes, día y noche, con formateo automático de números.
 * 
 * Funcionalidades principales:
 * - Configuración de tarifas por tipo de vehículo
 * - Formateo automático de números con separadores
 * - Soporte para crear nuevas tarifas y editar existentes
 * - Gestión de estados activo/inactivo
 * - Comunicación con API REST para persistencia
 * 
 * 1. Spinner de tipo de vehículo:
 *    - Carga automática de tipos de vehículos desde API
 * 
 * 2. Campos de tarifa:
 *    - Valor por minuto (con formateo automático)
 *    - Valor por fracción (con formateo automático)
 *    - Valor por hora (con formateo automático)
 *    - Valor por día (con formateo automático)
 *    - Valor por noche (con formateo automático)
 *    - Valor por mes (con formateo automático)
 * 
 * 3. Estado de tarifa:
 *    - Radio buttons para activo/inactivo
 * 
 * Formateo automático de números:
 * - Utiliza SeparatorTextWatcher en todos los campos de valor
 * 
 * Flujo de trabajo:
 * 1. Inicialización: Carga datos del intent y configura la vista
 * 2. Carga de tipos de vehículos: Obtiene datos desde API
 * 3. Carga de datos existentes: Si es edición, carga información de la tarifa
 * 4. Captura de datos: Recoge información del formulario
 * 5. Limpieza: Quita el formato de los números
 * 6. Guardado: Envía datos a la API (crear o actualizar)
 * 
 * Modo edición vs creación:
 * - ID > 0: Modo edición (carga datos existentes y actualiza la tarifa)
 * - ID = 0: Modo creación (nueva tarifa con el tipo de vehículo seleccionado)
 * 
 * Integración de servicios:
 * - ApiService para comunicación con API REST
 * - CustomRequest para encapsular peticiones HTTP
 * - CustomLoader para mostrar estado de carga
 * - SharedHelper para obtener datos del usuario
 * 
 * @see TarifaFragment
 * @see SeparatorTextWatcher
 * @see ApiService
 */
public class CreaTarifaActivity extends AppCompatActivity {
    
    // ========== VARIABLES DE CONFIGURACIÓN ==========
    
    /** Indicador de carga */
    private CustomLoader customLoader;
    
    /** ID de la tarifa a editar (0 para nueva tarifa) */
    private int id;
    
    /** Lista de tipos de vehículos disponibles */
    private List<TipoVehiculo> tipoVehiculoList;
    
    // ========== COMPONENTES DE LA INTERFAZ ==========
    
    /** Layout principal de la actividad */
    private ConstraintLayout main;
    
    /** AppBar de la actividad */
    private AppBarLayout appbar;
    
    /** Toolbar de la actividad */
    private Toolbar toolbar;
    
    /** TextViews de títulos */
    private TextView tvTitleToolbar, tvTitle;
    
    // ========== COMPONENTES DEL FORMULARIO ==========
    
    /** Spinner para seleccionar tipo de vehículo */
    private Spinner spinnerType;
    
    /** Campo de texto para el nombre de la tarifa (actualmente no se usa) */
    private TextInputEditText etName;
    
    /** Campos de texto para los diferentes tipos de tarifa */
    private TextInputEditText etValorMinuto, etValorFraccion, etValorHora, etValorDia,etValorNoche, etValorMes;
    
    /** Layout para radio buttons de estado */
    private LinearLayout linearLayout9;
    
    /** Radio buttons para estado de tarifa */
    private RadioButton rbActive, rbInactive;
    
    /** Botones de acción */
    private MaterialButton btnBack, btnSave;
    
    /**
     * Método llamado cuando se crea la actividad.
     * Inicializa los componentes y carga los datos necesarios.
     * 
     * @param savedInstanceState Estado guardado de la actividad (puede ser null)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView() runs, because every findViewById() there reads
        // from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crea_tarifa);
        
        // Inicializar componentes
        customLoader = new CustomLoader(this);
        // Created before the first request so that success() can clear and refill it, and so
        // saveTarifa() can look up the selected type.
        tipoVehiculoList = new ArrayList<>();
        
        // Obtener ID de la tarifa desde el intent (0 para nueva tarifa)
        id = getIntent().getIntExtra("ID", 0);

        // Inicializar vistas y cargar tipos de vehículos
        initView();
        // Runs after initView() because its success handler sets the adapter on spinnerType and
        // may call getInfo(), which writes into the form fields.
        getTipoVehiculos();
    }

    /**
     * Obtiene la lista de tipos de vehículos disponibles desde la API.
     * Carga los datos en el spinner de tipo de vehículo y, si es modo edición,
     * carga la información de la tarifa específica.
     */
    private void getTipoVehiculos(){
        // Dismissed in finallyRequest(), so the loader closes on success, API error and server
        // error alike.
        customLoader.show("Cargando tipo vehiculos");
        CustomRequest customRequest = new CustomRequest(ApiService.getInstance(this).tipoVehiculo(1), new CustomRequest.Listener() {



            /**
             * Maneja la respuesta exitosa con la lista de tipos de vehículos.
             * Convierte el JSON a objetos TipoVehiculo y los carga en el spinner.
             * 
             * @param message Mensaje de respuesta del servidor
             * @param object Respuesta en formato JSON con la lista de tipos de vehículos
             */
            @Override
            public void success(String message, JSONObject object) {
                // Each entry's id goes into tipoVehiculoList and its name into list, in the same
                // order. Spinner position i therefore matches tipoVehiculoList index i, and both
                // getInfo() and saveTarifa() rely on that.
                JSONArray arr = CustomRequest.getArray(object, "data");
                // Clearing first means a repeated load replaces the types instead of appending
                // duplicates that would shift the index mapping.
                tipoVehiculoList.clear();
                List<String> list = new ArrayList<>();

                // Procesar cada tipo de vehículo del JSON
                for (int i = 0; i < arr.length(); i++)
                {
                    TipoVehiculo tipoVehiculo = new TipoVehiculo();
                    JSONObject obj = CustomRequest.getObject(arr, i);
                    tipoVehiculo.setId(CustomRequest.getInt(obj, "id"));
                    tipoVehiculo.setNombre(CustomRequest.getValue(obj, "nombre"));
                    tipoVehiculoList.add(tipoVehiculo);
                    list.add(tipoVehiculo.getNombre());
                }

                // Configurar el adaptador del spinner con los tipos de vehículos
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(CreaTarifaActivity.this, android.R.layout.simple_spinner_dropdown_item, list);
                // An empty "data" array leaves the spinner with no items. saveTarifa() in create
                // mode needs at least one.
                spinnerType.setAdapter(adapter);
                
                // Si hay ID > 0, cargar información específica de la tarifa
                if (id > 0)
                {
                    // getInfo() is chained here, not called from onCreate(), so the type list and
                    // spinner are already filled when it searches for the tarifa's vehicle type.
                    getInfo();
                }
            }

            /**
             * Maneja cuando la API retorna un error específico.
             * Muestra un mensaje de error al usuario.
             * 
             * @param object Objeto JSON con información del error
             */
            @Override
            public void error(JSONObject object) {
                CustomToast.error(CreaTarifaActivity.this, CustomRequest.getValue(object, "message"));
            }

            /**
             * Maneja errores del servidor.
             * Muestra un mensaje de error genérico al usuario.
             */
            @Override
            public void serverError() {
                CustomToast.error(CreaTarifaActivity.this, "Tuvimos un problema inesperado. Por favor, inténtalo de nuevo más tarde.");
            }

            /**
             * Se ejecuta al finalizar la petición, independientemente del resultado.
             * Oculta el indicador de carga.
             */
            @Override
            public void finallyRequest() {
                customLoader.dismiss();
            }
        });
        CustomRequest.queue(this).add(customRequest.httpRequestArray());
    }

    /**
     * Obtiene la información de una tarifa específica desde la API.
     * Se utiliza cuando se está editando una tarifa existente (ID > 0).
     * Carga los valores en los campos del formulario y selecciona el tipo de vehículo correspondiente.
     */
    private void getInfo(){
        customLoader.show("Cargando informacion");
        CustomRequest customRequest = new CustomRequest(ApiService.getInstance(this).tarifaById(1, String.valueOf(id)), new CustomRequest.Listener() {
            @Override
            public void success(String message, JSONObject object) {
                // The SeparatorTextWatchers are attached in initView() before this runs, so each
                // loaded value passes through the same formatting as typed input.
                etValorFraccion.setText(CustomRequest.getValue(object, "valor_fraccion"));
                etValorMinuto.setText(CustomRequest.getValue(object, "valor_minuto"));
                etValorHora.setText(CustomRequest.getValue(object, "valor_hora"));
                etValorMes.setText(CustomRequest.getValue(object, "valor_mes"));
                etValorDia.setText(CustomRequest.getValue(object, "valor_dia"));
                etValorNoche.setText(CustomRequest.getValue(object,"valor_noche"));
                // Only estado_id 2 checks the inactive button. saveTarifa() writes the same code,
                // 1 for active and 2 otherwise.
                rbInactive.setChecked(CustomRequest.getInt(object, "estado_id") == 2);
                // Counts the entries before the one whose id equals "tipo_vehiculo". For example,
                // ids [3, 5, 7] and tipo_vehiculo 7 give position 2.
                int position = 0;
                for (TipoVehiculo t: tipoVehiculoList)
                {
                    if (t.getId() == CustomRequest.getInt(object, "tipo_vehiculo")){
                        break;
                    }
                    position++;
                }
                // Skips the selection when the type request returned no entries.
                if (spinnerType.getCount()>0){
                    spinnerType.setSelection(position, true);
                }
            }

            @Override
            public void error(JSONObject object) {
                CustomToast.error(CreaTarifaActivity.this, CustomRequest.getValue(object, "message"));
            }

            @Override
            public void serverError() {
                CustomToast.error(CreaTarifaActivity.this, "Tuvimos un problema inesperado. Por favor, inténtalo de nuevo más tarde.");
            }

            @Override
            public void finallyRequest() {
                customLoader.dismiss();
            }
        });
        CustomRequest.queue(this).add(customRequest.httpRequest());
    }

    /**
     * Guarda la información de la tarifa en la API.
     * Puede crear una nueva tarifa o actualizar una existente según el modo.
     * Incluye la limpieza de formato de números antes del envío.
     */
    private void saveTarifa(){
        // Obtener información del usuario desde las preferencias compartidas
        UserModel userModel = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(this, SharedHelper.KEY_USER)));
        
        // Preparar datos del formulario
        HashMap<String, String> body = new HashMap<>();
        
        // Valores sin el formato aplicado por SeparatorTextWatcher
        body.put("valor_minuto", SeparatorTextWatcher.getOriginalString(etValorMinuto.getText().toString()));
        // Each value is sent without the display formatting the watcher adds, so the body carries
        // the bare number.
        body.put("valor_fraccion", SeparatorTextWatcher.getOriginalString(etValorFraccion.getText().toString()));
        body.put("valor_hora", SeparatorTextWatcher.getOriginalString(etValorHora.getText().toString()));
        body.put("valor_mes", SeparatorTextWatcher.getOriginalString(etValorMes.getText().toString()));
        body.put("valor_dia", SeparatorTextWatcher.getOriginalString(etValorDia.getText().toString()));
        body.put("valor_noche", SeparatorTextWatcher.getOriginalString(etValorNoche.getText().toString()));
        // Active maps to 1 and anything else to 2, the same codes getInfo() reads back.
        body.put("estado_id", String.valueOf(rbActive.isChecked() ? 1 : 2));
        // userModel above is read in both modes but is only used in create mode.
        String URL;
        
        // Determinar la URL y configurar campos según el modo (crear o editar)
        if(id > 0)
        {
            // Modo edición: actualizar tarifa existente
            URL = ApiService.getInstance(this).tarifaUpdate(1);
            // The edit body identifies the tarifa by tarifa_id only and carries no tipo_vehiculo
            // or user_id.
            body.put("tarifa_id", String.valueOf(id));
        }
        else
        {
            // Modo creación: nueva tarifa
            URL = ApiService.getInstance(this).crearTarifa(1);
            // The spinner position indexes tipoVehiculoList directly, which relies on the matching
            // order built in getTipoVehiculos(). Without a loaded type nothing is sent.
            if (tipoVehiculoList.isEmpty()) {
                CustomToast.error(this, "Seleccione el tipo de vehículo");
                return;
            }
            body.put("tipo_vehiculo", String.valueOf(tipoVehiculoList.get(spinnerType.getSelectedItemPosition()).getId()));
            body.put("user_id", userModel.getId());
        }
        
        customLoader.show("Guardando");
        // The HashMap is sent as a flat JSON object whose values are all strings.
        CustomRequest customRequest = new CustomRequest(Request.Method.POST, URL, new JSONObject(body), new CustomRequest.Listener() {
            @Override
            public void success(String message, JSONObject object) {
                // The success toast shows the response's "status" field.
                CustomToast.success(CreaTarifaActivity.this, CustomRequest.getValue(object, "status"));
                // Closing returns to TarifaFragment, whose onStart() reloads the table, so the
                // saved change appears there.
                finish();
            }

            @Override
            public void error(JSONObject object) {
                // Save errors read the "error" key, while the two load requests read "message".
                CustomToast.error(CreaTarifaActivity.this, CustomRequest.getValue(object, "error"));
            }

            @Override
            public void serverError() {
                CustomToast.error(CreaTarifaActivity.this, "Tuvimos un problema inesperado. Por favor, inténtalo de nuevo más tarde.");
            }

            @Override
            public void finallyRequest() {
                customLoader.dismiss();
            }
        });
        CustomRequest.queue(this).add(customRequest.httpRequest());
    }

    /**
     * Inicializa todos los componentes de la interfaz de usuario.
     * 
     * Configura:
     * - Referencias a todas las vistas del layout
     * - Listeners para formateo automático de números
     * - Listeners para botones de navegación
     * - Listener para botón de guardado
     */
    private void initView(){
        // Inicializar referencias a las vistas del layout
        main = findViewById(R.id.main);
        appbar = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        tvTitleToolbar = findViewById(R.id.tvTitleToolbar);
        tvTitle = findViewById(R.id.tvTitle);
        spinnerType = findViewById(R.id.spinnerType);
        etName = findViewById(R.id.etName);
        etValorMinuto = findViewById(R.id.etValorMinuto);
        etValorFraccion = findViewById(R.id.etValorFraccion);
        etValorHora = findViewById(R.id.etValorHora);
        etValorDia = findViewById(R.id.etValorDia);
        etValorNoche = findViewById(R.id.etValorNoche);
        etValorMes = findViewById(R.id.etValorMes);
        linearLayout9 = findViewById(R.id.linearLayout9);
        rbActive = findViewById(R.id.rbActive);
        rbInactive = findViewById(R.id.rbInactive);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        
        // ========== CONFIGURACIÓN DE FORMATEO AUTOMÁTICO ==========
        // Agrega SeparatorTextWatcher a cada campo de valor para formatear mientras el usuario escribe.
        etValorMinuto.addTextChangedListener(new SeparatorTextWatcher(etValorMinuto));
        // All six watchers are attached here, before getInfo() can fill the fields, so loaded and
        // typed values are formatted the same way.
        etValorFraccion.addTextChangedListener(new SeparatorTextWatcher(etValorFraccion));
        etValorHora.addTextChangedListener(new SeparatorTextWatcher(etValorHora));
        etValorMes.addTextChangedListener(new SeparatorTextWatcher(etValorMes));
        etValorNoche.addTextChangedListener(new SeparatorTextWatcher(etValorNoche));
        etValorDia.addTextChangedListener(new SeparatorTextWatcher(etValorDia));
        // ========== CONFIGURACIÓN DE BOTONES ==========
        // Botón de regreso: cierra la actividad.
        btnBack.setOnClickListener(v -> finish());
        
        // Botón de guardado: inicia el proceso de guardado de la tarifa.
        btnSave.setOnClickListener(v -> saveTarifa());
    }
}
