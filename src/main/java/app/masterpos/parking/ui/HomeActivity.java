/*
 * Main screen after login: a navigation drawer, a toolbar with a search box, and one container
 * that holds the current screen. Drawer taps and other screens never swap fragments directly; they
 * write a string key or a plate into the shared HomeViewModel, and observers registered here turn
 * each value into a fragment replacement. The logged-in user is read from shared preferences to
 * fill the toolbar title and drawer header and to hide the admin menu for higher profile ids.
 * Sign-out clears the stored preferences and returns to MainActivity.
 */
package app.masterpos.parking.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.masterpos.parking.MainActivity;
import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.model.UserModel;
import app.masterpos.parking.ui.caja.CloseBoxFragment;
import app.masterpos.parking.ui.caja.OpenBoxFragment;
import app.masterpos.parking.ui.configuracion.ConfigFragment;
import app.masterpos.parking.ui.profile.ProfileFragment;
import app.masterpos.parking.ui.recibos.InformeRecibosFragment;
import app.masterpos.parking.ui.recibos.RecibosFragment;
import app.masterpos.parking.ui.sucursal.SucursalFragment;
import app.masterpos.parking.ui.tarifas.TarifaFragment;
import app.masterpos.parking.ui.tpv.TPVFragment;
import app.masterpos.parking.ui.usuarios.UsersFragment;
import app.masterpos.parking.ui.vehiculos.IngresoFragment;
import app.masterpos.parking.ui.vehiculos.OcupacionFragment;
import app.masterpos.parking.ui.vehiculos.SalidaFragment;
import app.masterpos.parking.viewmodel.HomeViewModel;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

public class HomeActivity extends AppCompatActivity {
    private TextView tvTitle, tvSubtitle;
    private AppBarLayout appbar;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private FrameLayout frameLayout;
    private NavigationView navView;
    private EditText searchPlate;
    /**
     * Shared channel between this activity and its fragments: it carries the fragment key, the
     * search text and the plate of a vehicle to check out.
     */
    private HomeViewModel homeViewModel;
    /**
     * Built in onCreate from the user JSON stored under SharedHelper.KEY_USER, and read afterwards
     * for the title, the header and the admin check.
     */
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Must be created before initView, because the drawer listener and the outCar observer
        // registered there both use homeViewModel.
        homeViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        // Requests permissions before the UI is built; the request is asynchronous, so the
        // activity carries on without waiting for the answer.
        checkPermission();
        initView();
        // toolbar is only assigned inside initView, so this call has to come after it.
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        // The up arrow is replaced by the menu icon, and onOptionsItemSelected turns a tap on it
        // into opening the drawer.
        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu);
        // The stored user string is parsed into an object and wrapped in a UserModel; the business
        // name becomes the toolbar title.
        userModel = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(this, SharedHelper.KEY_USER)));
        actionbar.setTitle(userModel.getBusinessName());
        View view = navView.getHeaderView(0);
        MenuItem menuAdmin = navView.getMenu().findItem(R.id.menu_admin);
        // Profiles with an id above 2 lose the admin group: id 3 hides it, while 1 or 2 keep it
        // visible.
        if (userModel.getIdProfile() > 2)
            menuAdmin.setVisible(false);
        // The header views come from header 0 of the NavigationView, not from the activity layout,
        // so they are looked up on that view.
        tvTitle = view.findViewById(R.id.tvTitle);
        tvSubtitle = view.findViewById(R.id.tvSubtitle);
        tvTitle.setText(userModel.getName());
        tvSubtitle.setText(userModel.getDocument());
        // Only the listed keys change the screen. Keys sent by the drawer but not listed ("inicio",
        // "sincronizar", "allItems") leave the current fragment in place.
        homeViewModel.getFragment().observe(this, menuItem -> {
            switch (menuItem) {
                case "openbox":
                    changeFragment(new OpenBoxFragment());
                    break;
                case "closebox":
                    changeFragment(new CloseBoxFragment());
                    break;
                 case "config":
                    changeFragment(new ConfigFragment());
                    break;
                case "tarifa":
                    changeFragment(new TarifaFragment());
                    break;
                // "home", sent by the menu_sale item, opens the same entry screen as "ingreso".
                case "home":
                case "ingreso":
                    changeFragment(new IngresoFragment());
                    break;
                case "salida":
                    // From the drawer the exit screen opens with an empty plate; a prefilled plate
                    // arrives only through the getOutCar observer in initView.
                    changeFragment(new SalidaFragment(""));
                    break;
                case "ocupacion":
                    changeFragment(new OcupacionFragment());
                    break;
                case "profile":
                    changeFragment(new ProfileFragment());
                    break;
                case "users":
                    changeFragment(new UsersFragment());
                    break;
                case "tpvs":
                    changeFragment(new TPVFragment());
                    break;
                case "sucursales":
                    changeFragment(new SucursalFragment());
                    break;
                case "recibos":
                    changeFragment(new RecibosFragment());
                    break;
                case "menu_informe_recibos":
                    changeFragment(new InformeRecibosFragment());
                    break;
            }
        });
        // Selects the entry screen at startup. Because the observer is already registered, this
        // value reaches it and the first fragment gets attached.
        homeViewModel.setFragment("ingreso");
    }

    /**
     * Pops one back-stack entry if any fragment is attached, then replaces the container content.
     * The pop is asynchronous and does nothing when the stack is empty. The replace transaction is
     * not added to the back stack, so Back does not step through screens changed here.
     */
    private void changeFragment(Fragment fragment) {
        if (getSupportFragmentManager().getFragments().size() > 0)
            getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
    }

    /**
     * On Android 13 (TIRAMISU) and later, only a missing READ_MEDIA_IMAGES triggers the request.
     * On older versions, a missing WRITE_EXTERNAL_STORAGE or BLUETOOTH_CONNECT does. Both branches
     * ask for the Bluetooth permissions together with the storage or media one, under request code
     * 1000.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT}, 1000);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT}, 1000);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_view, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) menuItem.getActionView();
        // The SearchView's inner text field is found through the appcompat internal id; the null
        // check keeps styling from crashing if that lookup fails.
        searchPlate = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (searchPlate != null) {
            searchPlate.setMaxLines(1);
            searchPlate.setTextColor(getResources().getColor(android.R.color.white));
            searchPlate.setHintTextColor(getResources().getColor(android.R.color.white));
            searchPlate.setHint("Buscar");
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting is consumed without doing anything, because filtering already happens
                // as the text changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke, including clearing the box to "", is pushed to the ViewModel so
                // that observing screens can filter live.
                homeViewModel.setTextSearch(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the navigation icon set up in onCreate; other items fall through to
        // the default handling.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        drawerLayout = findViewById(R.id.drawer_layout);
        appbar = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        frameLayout = findViewById(R.id.frameLayout);
        navView = findViewById(R.id.nav_view);
        // Maps each drawer item id to a fragment key for the observer in onCreate; menu_exit opens
        // the sign-out dialog instead. An item with no matching id sends nothing.
        navView.setNavigationItemSelectedListener(menuItem -> {
            if (menuItem.getItemId() == R.id.menu_abrir)
                homeViewModel.setFragment("openbox");
            else if (menuItem.getItemId() == R.id.menu_sale)
                homeViewModel.setFragment("home");
            else if (menuItem.getItemId() == R.id.menu_cerrar)
                homeViewModel.setFragment("closebox");
            else if (menuItem.getItemId() == R.id.menu_exit)
                signOut();
            else if (menuItem.getItemId() == R.id.menu_home)
                homeViewModel.setFragment("inicio");
            else if (menuItem.getItemId() == R.id.menu_config)
                homeViewModel.setFragment("config");
            else if (menuItem.getItemId() == R.id.menu_ingreso)
                homeViewModel.setFragment("ingreso");
            else if (menuItem.getItemId() == R.id.menu_salida)
                homeViewModel.setFragment("salida");
            else if (menuItem.getItemId() == R.id.menu_ocupacion)
                homeViewModel.setFragment("ocupacion");
            else if (menuItem.getItemId() == R.id.menu_perfil)
                homeViewModel.setFragment("profile");
            else if (menuItem.getItemId() == R.id.menu_usuarios)
                homeViewModel.setFragment("users");
            else if (menuItem.getItemId() == R.id.menu_tpv)
                homeViewModel.setFragment("tpvs");
            else if (menuItem.getItemId() == R.id.menu_sucursal)
                homeViewModel.setFragment("sucursales");
            else if (menuItem.getItemId() == R.id.menu_tarifa)
                homeViewModel.setFragment("tarifa");
            else if (menuItem.getItemId() == R.id.menu_synchronize)
                homeViewModel.setFragment("sincronizar");
            else if (menuItem.getItemId() == R.id.menu_all_items)
                homeViewModel.setFragment("allItems");
            else if (menuItem.getItemId() == R.id.menu_recibos)
                homeViewModel.setFragment("recibos");
            else if (menuItem.getItemId() == R.id.menu_informe_recibos)
                homeViewModel.setFragment("menu_informe_recibos");
            // Runs for every item, menu_exit included, so the drawer is already closed when the
            // confirmation dialog shows.
            drawerLayout.close();
            return true;
        });
        // Another screen can post a plate here; the exit screen then opens with that plate,
        // skipping the drawer key switch.
        homeViewModel.getOutCar().observe(this, placa -> {
            changeFragment(new SalidaFragment(placa));
        });
    }


    /**
     * Asks for confirmation first; Cancel only dismisses the dialog. Yes clears all shared
     * preferences, the stored user included, then starts MainActivity and finishes this activity
     * so Back cannot return to it.
     */
    private void signOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cerrar sesion").setMessage("¿Está seguro?").setNegativeButton("Cancelar", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        }).setPositiveButton("Si", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            SharedHelper.clearSharedPreferences(this);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }).show();
    }

}
