/*
 * Runs the printer settings screen. It lists the saved printers and lets the user add a USB,
 * Bluetooth or Sunmi printer. Each add flow goes through a pick-list dialog and then a test-print
 * dialog, whose save button is enabled only after a test print finishes without error. getDevices
 * rebuilds the list in rgDevices from SharedHelper keys and runs again after every save, delete or
 * selection. The array field is loaded by getDevices and appended to by the Bluetooth and Sunmi
 * save handlers. Ticking a row stores that row's name under PRINTER_BLUETOOTH as the current
 * printer.
 */
package app.masterpos.parking.ui.configuracion;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.UtilGlobal;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.printer.PrinterService;
import app.masterpos.parking.helper.ui.CustomToast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.api.LineApi;
import com.sunmi.printerx.enums.Align;
import com.sunmi.printerx.enums.DividingLine;
import com.sunmi.printerx.style.BaseStyle;
import com.sunmi.printerx.style.TextStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saved printers are shown as inflated rows added by hand to a LinearLayout, not through an
 * adapter, so each refresh clears rgDevices before adding rows again.
 */
public class ConfigFragment extends Fragment {
    private LinearLayout rgDevices;
    private LinearLayout linearLayout23;
    private TextView textView2;
    /**
     * Holds the list of whichever picker dialog was inflated last; each show method replaces it
     * before attaching its item listener.
     */
    private ListView listView;
    private TextView txtEmpty;
    /**
     * Paired Bluetooth devices, filled by getDevices and showDevices; existDevices reads only its
     * size to show or hide the empty notice.
     */
    Set<BluetoothDevice> devices;
    private MaterialButton addIpPrinter, addSunmi,addBluetooth,addUSB;
    private FloatingActionButton btnAdd;
    /**
     * Set in initView before getDevices runs, because getDevices reads it to decide whether to
     * query paired devices.
     */
    private boolean isBluetoothSupported=false;
    /**
     * Saved Bluetooth and Sunmi printers as a list of {"name": ...} objects, kept in memory and
     * mirrored under the PRINTERS key. Only getDevices loads it. The save handlers append to this
     * array and write the whole array back, so it must be loaded before they run.
     */
    private JSONArray array;

    public ConfigFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        View view=inflater.inflate(R.layout.fragment_config, container, false);

        // Runs before the view is returned, so the widgets are found and the saved list is drawn
        // on first display.
        initView(view);

        return view;
    }

    private void initView(View view){
        textView2=view.findViewById(R.id.textView2);
        rgDevices=view.findViewById(R.id.rgDevices);
        txtEmpty=view.findViewById(R.id.txtEmpty);
        linearLayout23=view.findViewById(R.id.linearLayout23);
        addIpPrinter =view.findViewById(R.id.addIpPrinter);
        addSunmi =view.findViewById(R.id.addSunmi);
        addBluetooth =view.findViewById(R.id.addBluetooth);
        addUSB =view.findViewById(R.id.addUSB);
        btnAdd =view.findViewById(R.id.btnAdd);
        // Without an adapter the flag stays false, and the paired devices are not read.
        if(BluetoothAdapter.getDefaultAdapter()!=null){
            if (ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
               // The cast requires the hosting context to be an Activity. The answer arrives later,
               // so the adapter is left alone until the permission is granted.
               ActivityCompat.requestPermissions((Activity)getContext(), new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1000);
            } else if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
                // Reached only when the connect permission is already granted; the result of
                // enable() is not checked.
                BluetoothAdapter.getDefaultAdapter().enable();
            }
            // The flag becomes true even when the permission was only just requested, so
            // getDevices checks the permission again before reading paired devices.
            isBluetoothSupported=true;
        }else{
            isBluetoothSupported=false;
            Toast.makeText(getContext(), "El dispositivo no soporta Bluetooth", Toast.LENGTH_SHORT).show();
        }

        // Called after isBluetoothSupported is set, since the paired-device lookup depends on it.
        getDevices();

        addBluetooth.setOnClickListener( v->  {
            // The adapter is checked again at click time, not taken from the flag set in initView.
            if(BluetoothAdapter.getDefaultAdapter()!=null)
              showDevices();
            else
                Toast.makeText(getContext(),"El dispositivo no soporta Bluetooth",Toast.LENGTH_SHORT).show();
        });

        addUSB.setOnClickListener(v-> {
           // An empty device map shows a toast and opens no dialog.
           if( PrinterService.getInstance(getContext()).listDevices().isEmpty()){
               Toast.makeText(getContext(),"No se encontró ningun dispositivo conectado",Toast.LENGTH_SHORT).show();
           }else{

               // listDevices is queried a second time, so the iterator walks the map as returned
               // at the moment of the click.
               Iterator<UsbDevice> deviceIterator = PrinterService.getInstance(getContext()).listDevices().values().iterator();

               showDevicesUSB(deviceIterator);
           }
        });

        // The Sunmi lookup answers through a callback, so its picker opens later from onPrinters,
        // not from this click.
        addSunmi.setOnClickListener(v-> initPrinterSunmi());

    }

    /**
     * Lists connected USB devices by product name. Picking one opens the single-argument
     * printTest, which stores only the name under PRINTER_USB.
     */
    private void showDevicesUSB(Iterator<UsbDevice> deviceIterator) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_scan_devices, null);
            listView = view.findViewById(R.id.listView);
            List<String> datos = new ArrayList<>();

        try {
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                // A device that reports no product name can't be picked by name.
                if (device.getProductName() != null) {
                    datos.add(device.getProductName());
                }
            }

        }catch(Exception e){
            // Any failure while reading names shows an error dialog, and the picker still opens
            // with the names gathered before the failure.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("ERROR 2").setMessage(e.getMessage()).create().show();
        }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, datos);

            listView.setAdapter(adapter);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(view);
            builder.setTitle("Dispositivos USB");
            builder.setMessage("Seleccione la impresora que desea conectar.");
            builder.setCancelable(false);

            builder.setNegativeButton("Cancelar", (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            listView.setOnItemClickListener((adapterView, view1, i, l) -> {
                String selected = (String) adapterView.getItemAtPosition(i);

                // The picker is cancelled before the test dialog opens, so only one of them is on
                // screen.
                alertDialog.cancel();
                Toast.makeText(getContext(), selected, Toast.LENGTH_SHORT).show();
                // The one-argument overload is the USB test, which looks the printer up by name
                // through verifyCurrent.
                printTest(selected);
            });

    }

    /**
     * Lists paired Bluetooth devices by name. The chosen name goes to the two-argument printTest,
     * which closes this picker itself and tests through findDevice.
     */
    private void showDevices() {
        View view= LayoutInflater.from(getContext()).inflate(R.layout.layout_scan_devices,null);
        listView= view.findViewById(R.id.listView);
        List<String> datos=new ArrayList<>();

        // The paired list needs the connect permission; without it, it is asked for again.
        if (ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity)getContext(), new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1000);
            return;
        }

         // Also refreshes the devices field that existDevices reads.
         devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for ( BluetoothDevice bt : devices)
            datos.add(bt.getName());

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, datos);

        listView.setAdapter(adapter);

        AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
        builder.setView(view);
        builder.setTitle("Dispositivos");
        builder.setMessage("Seleccione la impresora que desea conectar.");
        builder.setCancelable(false);

        builder.setNegativeButton("Cancelar", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            String selected = (String)adapterView.getItemAtPosition(i);
            printTest(selected,alertDialog);
            Toast.makeText(getContext(), selected, Toast.LENGTH_SHORT).show();
        });
    }



    /**
     * Asks the Sunmi SDK for printers. Only onPrinters acts: an empty list gives a toast,
     * otherwise the picker opens. onDefPrinter does nothing.
     */
    private void initPrinterSunmi(){
        try {
            PrinterSdk.getInstance().getPrinter(getContext(), new PrinterSdk.PrinterListen() {
                @Override
                public void onDefPrinter(PrinterSdk.Printer printer) {

                }

                @Override
                public void onPrinters(List<PrinterSdk.Printer> printerList) {
                    if(printerList.isEmpty()){
                        Toast.makeText(getContext(),"No se encontraron impresoras.",Toast.LENGTH_SHORT).show();
                    }else {
                        showDevicesSunmi(printerList);
                    }
                }
            });
        } catch (SdkException e) {
            // An SdkException thrown while making the request gives the same toast as an empty
            // result.
            Toast.makeText(getContext(),"No se encontraron impresoras.",Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Rows show each printer's toString text. A click uses its position to take the Printer object
     * from the same list, so rows and list stay in the same order.
     */
    private void showDevicesSunmi(List<PrinterSdk.Printer> printers) {
        View view= LayoutInflater.from(getContext()).inflate(R.layout.layout_scan_devices,null);
        listView= view.findViewById(R.id.listView);
        List<String> datos=new ArrayList<>();

        for ( PrinterSdk.Printer bt : printers)
            datos.add(bt.toString());

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, datos);

        listView.setAdapter(adapter);

        AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
        builder.setView(view);
        builder.setTitle("Dispositivos SUMNI");
        builder.setMessage("Seleccione la impresora que desea conectar.");
        builder.setCancelable(false);

        builder.setNegativeButton("Cancelar", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            String selected = (String)adapterView.getItemAtPosition(i);

            alertDialog.cancel();
            // The Printer object, not the row text, is passed on, because the test print needs the
            // object's lineApi.
            printTestSunmi(printers.get(i));
            Toast.makeText(getContext(), selected, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Rebuilds rgDevices from stored keys. The USB printer comes first, then one row per PRINTERS
     * entry, and last the empty notice is updated from the paired Bluetooth devices.
     */
    private void getDevices() {
       String deviceUSB=SharedHelper.getKey(getContext(),SharedHelper.PRINTER_USB);
       rgDevices.removeAllViews();
       // isEmpty is called on the stored value directly, so getKey must return a non-null string
       // for an unset key.
       if(!deviceUSB.isEmpty()){
           addDeviceUSB(deviceUSB,"(usb)");
       }

       String printers = SharedHelper.getKey(getContext(), SharedHelper.PRINTERS);
       // An unset key is read as an empty array, so with nothing saved no rows are drawn and the
       // save handlers still have an array to append to.
       array = CustomRequest.parseArray(printers.isEmpty() ? "[]" : printers);

       // The counter starts at 1, and each object is read at i - 1; with three entries, i takes 1,
       // 2 and 3 and reads indices 0, 1 and 2.
       for (int i = 1; i <= array.length(); i++) {

           try {
               JSONObject object = array.getJSONObject(i - 1);
               addDevice(object.getString("name"), i);
           } catch (JSONException e) {
               // An entry without a name string throws here and stops the whole refresh.
               throw new RuntimeException(e);
           }
       }
       // The paired devices are read only with an adapter and the connect permission.
       if(isBluetoothSupported && ActivityCompat.checkSelfPermission(getContext(),Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
           devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
           existDevices();
       }
    }

    /**
     * The empty notice follows the number of paired Bluetooth devices, not the number of saved
     * rows.
     */
    private void existDevices(){
        if(devices.size()>0)
          txtEmpty.setVisibility(View.GONE);
        else
           txtEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * The USB row is always drawn checked and disabled with its trash button hidden, so it can't
     * be toggled or deleted from this screen.
     */
    private void addDeviceUSB(String name,String type){
        LinearLayout linearLayoutPrinter=(LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_printers,null);
        CheckBox checkBox=  linearLayoutPrinter.findViewById(R.id.checkBoxPrinter);
        ImageButton imageButton=linearLayoutPrinter.findViewById(R.id.btnTrash);
        imageButton.setVisibility(View.GONE);
        checkBox.setChecked(true);
        checkBox.setEnabled(false);
        // The label is the name, a space and the type, so a device named P1 shows as P1 (usb).
        checkBox.setText(name.concat(" ").concat(type));
        imageButton.setOnClickListener(v-> SharedHelper.putKey(getContext(),SharedHelper.PRINTER_USB,""));

        View separator = new View(getContext());
        separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        rgDevices.addView(linearLayoutPrinter);
        separator.setBackgroundColor(Color.GRAY);
        rgDevices.addView(separator);
    }

    private void addDevice(String bt,int i){


        LinearLayout linearLayoutPrinter=(LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_printers,null);
        CheckBox checkBox=  linearLayoutPrinter.findViewById(R.id.checkBoxPrinter);
        ImageButton imageButton=linearLayoutPrinter.findViewById(R.id.btnTrash);
        // A stored name containing ,sunmi shows with that suffix replaced by (sunmi), so P1,sunmi
        // shows as P1(sunmi); other names show unchanged.
        checkBox.setText(bt.contains(",sunmi")?bt.replace(",sunmi","").concat("(sunmi)"):bt);

        // Ticking saves the full stored name, suffix included, as PRINTER_BLUETOOTH and rebuilds
        // the list so only that row stays ticked. Unticking clears the key without a rebuild.
        checkBox.setOnClickListener( v-> {
                if(checkBox.isChecked()){
                        Toast.makeText(getContext(),bt+"check",Toast.LENGTH_SHORT).show();
                        SharedHelper.putKey(getContext(),SharedHelper.PRINTER_BLUETOOTH,bt);
                        getDevices();
                }else {
                    Toast.makeText(getContext(),bt+" disable ",Toast.LENGTH_SHORT).show();
                    SharedHelper.putKey(getContext(),SharedHelper.PRINTER_BLUETOOTH,"");
                }
        } );

        imageButton.setOnClickListener(v->{
            // Deletion removes the stored entry by its exact stored name, suffix included.
            deletePrint(bt);
        });

        rgDevices.addView(linearLayoutPrinter);

        View separator = new View(getContext());
        separator.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        separator.setBackgroundColor(Color.GRAY);
        rgDevices.addView(separator);
        // The ticked state is set after the click listener is attached; setChecked does not fire
        // an OnClickListener, so drawing the list never rewrites the key.
        String currentSelect=SharedHelper.getKey(getContext(),SharedHelper.PRINTER_BLUETOOTH);

        // Both sides are upper-cased, so the match with the current selection ignores case.
        checkBox.setChecked(bt.toUpperCase().equals(currentSelect.toUpperCase()));

    }

    /**
     * After confirmation, PRINTERS is re-read from storage instead of using the array field. Every
     * entry whose name equals the given one exactly is dropped, so duplicates go together. The
     * filtered list is written back and the rows are rebuilt.
     */
    private void deletePrint(String name){
        AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
        builder.setTitle("Eliminar dispositivo").
                setMessage("Esta seguro de eliminar el dispositivo?").
                setNegativeButton("Cancelar",null)
                .setPositiveButton("Aceptar", (dialog, which) -> {

                    String printers = SharedHelper.getKey(getContext(), SharedHelper.PRINTERS);
                    JSONArray array=CustomRequest.parseArray(printers.isEmpty() ? "[]" : printers);
                    JSONArray newList=new JSONArray();
                    rgDevices.removeAllViews();
                    for(int i=0;i<array.length();i++){

                        try {
                            if(!array.getJSONObject(i).getString("name").equals(name)){
                                newList.put(array.getJSONObject(i));
                            }
                        } catch (JSONException e) {
                            // An entry that can't be read is logged and left out of the new list.
                            e.printStackTrace();
                        }
                    }

                    SharedHelper.putKey(getContext(),SharedHelper.PRINTERS,newList.toString());
                    getDevices();
                    dialog.dismiss();
                })
                .create().show();
    }

    /**
     * Bluetooth test dialog; it closes the picker first. Save appends a name object to the shared
     * array and writes the whole array back. There is no duplicate check, so saving the same
     * printer twice stores two entries.
     */
    private void printTest(String name,AlertDialog dialogPreview){
        dialogPreview.cancel();
        View view=LayoutInflater.from(getContext()).inflate(R.layout.layout_print_test,null);
        ImageButton btnClose=view.findViewById(R.id.btnClose);
        TextView nameDevice=view.findViewById(R.id.nameDevice);
        MaterialButton btnPrint=view.findViewById(R.id.btnPrint);
        MaterialButton btnSave=view.findViewById(R.id.btnSave);

        nameDevice.setText(name);
        AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
        builder.setView(view);
        builder.setCancelable(false);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Save starts disabled and is enabled only from the success callback of a test print.
        btnSave.setEnabled(false);
        btnClose.setOnClickListener(view1 -> { alertDialog.cancel(); });

        btnSave.setOnClickListener(view1 -> {

            try {
                JSONObject object=new JSONObject();
                object.put("name",name);
                array.put(object);

                SharedHelper.putKey(getContext(),SharedHelper.PRINTERS,array.toString());
            } catch (JSONException e) {
                Toast.makeText(getContext(),"Error al guardar impresora",Toast.LENGTH_SHORT).show();
            }
            alertDialog.cancel();
            rgDevices.removeAllViews();
            getDevices();
        });

        btnPrint.setOnClickListener(view1 -> {

            CustomToast.info(getContext(),name);
            // The listener is set before findDevice is called, so both callbacks are in place when
            // the lookup reports back.
            PrinterService.getInstance(getContext()).setListener(new PrinterService.Listener() {
                @Override
                public void hasError(String error) {
                    CustomToast.error(getContext(),error);
                    // A failed test keeps save disabled, even if an earlier test had enabled it.
                    btnSave.setEnabled(false);
                }

                @Override
                public void success(PrinterService printerService) {
                    // Prints blank feed lines, a header, the current date and a footer, then
                    // closes the connection before save is enabled.
                    printerService.writePrinter("\n\n\n\n", "center");
                    printerService.writePrinter("MASTER POS\n", "center");
                    printerService.writePrinter("Fecha: "+ UtilGlobal.getCurrentDate() + "\n", "center");
                    printerService.writePrinter("Todos los derechos reservados", "center");
                    printerService.writePrinter("\n\n\n\n", "center");
                    printerService.closeConnection();
                    btnSave.setEnabled(true);
                }
            }).findDevice(name);

        });
    }

    /**
     * USB test dialog. Save stores the name under PRINTER_USB, replacing any earlier value, so at
     * most one USB printer is kept.
     */
    private void printTest(String name){
         View view=LayoutInflater.from(getContext()).inflate(R.layout.layout_print_test,null);
         ImageButton btnClose=view.findViewById(R.id.btnClose);
         TextView nameDevice=view.findViewById(R.id.nameDevice);
         MaterialButton btnPrint=view.findViewById(R.id.btnPrint);
         MaterialButton btnSave=view.findViewById(R.id.btnSave);

         nameDevice.setText(name);
         AlertDialog.Builder builder= new AlertDialog.Builder(getContext());
         builder.setView(view);
         builder.setCancelable(false);

         final AlertDialog alertDialog = builder.create();
         alertDialog.show();
         btnSave.setEnabled(false);
         btnClose.setOnClickListener(view1 -> {alertDialog.cancel();});

         btnSave.setOnClickListener(view1 -> {
        SharedHelper.putKey(getContext(),SharedHelper.PRINTER_USB,name);
             Toast.makeText(getContext(),"Impresora "+name+" agregada.",Toast.LENGTH_SHORT).show();
             // The rebuild draws the new USB printer as the first row.
             getDevices();
             alertDialog.cancel();
         });

         btnPrint.setOnClickListener(view1 -> {
              PrinterService.getInstance(getContext()).setListener(new PrinterService.Listener() {
                  @Override
                  public void hasError(String error) {
                      CustomToast.error(getContext(),error);
                      btnSave.setEnabled(false);
                  }

                  @Override
                  public void success(PrinterService printerService) {
                      printerService.writePrinter("\n\n\n\n", "center");
                      printerService.writePrinter("MASTER POS\n", "center");
                      printerService.writePrinter("Fecha: "+ UtilGlobal.getCurrentDate() + "\n", "center");
                      printerService.writePrinter("Todos los derechos reservados", "center");
                      printerService.writePrinter("\n\n\n\n", "center");
                      printerService.closeConnection();
                      btnSave.setEnabled(true);
                  }
              }).verifyCurrent(name);

         });

    }


    /**
     * Sunmi test dialog. It prints through the SDK's line API, not through PrinterService, and
     * saves the printer's text form into the shared array.
     */
    private void printTestSunmi(PrinterSdk.Printer printer){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_print_test, null);
        ImageButton btnClose = view.findViewById(R.id.btnClose);
        TextView nameDevice = view.findViewById(R.id.nameDevice);
        MaterialButton btnPrint = view.findViewById(R.id.btnPrint);
        MaterialButton btnSave = view.findViewById(R.id.btnSave);

        nameDevice.setText(printer.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        builder.setCancelable(false);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        btnSave.setEnabled(false);
        btnClose.setOnClickListener(view1 -> {
            alertDialog.cancel();
        });

        btnSave.setOnClickListener(view1 -> {
            try {
                JSONObject object = new JSONObject();
                // The ,sunmi suffix lets addDevice tell Sunmi entries apart from Bluetooth names
                // when it draws their labels.
                object.put("name", printer.toString().concat(",sunmi"));
                array.put(object);

                SharedHelper.putKey(getContext(), SharedHelper.PRINTERS, array.toString());
            } catch (JSONException e) {
                Toast.makeText(getContext(), "Error al guardar impresora", Toast.LENGTH_SHORT).show();
            }
            alertDialog.cancel();
            rgDevices.removeAllViews();
            getDevices();
        });

        btnPrint.setOnClickListener(view1 -> {

            try {
                LineApi lineApi = printer.lineApi();
                // Every line printed after initLine uses this centred base style.
                BaseStyle baseStyle=BaseStyle.getStyle().setAlign(Align.CENTER);
                lineApi.initLine(baseStyle);

                // The empty dividing lines before and after the text act as paper feed around the
                // receipt.
                lineApi.printDividingLine(DividingLine.EMPTY,30);
                lineApi.printText("MASTER POS", TextStyle.getStyle());
                lineApi.printText("Fecha: " + UtilGlobal.getCurrentDate(), TextStyle.getStyle());
                lineApi.printText("Todos los derechos reservados", TextStyle.getStyle());
                lineApi.printDividingLine(DividingLine.DOTTED,2);
                lineApi.printDividingLine(DividingLine.EMPTY,30);
                lineApi.addText("\n", TextStyle.getStyle()); // New line
                // autoOut sends the lines built so far to the printer.
                lineApi.autoOut();
                // Save is enabled as soon as autoOut returns without an SdkException.
                btnSave.setEnabled(true);

            } catch (SdkException e) {
                 // On failure the trace is logged and save is disabled, so an earlier successful
                 // test no longer allows saving.
                 e.printStackTrace();
                btnSave.setEnabled(false);
            }
        });
    }

}
