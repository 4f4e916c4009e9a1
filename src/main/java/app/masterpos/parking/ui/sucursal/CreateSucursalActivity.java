/*
 * Creates or edits a branch through SucursalPresenter. An ID_SUCURSAL extra above 0 switches to
 * edit mode: the branch is fetched, the title becomes "Editar" and sucursalInfo fills the form.
 * Save packs the form into a Sucursal that carries the same id, so the interactor picks create or
 * update from it. The presenter calls back with loader, error, success or plan-limit results, and
 * success shows a toast and closes the screen.
 */
package app.masterpos.parking.ui.sucursal;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.model.BusinessType;
import app.masterpos.parking.model.Sucursal;
import app.masterpos.parking.ui.HomeActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;

public class CreateSucursalActivity extends AppCompatActivity implements ContractSucursal.View {

    private AppBarLayout appbar;
    private Toolbar toolbar;
    private TextView tvTitleToolbar;
    private TextView tvTitle;
    private TextInputEditText etName;
    private TextInputEditText etAddress;
    private TextInputEditText etObservation;
    private TextInputEditText etTable;
    private RadioButton rbActive;
    private RadioButton rbInactive;
    private List<BusinessType> documents;
    private MaterialButton btnBack, btnSave;
    private CustomLoader customLoader;
    private SucursalPresenter presenter;
    /**
     * The branch id comes from the intent and stays 0 when creating; it is copied into every
     * Sucursal sent on save.
     */
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sucursal);
        // 0 is the create marker that SucursalInteractor also checks when choosing between create
        // and update.
        id = getIntent().getIntExtra("ID_SUCURSAL", 0);
        customLoader = new CustomLoader(this);
        initView();
        presenter = new SucursalPresenter(this, this);
        documents = new ArrayList<>();

        // Runs after initView and after the presenter is created, because the asynchronous reply
        // calls sucursalInfo, which writes into the bound fields.
        if (id > 0) {
            presenter.getSucursal(id);
            tvTitle.setText("Editar");
        }
    }

    private void initView () {
        appbar = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        etName = findViewById(R.id.etName);
        etAddress = findViewById(R.id.etAddress);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);

        // The toolbar becomes the action bar so the home arrow reaches onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Clears the default title, since the toolbar text is set on tvTitleToolbar instead.
        setTitle("");
        tvTitleToolbar = findViewById(R.id.tvTitleToolbar);
        tvTitleToolbar.setText("Regresar");
        etObservation = findViewById(R.id.etObservation);
        rbActive = findViewById(R.id.rbActive);
        rbInactive = findViewById(R.id.rbInactive);

        appbar = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        tvTitleToolbar = findViewById(R.id.tvTitleToolbar);
        tvTitle = findViewById(R.id.tvTitle);
        etName = findViewById(R.id.etName);
        etAddress = findViewById(R.id.etAddress);
        etObservation = findViewById(R.id.etObservation);
        etTable = findViewById(R.id.etTable);
        rbActive = findViewById(R.id.rbActive);
        rbInactive = findViewById(R.id.rbInactive);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);

        btnBack.setOnClickListener(v -> finish());

        btnSave.setOnClickListener(v -> {
            Sucursal sucursal = new Sucursal();
            sucursal.setId(id);
            sucursal.setDetail(etObservation.getText().toString());
            sucursal.setName(etName.getText().toString());
            sucursal.setAddress(etAddress.getText().toString());
            // An empty tables field is sent as 0; otherwise the text is parsed as a whole number,
            // so "12" gives 12.
            sucursal.setTables(Integer.parseInt(etTable.getText().toString().isEmpty() ?
                                                            "0" :
                                                            etTable.getText().toString()));
            // Status 1 means active; anything else, including neither button checked, is sent as
            // 2.
            sucursal.setStatus(rbActive.isChecked() ? 1 : 2);
            presenter.saveSucursal(sucursal);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id is the menu item id and shadows the branch id field.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showLoader() {
        customLoader.show("Cargando...");
    }

    @Override
    public void hideLoader() {
        customLoader.dismiss();
    }

    @Override
    public void hasError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void successFull(String success) {
        Toast.makeText(this, success, Toast.LENGTH_SHORT).show();
        // The screen closes after both a create and an update succeed, returning to the screen
        // that opened it.
        finish();
    }

    @Override
    public void sucursalInfo(Sucursal sucursal) {
        etAddress.setText(sucursal.getAddress());
        etTable.setText(String.valueOf(sucursal.getTables()));
        etName.setText(sucursal.getName());
        etObservation.setText(sucursal.getDetail());
        // Only status 1 checks the active button; any other value checks the inactive one.
        if (sucursal.getStatus() == 1) {
            rbActive.setChecked(true);
        } else {
            rbInactive.setChecked(true);
        }
    }

    @Override
    public void limitPlan(String message) {
        // Shown when a save is refused for a plan limit, with the server message as the dialog
        // text.
        AlertDialog alertDialog = new AlertDialog.Builder(CreateSucursalActivity.this)
                .setTitle("Actualizar plan")
                .setMessage(message)
                .setPositiveButton("Ver mi plan", (dialog, which) -> {
                    // Opens HomeActivity with FRAGMENT set to "plan", then closes this form.
                    // "Aceptar" only dismisses the dialog and keeps the form open.
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.putExtra("FRAGMENT", "plan");
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                })
                .setNegativeButton("Aceptar", null)
                .create();
        alertDialog.show();
    }
}
