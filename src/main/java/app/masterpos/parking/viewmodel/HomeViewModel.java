/*
 * Holds shared observable state for a home screen: a fragment name, search text, a scanned
 * barcode, a loading flag and a plate for a car going out. Callers write through the set methods
 * and observe the same instances through the getters. Search text and barcode use postValue, so
 * they can be set from background threads. The others use setValue and must run on the main
 * thread.
 */
package app.masterpos.parking.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
    private MutableLiveData<String> fragmentLiveData=new MutableLiveData<>();
    private MutableLiveData<String> searchBarCode=new MutableLiveData<>();
    private MutableLiveData<String> searchLiveData=new MutableLiveData<>();
    private MutableLiveData<String> outCar=new MutableLiveData<>();
    /**
     * Starts null and is created lazily by getLoader; setLoader goes through that getter, so it
     * never writes to null.
     */
    private MutableLiveData<Boolean> loader;

    public MutableLiveData<String> getFragment() {
        if (fragmentLiveData == null) {
            fragmentLiveData=new MutableLiveData<>();
        }
        return fragmentLiveData;
    }

    public MutableLiveData<String> getTextSearch() {
        if (searchLiveData == null) {
            searchLiveData=new MutableLiveData<>();
        }
        return searchLiveData;
    }

    public MutableLiveData<String> getBarCode() {
        if (searchBarCode == null) {
            searchBarCode=new MutableLiveData<>();
        }
        return searchBarCode;
    }

    public MutableLiveData<Boolean> getLoader() {
        if (loader == null) {
            loader=new MutableLiveData<>();
        }
        return loader;
    }

    public MutableLiveData<String> getOutCar() {
        return outCar;
    }

    public void setFragment(String name){
        fragmentLiveData.setValue(name);
    }

    public void setTextSearch(String textSearch){
        // postValue delivers asynchronously, and when several values are posted before the main
        // thread runs, observers see only the last one.
        searchLiveData.postValue(textSearch);
    }

    public void setSearchBarCode(String barCode){
        searchBarCode.postValue(barCode);
    }

    public void setLoader(boolean loader) {
        getLoader().setValue(loader);
    }

    public void setOutCar(String placa){
        outCar.setValue(placa);
    }
}
