/*
 * Sits between the fragment and the interactor. Each request shows the loader before delegating,
 * and each final result hides it before forwarding to the view.
 */
package app.masterpos.parking.ui.profile;

import android.content.Context;
import android.graphics.Bitmap;

import app.masterpos.parking.model.BusinessType;
import app.masterpos.parking.model.ProfileBusiness;

import java.util.List;

public class ProfilePresenter implements ProfileContract.Listener {
    private ProfileContract.View view;
    private ProfileInteractor interactor;

    public ProfilePresenter(ProfileContract.View view, Context context) {
        this.view = view;
        this.interactor = new ProfileInteractor(this, context);
    }

    public void updateInformation(ProfileBusiness profileBusiness, String base64, Bitmap bitmap){
        view.showLoader();
        interactor.updateInformation(profileBusiness, base64, bitmap);
    }

    /**
     * Starts with the document types, not the profile. The interactor chains the profile load
     * after them.
     */
    public void getInformation(){
        view.showLoader();
        interactor.getDocumentType();
    }

    @Override
    public void hasError(String error) {
        view.hideLoader();
        view.hasError(error);
    }

    @Override
    public void profileInformation(ProfileBusiness profileBusiness) {
        view.hideLoader();
        view.profileInformation(profileBusiness);
    }

    /**
     * The loader stays up here because the type list is only the first step. It is hidden once the
     * profile arrives or an error is reported.
     */
    @Override
    public void documentType(List<BusinessType> documentTypes) {
        view.documentType(documentTypes);
    }

    @Override
    public void successFull() {
        view.hideLoader();
        view.successFull();
    }
}
