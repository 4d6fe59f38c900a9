/*
 * Fetches a URL over HTTP and returns the whole response body as one string. A malformed URL or a
 * failed connection or read is only printed, and the method then returns an empty string. Each
 * call opens its own connection and closes it in the finally block, so no state is kept between
 * calls.
 */
package com.fenvoria.selfprotect.fragment.maps.UtilsMap;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DataDownloaderFromURL {

    // Downloads the response body of the given URL as a single string
    public String downloadJsonData(String url) {
        // This empty value is returned on every failure, so a caller cannot tell a failed request
        // from an empty body.
        String jsonData="";
        URL urlLink = null;
        InputStream inputStream = null;
        HttpURLConnection httpURLConnection = null;
        BufferedReader bufferedReader = null;
        StringBuffer stringBuffer;

        try {
            urlLink = new URL(url);
            httpURLConnection =(HttpURLConnection) urlLink.openConnection();
            httpURLConnection.connect();
            inputStream = httpURLConnection.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            stringBuffer = new StringBuffer();
            String line = "";
            // readLine drops line terminators and none are added back, so a body with the lines
            // "a" and "b" becomes "ab".
            while ((line = bufferedReader.readLine()) != null){
                stringBuffer.append(line);
            }
            jsonData = stringBuffer.toString();
            bufferedReader.close();
        }catch (MalformedURLException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            // This cleanup runs whether or not the read succeeded; the null checks cover a failure
            // before the stream or connection was obtained.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        Log.d("JSON Data","Downloading jsonData = "+jsonData);
        return jsonData;
    }
}
