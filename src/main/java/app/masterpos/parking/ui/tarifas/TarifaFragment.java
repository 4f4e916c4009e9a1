package app.masterpos.parking.ui.tarifas;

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

import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.UtilGlobal;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.helper.ui.CustomToast;
import app.masterpos.parking.model.TarifaModel;
import app.masterpos.parking.model.UserModel;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment principal para mostrar y gestionar el tarifario de vehículos.
 * 
 * Este fragment proporciona una vista de tabla con todas las tarifas disponibles
 * para diferentes tipos de vehículos, incluyendo valores por minuto, fracción, hora, mes, día y noche.
 * Permite crear nuevas tarifas y editar existentes.
 * 
 * Funcionalidades principales:
 * - Visualización de tarifas en formato de tabla
 * - Carga de datos desde API REST
 * - Creación de nuevas tarifas mediante FloatingActionButton
 * - Edición de tarifas existentes tocando la fila
 * - Actualización automática al regresar al fragment
 * - Manejo de estados de carga y errores
 * 
 * Interfaz de usuario:
 * - TableLayout para mostrar datos en formato tabular
 * - Headers con nombres de columnas
 * - Datos organizados en filas con información de cada tarifa
 * - FloatingActionButton para agregar nuevas tarifas
 * - Click en cualquier fila para editar la tarifa correspondiente
 * 
 * Flujo de datos:
 * 1. Inicialización: onCreate() configura el fragment
 * 2. Creación de vista: onCreateView() infla el layout
 * 3. Carga de datos: getTarifas() obtiene tarifas desde API
 * 4. Mostrar datos: loadTable() crea la tabla dinámicamente
 * 5. Interacción: Click en filas o FAB para navegación
 * 6. Actualización: onStart() refresca datos al regresar
 * 
 * Información de cada tarifa:
 *    - ID de la tarifa
 *    - Nombre del tipo de vehículo
 *    - Valor por minuto (formateado)
 *    - Valor por fracción (formateado)
 *    - Valor por hora (formateado)
 *    - Valor por mes (formateado)
 *    - Valor por día (formateado)
 *    - Valor por noche (formateado)
 * 
 * Navegación:
 * - FloatingActionButton: Navega a CreaTarifaActivity para crear nueva tarifa
 * - Click en fila: Navega a CreaTarifaActivity para editar tarifa existente
 * 
 * @see CreaTarifaActivity
 * @see TarifaModel
 */
public class TarifaFragment extends Fragment {
    
    // ========== VARIABLES DE DATOS ==========
    
    /** Lista de modelos de tarifas obtenidos desde la API */
    private List<TarifaModel> tarifaModelList;
    
    /** Indicador de carga para mostrar progreso de operaciones */
    private CustomLoader customLoader;
    
    // ========== COMPONENTES DE LA INTERFAZ ==========
    
    /** Botón flotante para crear nuevas tarifas */
    private FloatingActionButton btnAdd;
    
    /** Tabla para mostrar las tarifas en formato tabular */
    private TableLayout tableLayout;
    
    /** TextView del título (actualmente no se usa) */
    private TextView textView6;


    /**
     * Método llamado cuando se crea el fragment.
     * 
     * @param savedInstanceState Estado guardado del fragment (puede ser null)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Infla y configura la vista del fragment.
     * Inicializa todos los componentes y carga los datos de tarifas.
     * 
     * @param inflater Inflador de layout para crear la vista
     * @param container Contenedor padre donde se agregará la vista
     * @param savedInstanceState Estado guardado del fragment (puede ser null)
     * @return Vista inflada y configurada del fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflar el layout del fragment de tarifario
        View view = inflater.inflate(R.layout.fragment_tarija, container, false);
        
        // Inicializar todos los componentes de la interfaz
        initView(view);
        
        // Inicializar listas y utilidades
        tarifaModelList = new ArrayList<>();
        // Created after initView() but before getTarifas(), which shows this loader immediately.
        customLoader = new CustomLoader(getContext());
        
        // Cargar desde la API
        getTarifas();
        
        return view;
    }

    /**
     * Obtiene la lista de tarifas desde la API REST.
     * Carga todas las tarifas disponibles para mostrar en la tabla.
     * Maneja respuestas exitosas y errores de red.
     */
    private void getTarifas(){
        // Closed in finallyRequest() whatever the outcome.
        customLoader.show("Cargando tarifario");
        
        // Obtener información del usuario desde las preferencias compartidas
        UserModel userModel = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(getContext(), SharedHelper.KEY_USER)));
        
        // Crear petición HTTP para obtener tarifas del usuario
        CustomRequest customRequest = new CustomRequest(ApiService.getInstance(getContext()).tarifas(1, userModel.getId()), new CustomRequest.Listener() {



            /**
             * Maneja la respuesta exitosa con la lista de tarifas.
             * Convierte el JSON a objetos TarifaModel y actualiza la tabla.
             * 
             * @param message Mensaje de respuesta del servidor
             * @param object Respuesta en formato JSON con la lista de tarifas
             */
            @Override
            public void success(String message, JSONObject object) {
                // A fragment left before the answer has no context to draw or toast with.
                if (getContext() == null) return;
                // The list is read from the "tarifas" key, unlike the vehicle types, which come
                // from "data".
                JSONArray arr = CustomRequest.getArray(object, "tarifas");
                // Both onCreateView() and onStart() trigger a load, so two responses can arrive.
                // Clearing first makes each response replace the list instead of adding to it.
                tarifaModelList.clear();
                
                // Procesar cada tarifa del JSON
                for (int i = 0; i < arr.length(); i++)
                {
                    TarifaModel tarifaModel = new TarifaModel();
                    JSONObject obj = CustomRequest.getObject(arr, i);
                    // Stored under "tarifa_id" here. A row click later passes this id as the "ID"
                    // extra, and CreaTarifaActivity uses it to request that tarifa.
                    tarifaModel.setId(CustomRequest.getInt(obj, "tarifa_id"));
                    // Amounts are kept as ints and formatted only when shown in the table.
                    tarifaModel.setValorFraccion(CustomRequest.getInt(obj, "valor_fraccion"));
                    tarifaModel.setValorHora(CustomRequest.getInt(obj, "valor_hora"));
                    tarifaModel.setValorMinuto(CustomRequest.getInt(obj, "valor_minuto"));
                    tarifaModel.setValorMes(CustomRequest.getInt(obj, "valor_mes"));
                    tarifaModel.setValorDia(CustomRequest.getInt(obj, "valor_dia"));
                    tarifaModel.setValorNoche(CustomRequest.getInt(obj, "valor_noche"));
                    tarifaModel.setNombre(CustomRequest.getValue(obj, "nombre"));
                    tarifaModelList.add(tarifaModel);
                }
                
                // Actualizar la tabla con los nuevos datos
                loadTable();
            }

            /**
             * Maneja cuando la API retorna un error específico.
             * Muestra un mensaje de error al usuario.
             * 
             * @param object Objeto JSON con información del error
             */
            @Override
            public void error(JSONObject object) {
                if (getContext() == null) return;
                CustomToast.error(getContext(), CustomRequest.getValue(object, "message"));
            }

            /**
             * Maneja errores del servidor.
             * Muestra un mensaje de error genérico al usuario.
             */
            @Override
            public void serverError() {
                if (getContext() == null) return;
                CustomToast.error(getContext(), "Tuvimos un problema inesperado. Por favor, inténtalo de nuevo más tarde.");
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
        CustomRequest.queue(getContext()).add(customRequest.httpRequest());
    }

    /**
     * Inicializa todos los componentes de la interfaz de usuario.
     * Configura referencias a las vistas y listeners de eventos.
     * 
     * @param view Vista raíz del fragment para encontrar componentes
     */
    private void initView(View view){
        // Inicializar referencias a las vistas del layout
        textView6 = view.findViewById(R.id.textView6);
        tableLayout = view.findViewById(R.id.tableLayout);
        btnAdd = view.findViewById(R.id.btnAdd);
        
        // FloatingActionButton: navega a CreaTarifaActivity para crear una nueva tarifa.
        btnAdd.setOnClickListener(v -> {
            // No "ID" extra is sent, so CreaTarifaActivity reads the default 0 and opens in create
            // mode.
            startActivity(new Intent(getContext(), CreaTarifaActivity.class));

        });
    }

    /**
     * Método llamado cuando el fragment se hace visible.
     * Se ejecuta cada vez que el usuario regresa al fragment,
     * actualizando los datos para reflejar cambios realizados.
     */
    @Override
    public void onStart() {
        // onStart() also runs when returning from CreaTarifaActivity, so a saved tarifa shows up
        // without a manual refresh. On first display it follows the load already started in
        // onCreateView().
        super.onStart();
        
        // Actualizar datos cuando se regresa al fragment
        getTarifas();
    }

    /**
     * Carga y muestra las tarifas en la tabla.
     * Crea dinámicamente las filas de encabezados y datos.
     * Configura listeners para interacción con cada fila.
     */
    private void loadTable() {
        // Limpiar tabla existente
        tableLayout.removeAllViews();

        // ========== CREACIÓN DEL ENCABEZADO ==========
        // Datos de encabezados para la tabla
        String[][] data = {
                {"Id", "Nombre", "C/ minuto", "C/ fracción", "C/ hora", "C/ mes", "C/Dia", "C/Noche"},
        };

        // Crear fila de encabezados
        for (String[] rowData : data) {
            // The header labels must stay in the same order as the data cells added per tarifa
            // below: id, name, minute, fraction, hour, month, day, night.
            TableRow tableRow = new TableRow(getContext());
            for (String cellData : rowData) {
                TextView textView = new TextView(getContext());
                textView.setText(cellData);
                textView.setPadding(16, 16, 16, 16);
                // Estilo para encabezados: fondo colorPrimaryDark, texto blanco
                textView.setBackgroundColor(getContext().getColor(R.color.colorPrimaryDark));
                textView.setTextColor(Color.WHITE);
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // The row background is reassigned on every header cell. The result is the same
                // drawable each time.
                tableRow.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.row_table));

                tableRow.addView(textView);
            }
            tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT
            ));
        }

        // ========== CREACIÓN DE FILAS DE DATOS ==========
        // Crear fila para cada tarifa
        for (TarifaModel tarifaModel: tarifaModelList) {
            // One row per tarifa. With an empty list, only the header row remains after
            // removeAllViews().
            TableRow tableRow = new TableRow(getContext());

            // Columna ID
            TextView tvId = new TextView(getContext());
            tvId.setText(String.valueOf(tarifaModel.getId()));
            tvId.setPadding(16, 16, 16, 16);
            tvId.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.row_table));

            tableRow.addView(tvId);

            // Columna Nombre
            TextView tvname = new TextView(getContext());
            tvname.setText(tarifaModel.getNombre());
            tvname.setPadding(16, 16, 16, 16);
            tvname.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(tvname);

            // Columna Valor por minuto (formateado)
            TextView tvMinuto = new TextView(getContext());
            // Each amount gets a "$ " prefix plus UtilGlobal.formatNumber(), matching the six
            // value columns of the header.
            tvMinuto.setText("$ " + UtilGlobal.formatNumber(tarifaModel.getValorMinuto()));
            tvMinuto.setPadding(16, 16, 16, 16);
            tvMinuto.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(tvMinuto);

            // Columna Valor por fracción (formateado)
            TextView tvfraccion = new TextView(getContext());
            tvfraccion.setText("$ " + UtilGlobal.formatNumber(tarifaModel.getValorFraccion()));
            tvfraccion.setPadding(16, 16, 16, 16);
            tvfraccion.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(tvfraccion);

            // Columna Valor por hora (formateado)
            TextView tvhour = new TextView(getContext());
            tvhour.setText("$ " + UtilGlobal.formatNumber(tarifaModel.getValorHora()));
            tvhour.setPadding(16, 16, 16, 16);
            tvhour.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(tvhour);

            // Columna Valor por mes (formateado)
            TextView tvmonth = new TextView(getContext());
            tvmonth.setText("$ " + UtilGlobal.formatNumber(tarifaModel.getValorMes()));
            tvmonth.setPadding(16, 16, 16, 16);
            tvmonth.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(tvmonth);

            // Columna Valor por dia (formateado)
            TextView tvday = new TextView(getContext());
            tvday.setText("$ " + UtilGlobal.formatNumber(tarifaModel.getValorDia()));
            tvday.setPadding(16, 16, 16, 16);
            tvday.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(tvday);

            // Columna Valor por noche (formateado)
            TextView tvnight = new TextView(getContext());
            tvnight.setText("$ " + UtilGlobal.formatNumber(tarifaModel.getValorNoche()));
            tvnight.setPadding(16, 16, 16, 16);
            tvnight.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tableRow.addView(tvnight);

            // ========== BOTÓN DE EDICIÓN (no se agrega a la fila) ==========
            TextView tvAction = new TextView(getContext());
            tvAction.setText("editar");
            tvAction.setPadding(16, 16, 16, 16);
            // Estilo para botón de acción: fondo colorPrimary, texto blanco
            tvAction.setBackgroundColor(getContext().getColor(R.color.colorPrimary));
            tvAction.setTextColor(Color.WHITE);
            tvAction.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tvAction.setPadding(16,20, 16, 16);
            
            tvAction.setOnClickListener(v -> {
            });
            
            // Toda la fila: navega a CreaTarifaActivity para editar la tarifa seleccionada.
            tableRow.setOnClickListener(v -> {
                // Ids greater than 0 open CreaTarifaActivity in edit mode. An id of 0 would open
                // it in create mode instead.
                Intent intent = new Intent(getContext(), CreaTarifaActivity.class);
                intent.putExtra("ID", tarifaModel.getId());
                // Shows the vehicle type name of the row as it opens.
                CustomToast.info(getContext(), tarifaModel.getNombre());
                startActivity(intent);
            });
            tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT
            ));
        }
    }
}
