/*
 * Groups one language's configuration data. It holds lists such as banks, support staff, home page
 * links and promotions, plus settings objects for branding, maintenance, module content, updates,
 * onboarding, session timeout and eKYC. Every field starts as an empty list or a new default
 * object, so a freshly constructed instance returns no null from its getters. The two getBank
 * overloads search the bank list and report misses to Crashlytics.
 */
package com.rentebex.model.others.extradata;

import com.rentebex.model.jne.JneLocation;
import com.rentebex.model.others.extradata.ekyc.EkycModuleStatus;
import com.rentebex.model.others.extradata.google.play.GooglePlayData;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class AyoExtraData
{
    private List<Bank> banks=new ArrayList<>();
    private List<Education> educationModule=new ArrayList<>();
    private List<JneLocation> locations=new ArrayList<>();
    private List<CsTeam> onLineCs=new ArrayList<>();
    /**
     * The V1 suffix appears only on the field; callers read it through getHomePageLinks.
     */
    private List<HomePageLink> homePageLinksV1 = new ArrayList<>();

    private Branding branding = new Branding();
    private GooglePlayData googlePlayData = new GooglePlayData();
    private Maintenance maintenance = new Maintenance();
    private ModuleContent moduleContent = new ModuleContent();
    private ModuleStatus moduleStatus = new ModuleStatus();
    private UpdateAvailable updateAvailable = new UpdateAvailable();
    private OnBoardingData onBoarding = new OnBoardingData();
    private CaraPakai caraPakai = new CaraPakai();
    private SessionTimeoutInfo sessionTimeoutInfo = new SessionTimeoutInfo();
    /**
     * Read through getEKYCModuleStaus; like the other settings objects, it starts as a new default
     * instance.
     */
    private EkycModuleStatus eKYC = new EkycModuleStatus();
    private List<Promotion> promotions = new ArrayList<>();

    public CaraPakai getCaraPakai() {
        return caraPakai;
    }

    public List<HomePageLink> getHomePageLinks() {
        return homePageLinksV1;
    }

    public OnBoardingData getOnBoarding() {
        return onBoarding;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    public Branding getBranding() {
        return branding;
    }

    public GooglePlayData getGooglePlayData() {
        return googlePlayData;
    }

    public Maintenance getMaintenance() {
        return maintenance;
    }

    public ModuleContent getModuleContent() {
        return moduleContent;
    }

    public ModuleStatus getModuleStatus() {
        return moduleStatus;
    }

    public UpdateAvailable getUpdateAvailable() {
        return updateAvailable;
    }

    public List<Bank> getBanks()
    {
        return banks;
    }

    public List<Education> getEducationModule()
    {
        return educationModule;
    }

    public List<JneLocation> getLocations()
    {
        return locations;
    }

    public List<CsTeam> getOnLineCs()
    {
        return onLineCs;
    }

    public EkycModuleStatus getEKYCModuleStaus()
    {
        return eKYC;
    }

    /**
     * Returns the first bank whose name equals bankName, ignoring case; for example, "abc" matches
     * "ABC". An empty or null list, or no match, logs a BANK NOT FOUND exception and the requested
     * name to Crashlytics and returns null, so callers must handle null.
     */
    public Bank getBank(String bankName)
    {
        if(banks!=null && banks.size() > 0){
            for(Bank bank:banks)
            {
                if(bank.getBankName().equalsIgnoreCase(bankName))
                {
                    return bank;
                }
            }
        }

        Crashlytics.logException(new Exception("BANK NOT FOUND"));
        Crashlytics.log("getBank() bank bankName---->" + bankName);
        return null;
    }

    /**
     * Same search by numeric id. The first bank with an equal id wins; a miss logs the id to
     * Crashlytics and returns null.
     */
    public Bank getBank(int id)
    {
        if(banks!=null && banks.size() > 0){
            for(Bank bank:banks)
            {
                if(bank.getId()==id)
                {
                    return bank;
                }
            }
        }
        Crashlytics.logException(new Exception("BANK NOT FOUND"));
        Crashlytics.log("getBank() bank id---->" + id);
        return null;
    }

    public SessionTimeoutInfo getSessionTimeoutInfo() {
        return sessionTimeoutInfo;
    }
}
