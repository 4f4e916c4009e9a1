/*
 * Shows the business's TPVs by name in a list and opens CreateTPVActivity from it. The fragment
 * builds a TPVPresenter with itself as the view, and the presenter's results come back through
 * listTpv or hasError. Because loading runs in onStart, the list is fetched again each time the
 * fragment becomes visible, for example after returning from the create or edit screen. Tapping a
 * row opens edit mode for that TPV, and the add button opens create mode.
 */
package app.masterpos.parking.ui.tpv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.model.TPV;
import app.masterpos.parking.viewmodel.HomeViewModel;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class TPVFragment extends Fragment implements TPVContract.View {

    private TextView textView6;
    private ListView listViewTpvs;
    private FloatingActionButton btnAddClient;

    private TPVPresenter presenter;
    private HomeViewModel viewModel;

    private List<TPV> tpvList;
    private CustomLoader customLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_t_p_v, container, false);
        presenter = new TPVPresenter(this, getContext());
        // The view model is tied to the host activity, so it is shared with that activity and its
        // other fragments.
        viewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        tpvList = new ArrayList<>();
        customLoader = new CustomLoader(getContext());
        initView(view);

        return view;
    }

    @Override
    public void onStart() {
        // Reloads on every start so that changes saved in CreateTPVActivity show up when the user
        // returns.
        presenter.getTpvs();
        super.onStart();
    }

    private void initView(View view) {
        textView6 = view.findViewById(R.id.textView6);
        listViewTpvs = view.findViewById(R.id.recyclerViewClient);
        btnAddClient = view.findViewById(R.id.btnAddClient);

        listViewTpvs.setOnItemClickListener((adapterView, view1, position, l) -> {
            Intent i = new Intent(getContext(), CreateTPVActivity.class);
            // tpvList and the adapter rows are built in the same order in listTpv, so the tapped
            // position gives the matching TPV id.
            i.putExtra("ID_TPV", tpvList.get(position).getId());
            startActivity(i);
        });

        btnAddClient.setOnClickListener(view1 -> {
            // No ID_TPV extra is passed, so CreateTPVActivity reads 0 and opens in create mode.
            startActivity(new Intent(getContext(), CreateTPVActivity.class));
        });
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
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void listTpv(List<TPV> list){
        // Keeps a reference to the list it is given, so that row clicks resolve against the same
        // order as the names shown.
        this.tpvList = list;
        List<String> data = new ArrayList<>();
        for (TPV tpv : list){
            data.add(tpv.getName());
        }
        ArrayAdapter<String> items = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, data);
        listViewTpvs.setAdapter(items);
    }
}
