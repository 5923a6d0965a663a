/*
 * Gathers the backend addresses and preference keys the app uses as static string fields, all
 * under one backend base address. The first group is final and holds a preference key plus one
 * delete-list address per content section. The second group holds content addresses that are not
 * final, so they can be reassigned at run time. getAssetFileNameFromUrl maps one of those
 * addresses to the name of a bundled JSON asset by exact string match. Notifications holds the
 * preference file name and the keys for push registration.
 */
package com.pelladex.estram.helper;

public class Constants {
    
    /**
     * These are constants and never change: a feedback preference key, then the addresses whose
     * path ends in deletes.php, one for each section.
     */
    public static final String
 
      
    isimPrefsGeriBildirimYapildiMi = "geri_bildirim_yapildi_mi",
          		deleteNewsUrl ="http://backend.example/ios/estram/htmlContent/?content=news/deletes.php",
          		deletePriceUrl = "http://backend.example/ios/estram/fiyatlar/deletes.php",
          		deleteNoktalarUrl = "http://backend.example/ios/estram/noktalar/deletes.php",
 	     		deleteIstasyonUrl = "http://backend.example/ios/estram/istasyonlar/deletes.php",
 	     		deleteAboutUrl="http://backend.example/ios/estram/htmlContent/?content=about/deletes.php",
		   		deleteRulesUrl="http://backend.example/ios/estram/htmlContent/?content=rules/deletes.php",
		   		deleteEmergencyUrl="http://backend.example/ios/estram/htmlContent/?content=emergency/deletes.php",
		   		deleteFaqUrl = "http://backend.example/ios/estram/htmlContent/?content=faq/deletes.php",
		   		deleteStopsUrl="http://backend.example/ios/estram/htmlContent/?content=stops/deletes.php",
				deletePhotoUrl="http://backend.example/ios/estram/gallery/deletes.php",
				deletePoiUrl="http://backend.example/ios/estram/poiler/deletes.php";

    /**
     * These are not final, so an assignment anywhere changes what getAssetFileNameFromUrl matches.
     * htmlUrl ends in content= so a section name can be appended, and feedbackUrl ends in
     * language= so a language code can be appended.
     */
    public static String
                iletisimUrl = "http://backend.example/ios/estram/iletisim/",
                priceUrl = "http://backend.example/ios/estram/fiyatlar/",
                faqUrl = "http://backend.example/ios/estram/htmlContent/?content=faq",
                aboutUrl = "http://backend.example/ios/estram/htmlContent/?content=about",
                rulesUrl = "http://backend.example/ios/estram/htmlContent/?content=rules",
                emergencyUrl="http://backend.example/ios/estram/htmlContent/?content=emergency",
                bilemUrl = "http://backend.example/ios/estram/bilem/",
                htmlUrl = "http://backend.example/ios/estram/htmlContent/?content=",
                newsUrl = "http://backend.example/ios/estram/htmlContent/index2.php?content=news",
                contactMailUrl = "http://backend.example/ios/estram/sendmail.php",
                feedbackUrl = "http://backend.example/ios/estram/feedback.php?getquestions=1&surveyid=1&language=",
                feedbackPostUrl = "http://backend.example/ios/estram/feedback.php",
        		photosJSONUrl = "http://backend.example/ios/estram/gallery/",
    			imagesUrl = "http://backend.example/ios/estram/",
        		urlsights="http://backend.example/ios/estram/poiler/",
				istasyonUrl = "http://backend.example/ios/estram/istasyonlar",
                noktalarUrl = "http://backend.example/ios/estram/noktalar",
              
				BASE_URL= "http://backend.example/ios/estram/",
				STATIONS="istasyonlar",
				POINT_OF_SALE= "noktalar";

	/**
	 * Uses equals, so the url must match a field's current value exactly, including the query
	 * string and any trailing slash. For example, newsUrl yields news.json, and istasyonUrl
	 * matches only without a trailing slash. A null url throws NullPointerException.
	 */
	public static String getAssetFileNameFromUrl(String url) {
        //TODO this method must be fixed according to url paremeters of menu items

		if(url.equals(faqUrl))
			return "faq.json";
		if(url.equals(aboutUrl))
			return "about.json";
		if(url.equals(emergencyUrl))
			return "emergency.json";
        if(url.equals(priceUrl))
            return "fiyatlar.json";
        if(url.equals(aboutUrl))
            return "about.json";
        if(url.equals(istasyonUrl))
            return "istasyonlar.json";
        if(url.equals(newsUrl))
            return "news.json";
        if(url.equals(photosJSONUrl))
            return "photos.json";
        if(url.equals(rulesUrl))
            return "rules.json";


		
		// Any other address gets null, meaning there is no bundled copy. That includes htmlUrl
		// with a section appended, iletisimUrl and bilemUrl.
		return null;
	}
	    // Notification data
	public static class Notifications{
		public static final String
		PREF_NAME = "notifications",
    	PUSH_REGISTERED = "pushRegistered",
        REGISTRATION_ID = "registrationId",
        GCM_APP_VERSION = "gcmAppVersion";		
	}
}
