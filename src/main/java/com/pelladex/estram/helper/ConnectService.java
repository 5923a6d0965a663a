package com.pelladex.estram.helper;

import java.io.IOException;

public class ConnectService {

    /**
     * The body of a GET of the URL, through JSONOperations.getJSONFromUrl.
     */
    public String getDataFromUrl(String url) throws IOException {
        return JSONOperations.getJSONFromUrl(url);
    }
}
