/*
 * Declares the callbacks for the profile screen. View is what the screen can show, and Listener is
 * what the data layer reports back.
 */
package app.masterpos.parking.ui.profile;

import app.masterpos.parking.model.BusinessType;
import app.masterpos.parking.model.ProfileBusiness;

import java.util.List;

public interface ProfileContract {

    interface View{
        void showLoader();
        void hideLoader();
        void hasError(String error);
        void profileInformation(ProfileBusiness profileBusiness);
        void documentType(List<BusinessType> documentTypes);
        void successFull();
    }

    /**
     * Listener has no loader calls, so its implementer decides when the loader is hidden for each
     * result.
     */
    interface Listener{
        void hasError(String error);
        void profileInformation(ProfileBusiness profileBusiness);
        void documentType(List<BusinessType> documentTypes);
        void successFull();
    }
}
