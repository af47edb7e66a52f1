/*
 * Sends form fields to one fixed URL as an HTTP POST and collects the reply as text. Callers add
 * name-value pairs with setHttpPostData, then call sendHttpPostData, then read getReadString. The
 * pairs and the reply both build up in the instance, so a second send posts every earlier pair
 * again and appends to the earlier reply.
 */
package com.mirevio.android.ptt.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class HttpSock {

	String readString="";
	HttpClient httpclient;
	HttpPost httppost;
	List<NameValuePair> nvps;	

	public HttpSock(String URL) {
		httpclient = new DefaultHttpClient();
		httppost = new HttpPost(URL);
		nvps = new ArrayList <NameValuePair>();
		readString="";
	}
	public String getReadString() {
		return readString;
	}
	
	public void setHttpPostData(String id,String data){
		nvps.add(new BasicNameValuePair(id,data));
	}

	public void sendHttpPostData(){

        try {
			httppost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			HttpResponse response = httpclient.execute(httppost);
			response.getHeaders("cookie");
	        System.out.println(response.getStatusLine());
	        HttpEntity entity = response.getEntity();
	        if (entity != null) {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
		        try {
		            String str;
		            while ((str = reader.readLine()) != null) {
		            	// Lines are joined with no separator, so a reply of "a\nb" becomes "ab".
		            	readString += str;
		            }
		        } catch (IOException ex) {
		            throw ex;
		        } catch (RuntimeException ex) {
		            httppost.abort();
		            throw ex;
		        } finally {
		            reader.close();
		        }
	        }
        } catch (Exception e) {
        	// Any failure ends here, including I/O errors rethrown above, and is only printed;
        	// readString keeps whatever was read before the failure.
        	System.out.println(e);
		}
	}
}
