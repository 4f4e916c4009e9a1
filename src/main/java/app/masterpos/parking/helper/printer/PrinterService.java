/*
 * Chooses one of three printer transports and then writes text and QR codes to it. The transports
 * are a USB device whose product name is saved in SharedHelper, a printer found through PrinterSdk
 * when the saved Bluetooth entry contains ",sunmi", or a bonded Bluetooth device opened over an
 * RFCOMM socket. selectPrinter, or connectDevice or findDevice called directly, must run first:
 * each path stores its handle in a field, sets printerSelected to "USB", "SUNMI" or "BLUETOOTH",
 * and calls Listener.success. writePrinter and writePrinterQR switch on that tag to send ESC
 * alignment bytes plus payload, or the matching PrinterSdk line calls, and closeConnection ends
 * the session for the same tag. getInstance keeps one shared instance, so the printer selected by
 * one caller is the one the next write uses.
 */
package app.masterpos.parking.helper.printer;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.masterpos.parking.helper.SharedHelper;

import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;
import com.sunmi.printerx.api.LineApi;
import com.sunmi.printerx.enums.Align;
import com.sunmi.printerx.style.BaseStyle;
import com.sunmi.printerx.style.QrStyle;
import com.sunmi.printerx.style.TextStyle;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PrinterService {

    /**
     * Created on the first getInstance call; the Context passed then is kept for the object's
     * lifetime, and contexts passed on later calls are ignored.
     */
    private static PrinterService printerService;
    private Context context;
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;

    private PrinterSdk.Printer printerSunmi;
    /**
     * Output stream of the connected Bluetooth socket, set only by print(BluetoothDevice) and used
     * only while printerSelected is "BLUETOOTH".
     */
    private OutputStream outputStream;
    /**
     * Transport tag: "" until a connection succeeds, then "USB", "SUNMI" or "BLUETOOTH"; while it
     * is "" the write and close switches match no case and send nothing.
     */
    private String printerSelected = "";
    /**
     * Receives the outcome of each connection attempt, so it must be set before selectPrinter,
     * findDevice or connectDevice are called.
     */
    private Listener listener;

    /**
     * success hands back the shared instance, ready for writes; hasError carries a message meant
     * to be shown to the user.
     */
    public interface Listener {
        void success(PrinterService printerService);

        void hasError(String message);
    }

    /**
     * Action of the broadcast that the system sends back after the USB permission dialog requested
     * in connectDevice.
     */
    public static final String ACTION_USB_PERMISSION = "com.masterpos.parking.USB_PERMISSION";

    private PrinterService(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Returns the static instance, which is the same object as this once created through
     * getInstance, so the call can be chained with the write methods.
     */
    public PrinterService setListener(Listener listener) {
        this.listener = listener;
        return printerService;
    }

    public static PrinterService getInstance(Context context) {
        if (printerService == null) {
            printerService = new PrinterService(context);
        }

        return printerService;
    }

    /**
     * True only when at least one USB device is attached, a product name is saved under
     * PRINTER_USB, and an attached device reports exactly that name; e.g. saved "X" with attached
     * "X" and "Y" gives true, while saved "X" with only "Y" gives false.
     */
    private boolean isAvailableUSB() {
        boolean isAvailable = false;
        if (!listDevices().isEmpty() && !SharedHelper.getKey(context, SharedHelper.PRINTER_USB).isEmpty()) {
            for (UsbDevice item : listDevices().values()) {
                if (SharedHelper.getKey(context, SharedHelper.PRINTER_USB).equals(item.getProductName())) {
                    isAvailable = true;
                }
            }
        }

        return isAvailable;
    }

    public HashMap<String, UsbDevice> listDevices() {
        return this.usbManager.getDeviceList();
    }

    /**
     * Connects every attached device whose product name equals the given one; if two devices
     * match, connectDevice runs twice and the fields end up holding the last one.
     */
    public void verifyCurrent(String device) {
        for (UsbDevice item : listDevices().values()) {
            if (device.equals(item.getProductName())) {
                connectDevice(item);
            }
        }
    }

    /**
     * With permission already granted, the device is opened, its first interface is claimed with
     * force, and the listener is notified at once. Without permission only a request is fired and
     * the listener is not called, so the caller must try again after the user answers.
     */
    public void connectDevice(UsbDevice device) {
        if (this.usbManager.hasPermission(device)) {

            this.printerSelected = "USB";
            this.usbDevice = device;
            this.connection = usbManager.openDevice(usbDevice);
            this.usbInterface = usbDevice.getInterface(0);
            this.connection.claimInterface(usbInterface, true);
            listener.success(printerService);
        } else {
            // Request code 0 with the same action makes repeated requests share one PendingIntent;
            // the immutability flag is required on recent Android versions.
            PendingIntent permissionIntent = PendingIntent.getBroadcast(getContext(), 0,
                    new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
            this.usbManager.requestPermission(device, permissionIntent);
        }
    }

    private Context getContext() {
        return this.context;
    }

    /**
     * Tries the transports in priority order: an attached USB printer matching the saved name
     * wins. Otherwise a saved Bluetooth entry containing ",sunmi" goes through PrinterSdk, and any
     * other entry is looked up among the bonded Bluetooth devices by name. The result arrives
     * through the listener, not as a return value.
     */
    public void selectPrinter() {

        if (!isAvailableUSB()){

            if (SharedHelper.getKey(context, SharedHelper.PRINTER_BLUETOOTH).contains(",sunmi")) {
                try {
                    // Printers are reported through the callback and only onPrinters is used: each
                    // printer's toString() is compared with the saved entry minus ",sunmi", e.g. a
                    // saved "P1,sunmi" matches a printer whose toString() is "P1".
                    PrinterSdk.getInstance().getPrinter(getContext(), new PrinterSdk.PrinterListen() {
                        @Override
                        public void onDefPrinter(PrinterSdk.Printer printer) {
                        }

                        @Override
                        public void onPrinters(List<PrinterSdk.Printer> printers) {

                            for (PrinterSdk.Printer item : printers) {
                                if (item.toString().equals(SharedHelper.getKey(getContext(), SharedHelper.PRINTER_BLUETOOTH).replace(",sunmi", ""))) {
                                    printerSunmi = item;
                                    printerSelected = "SUNMI";
                                    listener.success(printerService);
                                }
                            }
                        }
                    });
                } catch (SdkException e) {
                    // A failure of getPrinter is reported to the listener as the linked device not
                    // being found.
                    listener.hasError("No se encontro el dispositivo sunmi vinculado.");
                    e.printStackTrace();
                }
            }else{
                findBluetoothPrinter();
            }

        }else{
            // Shows the saved USB product name in a short toast, then connects to it by name.
            String currentUSBDevice = SharedHelper.getKey(getContext(), SharedHelper.PRINTER_USB);
            Toast.makeText(getContext(), "USB " + currentUSBDevice, Toast.LENGTH_SHORT).show();
            verifyCurrent(currentUSBDevice);
        }

    }

    public void findBluetoothPrinter() {
        String name = SharedHelper.getKey(getContext(), SharedHelper.PRINTER_BLUETOOTH);
        findDevice(name);
    }

    /**
     * When the adapter is off and BLUETOOTH_CONNECT is granted, enable() is called to start
     * turning the radio on before the bonded devices are read.
     */
    public void findDevice(String btName) {

        if (BluetoothAdapter.getDefaultAdapter() != null) {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                    BluetoothAdapter.getDefaultAdapter().enable();
                }
            }

            // Without the connect permission the paired devices can't be read.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                listener.hasError("Se necesita el permiso de Bluetooth");
                return;
            }
            // Stays true unless a bonded device's name equals btName exactly; only the first match
            // is connected, and print reports its own success or failure through the listener.
            boolean hasError = true;
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                if (btName.equals(device.getName())) {
                    print(device);
                    hasError = false;
                    break;
                }
            }

            if (hasError) {
                listener.hasError("No se encontro el dispositivo " + btName);
            }

        } else {
            listener.hasError("Dispositivo no compatible con bluetooth");
        }
    }

    /**
     * Creates an RFCOMM socket to the device with a fixed service UUID and connects synchronously,
     * so the calling thread blocks until the connection succeeds or fails. Only the socket's
     * output stream is kept in a field.
     */
    public void print(BluetoothDevice device) {

        UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

        BluetoothSocket bluetoothSocket = null;

        try {
            bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
            bluetoothSocket.connect();

            outputStream = bluetoothSocket.getOutputStream();

            if (outputStream != null) {
                printerSelected = "BLUETOOTH";
                listener.success(printerService);
            } else {
                listener.hasError("No se pudo establecer conexión");
            }

        } catch (IOException e) {
            // A socket that failed to connect is closed before the error is reported, so the next
            // attempt starts from a new socket.
            e.printStackTrace();
            if (bluetoothSocket != null) {
                try {
                    bluetoothSocket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            listener.hasError("Error al conectar el dispositivo");
        }
    }


    /**
     * Any align value other than "center" or "left" falls through to right alignment, both for the
     * ESC bytes and for the SDK Align. Each call prints one line: the text followed by a newline.
     */
    public void writePrinter(String text, String align) {

        byte[] alignBytes;

        if (align.equals("center")) {
            alignBytes = PrinterUnicode.ESC_ALIGN_CENTER;
        } else if (align.equals("left")) {
            alignBytes = PrinterUnicode.ESC_ALIGN_LEFT;
        } else {
            alignBytes = PrinterUnicode.ESC_ALIGN_RIGHT;
        }

        switch (printerSelected) {
            case "BLUETOOTH":
                try {
                    // The alignment bytes are written before the text so they apply to this line.
                    outputStream.write(alignBytes);
                    outputStream.write((text + "\n").getBytes());

                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case "SUNMI":

                try {
                    LineApi lineApi = this.printerSunmi.lineApi();
                    // initLine sets the alignment for the line that printText adds next.
                    lineApi.initLine(BaseStyle.getStyle()
                            .setAlign(align.equals("center")
                                    ? Align.CENTER
                                    : (align.equals("left")
                                    ? Align.LEFT
                                    : Align.RIGHT)
                            ));
                    lineApi.printText(text + "\n", TextStyle.getStyle());
                } catch (SdkException e) {
                    e.printStackTrace();
                }

                break;

            case "USB":
                // Both writes go to endpoint 0 of the interface claimed in connectDevice, with
                // timeout 0, which waits without a time limit.
                UsbEndpoint usbEndpoint = this.usbInterface.getEndpoint(0);
                this.connection.bulkTransfer(usbEndpoint, alignBytes, alignBytes.length, 0);
                this.connection.bulkTransfer(usbEndpoint, (text + "\n").getBytes(), (text + "\n").getBytes().length, 0);
                break;
        }
    }

    /**
     * Builds the QR command arrays once and sends them in the same order on Bluetooth and USB:
     * alignment, the two setup arrays, the data header, the message bytes, then the print array.
     * The message is encoded with getBytes() both for the header length and for the data, so the
     * two agree.
     */
    public void writePrinterQR(String message, String align) {

        byte[] alignBytes;
        byte[] errorCorrectionLevel = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, 0x31};
        byte[] storeQRCode = {0x1d, 0x28, 0x6b, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00};
        // The two length bytes hold the message length plus 3, low byte first: a 20-byte message
        // gives 23 and 0, and a 300-byte message gives 303 % 256 = 47 and 303 / 256 = 1.
        byte[] qrCode = {0x1d, 0x28, 0x6b, (byte) ((message.getBytes().length + 3) % 256), (byte) ((message.getBytes().length + 3) / 256), 0x31, 0x50, 0x30};
        byte[] printQRCode = {0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30};

        if (align.equals("center")) {
            alignBytes = PrinterUnicode.ESC_ALIGN_CENTER;
        } else if (align.equals("left")) {
            alignBytes = PrinterUnicode.ESC_ALIGN_LEFT;
        } else {
            alignBytes = PrinterUnicode.ESC_ALIGN_RIGHT;
        }

        switch (printerSelected) {
            case "BLUETOOTH":
                try {
                    outputStream.write(alignBytes);
                    outputStream.write(storeQRCode);
                    outputStream.write(errorCorrectionLevel);
                    outputStream.write(qrCode);
                    outputStream.write(message.getBytes());
                    outputStream.write(printQRCode);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case "SUNMI":
                try {
                    LineApi lineApi = this.printerSunmi.lineApi();
                    lineApi.initLine(BaseStyle.getStyle()
                            .setAlign(align.equals("center")
                                    ? Align.CENTER
                                    : (align.equals("left")
                                    ? Align.LEFT
                                    : Align.RIGHT)
                            ));
                    // On the SDK path the library builds the QR from the string itself, so none of
                    // the raw arrays above are sent.
                    lineApi.printQrCode(message, QrStyle.getStyle());
                } catch (SdkException e) {
                    e.printStackTrace();
                }
                break;

            case "USB":
                UsbEndpoint usbEndpoint = this.usbInterface.getEndpoint(0);

                this.connection.bulkTransfer(usbEndpoint, alignBytes, alignBytes.length, 0);
                this.connection.bulkTransfer(usbEndpoint, storeQRCode, storeQRCode.length, 0);
                this.connection.bulkTransfer(usbEndpoint, errorCorrectionLevel, errorCorrectionLevel.length, 0);
                this.connection.bulkTransfer(usbEndpoint, qrCode, qrCode.length, 0);
                this.connection.bulkTransfer(usbEndpoint, message.getBytes(), message.getBytes().length, 0);
                this.connection.bulkTransfer(usbEndpoint, printQRCode, printQRCode.length, 0);

                break;
        }
    }

    /**
     * printerSelected and the stored handles are left as they are, so selectPrinter must run again
     * before the next print job.
     */
    public void closeConnection(){
        switch (printerSelected) {
            case "BLUETOOTH":
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;

            case "SUNMI":
                try {
                    // On the SDK path the job ends with lineApi().autoOut(); the printer object
                    // stays in printerSunmi.
                    this.printerSunmi.lineApi().autoOut();
                } catch (SdkException e) {
                    e.printStackTrace();
                }

                break;

            case "USB":
                // Closing the connection releases the system resources held for the device,
                // including the interface claimed in connectDevice.
                this.connection.close();
                break;
        }
    }

}
