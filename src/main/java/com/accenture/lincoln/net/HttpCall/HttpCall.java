/*
 * Runs one HTTP or HTTPS request on an AsyncTask and delivers the outcome to a Handler. Callers
 * set the method, the isPost flag and a REQUEST_DATA_* format, then execute with a BaseRequest.
 * onPreExecute may mark the network as down; doInBackground builds the URL, headers and body,
 * reads the reply and turns it into a BaseResponse through IResponseFromServer; onPostExecute
 * attaches the request bean and posts the response. Exceptions inside the request become a
 * response with return code 1 and an ErrorDetail code. The static isTrusted flag and the
 * process-wide default SSL socket factory are shared by every instance.
 */
package com.accenture.lincoln.net.HttpCall;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.accenture.lincoln.common.Logger;
import com.accenture.lincoln.model.bean.request.BaseRequestBean;
import com.accenture.lincoln.model.manager.BaseRequest;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.IResponseFromServer;
import com.google.gson.JsonParseException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;

/**
* callService
*/
public class HttpCall extends AsyncTask<BaseRequest, Void, BaseResponse> {
	
	/**
	 * Method names for setHttpMethod; doInBackground hands the chosen one unchanged to
	 * setRequestMethod.
	 */
	public static final String HTTP_GET = "GET";

	public static final String HTTP_PUT = "PUT";
	
	public static final String HTTP_DELETE = "DELETE";

	public static final String HTTP_POST = "POST";

	/**
	 * The what of every Message that onPostExecute sends, whether the call succeeded or failed.
	 */
	public static final int HTTP_CALL_OK = 9999;
	
	/**
	 * These choose how doInBackground sends the request bean: PARAM appends its toString as a
	 * query string, JSON and FORM write it as a body, and any other value sends neither.
	 */
	public static final int REQUEST_DATA_PARAM = 1;
	
	public static final int REQUEST_DATA_JSON = 2;
	
	public static final int REQUEST_DATA_FORM = 3;
	
	public static final int REQUEST_DATA_OUTPUT = 4;
	
	public static final int REQUEST_DATA_NONE = 5;
	
	/**
	 * Because the flag is static, installDefaultSocketFactory runs only before the first https
	 * request made by any instance.
	 */
	private static boolean isTrusted = false;
	
	/**
	 * The connect timeout is 5 000 ms and the read timeout 90 000 ms, so a silent server can hold
	 * the task for up to 90 seconds on one read.
	 */
	private static final int CONNECTTIMEOUT = 5000;
	
	private static final int TIMEOUT = 90000;
	
	private static ArrayList<HttpConnectionItem> httpConn = new ArrayList<HttpConnectionItem>();
	
	/**
	 * The handler is held softly; if it has been cleared by the time onPostExecute runs, no
	 * message is sent.
	 */
	private SoftReference<Handler> srHandler = null;
	
	private SoftReference<ConnectivityManager> srConnMgr = null;
	
	private boolean isPost = true;
	
	private IResponseFromServer iResFServer = null;
	
	/**
	 * Stays true unless a ConnectivityManager was given and checkStatus finds no connection.
	 */
	private boolean networkAvailable = true;

	/**
	 * The request bean saved in doInBackground and attached to the response in onPostExecute, so
	 * the receiver gets it together with the reply.
	 */
	private Object requestPara = null;
	
	/**
	 * Delegates to whatever default verifier HttpsURLConnection holds at the moment each host name
	 * is checked.
	 */
	static final HostnameVerifier DEFAULT_VERIFIER = new HostnameVerifier() {
		 public boolean verify(String hostname, SSLSession session) {
		     return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		 }
	};
	
	/**
	 * Null until setHttpMethod is called; doInBackground passes it to setRequestMethod, so it must
	 * be set before execute.
	 */
	private String httpMethod = null;
	
	private int request_data_format = REQUEST_DATA_PARAM;
	
	/**
	 * Without a ConnectivityManager no network check is made, and the request is always attempted.
	 */
	public HttpCall(Handler handler, IResponseFromServer iResFServer) {
		srHandler = new SoftReference<Handler>(handler);
		this.iResFServer = iResFServer;
	}

	public HttpCall(Handler handler, IResponseFromServer iResFServer, ConnectivityManager connMgr) {
		this.srHandler = new SoftReference<Handler>(handler);
		this.iResFServer = iResFServer;
		this.srConnMgr = new SoftReference<ConnectivityManager>(connMgr);
	}


	
	/**
	 * Runs on the UI thread before doInBackground. Network state is read once here when a
	 * connectivity manager was given, and no connection is attempted if it is down.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		checkStatus();
	}

	/**
	 * do http connect
	 * @param params request
	 * @return response
	 */
	@Override
	protected BaseResponse doInBackground(BaseRequest... params) {
		
		// Only the first request is used; calling execute with no arguments throws here, before
		// the try block, so no error response is built.
		BaseRequest req = params[0];
		requestPara = req.getRequestBean();
		BaseResponse result = null;
		
		InputStream ip = null;
		OutputStream out = null;
		if(networkAvailable) {
			int response;
			HttpURLConnection http = null;
			try {	
				String urlstring = req.getUrl();
				if (request_data_format==REQUEST_DATA_PARAM && !TextUtils.isEmpty(req.getRequestBean().toString())) {
					urlstring += "?" + req.getRequestBean().toString();
				}
				final URL url = new URL(urlstring);
				
				Logger.debug(HttpCall.class.getSimpleName(), "URL [" + url + "]" + " isPost=" + this.isPost);
				http = null;
				// Lower-cased with Locale.ENGLISH, so "HTTPS" also matches and the result does not
				// depend on the device locale.
				String protocol = url.getProtocol().toLowerCase(Locale.ENGLISH);
				if ("https".equals(protocol)) {
					// The factory is installed before openConnection because a new
					// HttpsURLConnection takes the default factory when it is created.
					if(!isTrusted) {
						installDefaultSocketFactory();
						isTrusted=true;
					}
					HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
					https.setHostnameVerifier(DEFAULT_VERIFIER);
					http = https;
				} else {
					http = (HttpURLConnection)url.openConnection();
				}
				// The Keep-Alive header is added only on SDK levels above HONEYCOMB_MR2.
				if( Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 ) {
				    http.setRequestProperty("Connection", "Keep-Alive");
				}
				// doOutput follows isPost. FORM and JSON, which always write a body, force it to true.
				http.setDoOutput(this.isPost);
				http.setDoInput(true);
				http.setUseCaches(false);
				http.setRequestMethod(httpMethod);
				http.setReadTimeout(TIMEOUT);
				http.setConnectTimeout(CONNECTTIMEOUT);
				
				
				// Caller headers are set first, so the Content-Type that JSON and FORM set below
				// replaces any Content-Type given here.
				Hashtable<String, String> headersParams = req.getHeaderParams();
				Logger.debug(HttpCall.class.getSimpleName(), "-------------------------------headersParams--------------------- [" + headersParams + "]");
				if(headersParams != null) {
					Enumeration<String> enumP = headersParams.keys();
					while(enumP.hasMoreElements()) {
						String key = enumP.nextElement();
						String value = headersParams.get(key);
						http.setRequestProperty(key, value);
					}
				}

				switch (request_data_format) {
					case REQUEST_DATA_JSON:
						Logger.debug(HttpCall.class.getSimpleName(), "**********************************" + " [" + req.toJSONString() +"]");
						http.setDoOutput(true);
						http.setRequestProperty("Content-Type", "application/json");
						// Fixed-length mode needs the UTF-8 byte count, not the character count: a
						// 3-character body containing one "é" is 4 bytes.
						byte[] outData = req.toJSONString().getBytes("UTF-8");
						http.setFixedLengthStreamingMode(outData.length);
						out = http.getOutputStream();
						out.write(outData);
						out.flush();
						out.close();
						break;
					case REQUEST_DATA_FORM:
						Logger.debug(HttpCall.class.getSimpleName(), "**********************************" + " [" + req.requestBean.toString() +"]");
						http.setDoOutput(true);
						http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						outData = null;
						String info = req.requestBean.toString();
						if (!TextUtils.isEmpty(info)) {
							outData = info.getBytes("UTF-8");
						} else {
							BaseRequestBean requestBean = req.requestBean;
							if (requestBean!=null) outData = requestBean.toString().getBytes("UTF-8");
						}
						http.setFixedLengthStreamingMode(outData.length);
						out = http.getOutputStream();
						out.write(outData);
						out.flush();
						out.close();
						break;
					default:
						break;
				}
				// When a body was written, getOutputStream has already connected and this call has
				// no effect; for requests without a body it opens the connection here.
				http.connect();
				
				response = http.getResponseCode();				
				byte[] readData;
				// Only exactly 200 reads the input stream here. Every other status, other 2xx included,
				// reads its body (the input stream below 400, else the error stream, which is null
				// for an error without a body), is still parsed as JSON and keeps its real status as
				// the return code.
				if (HttpURLConnection.HTTP_OK==response) {
					Logger.debug(HttpCall.class.getSimpleName(), "*****getInputStream*****");
					ip = http.getInputStream();
					ByteArrayOutputStream bstrm = new ByteArrayOutputStream();
					
					Logger.debug(HttpCall.class.getSimpleName(), "*****call GC*****");
					// Copies the stream in 1024-byte chunks until read stops returning bytes, with
					// -1 marking the end of the stream.
					int len = 0;
					Logger.debug(HttpCall.class.getSimpleName(), "*****read***available [" + ip.available() + "]**");
					byte[] buffer = new byte[1024];
					while((len = ip.read(buffer, 0, buffer.length)) > 0){
						bstrm.write(buffer, 0, len);
					}
					Logger.debug(HttpCall.class.getSimpleName(), "*****to byeArray***");
					readData = bstrm.toByteArray();
					bstrm.close();
					
					// The parser gets the raw bytes, the request's method name and its response
					// bean; a JSON parse failure thrown here lands in the catch as
					// ERROR_RETURN_OBJECT.
					result = this.iResFServer.getBaseResponseFromJson(readData, req.getMethodName(), req.getResponseBean());
					result.setReturnCode(response);
					Logger.debug(HttpCall.class.getSimpleName(), "*****End Print Response*****");
				} else {
					ip = response < HttpURLConnection.HTTP_BAD_REQUEST ? http.getInputStream() : http.getErrorStream();
					ByteArrayOutputStream bstrm = new ByteArrayOutputStream();
					int len = 0;
					byte[] buffer = new byte[1024];
					while(ip != null && (len = ip.read(buffer, 0, buffer.length)) > 0){
						bstrm.write(buffer, 0, len);
					}
					readData = bstrm.toByteArray();
					bstrm.close();
					
					result = this.iResFServer.getBaseResponseFromJson(readData, req.getMethodName(), req.getResponseBean());
					result.setReturnCode(response);
				}
			} catch (Exception ex) {
				// Any exception in the request yields a fallback response from
				// getBaseResponseFromServer with return code 1, which no HTTP status uses, and an
				// ErrorDetail whose code follows the exception type: e.g. a refused connection
				// (ConnectException) gives 1000 and a timeout gives 1001.
				Logger.error(getClass().getName(), "Error during http call", ex);
				ex.printStackTrace();
				result = this.iResFServer.getBaseResponseFromServer(req.getMethodName());
				result.setReturnCode(1);
				ErrorDetail detail = new ErrorDetail();
				if(ex instanceof ConnectException) {
					detail.setErrorCode(ErrorDetail.ERROR_CONNECT_CODE);
				} else if(ex instanceof SocketTimeoutException) {
					detail.setErrorCode(ErrorDetail.ERROR_TIMEOUT_CODE);
				} else if (ex instanceof JSONException || ex instanceof JsonParseException) {
					detail.setErrorCode(ErrorDetail.ERROR_RETURN_OBJECT);
				} else if (ex instanceof FileNotFoundException) {
					detail.setErrorCode(ErrorDetail.FILE_NOT_FOUND_Exception);
				} else {
					detail.setErrorCode(ErrorDetail.ERROR_GENERIC_CODE);
				}
				detail.setErrorDesc(ex.getLocalizedMessage());
				result.setErrorDetail(detail);
			} finally {
				// The streams and the connection are released whatever the outcome, and close or
				// disconnect failures are swallowed so they cannot replace the result built above.
				if(ip != null) {
					try {
						ip.close();
					} catch (Exception e) {}
				}
				
				if(out != null) {
					try {
						out.close();
					} catch (Exception e) {}
				}
				
				if (http!=null) {
					try {
						http.disconnect();
					} catch (Exception ex) {}
				}
			}
		} else {
			// With no network nothing is opened; the response has the same shape as in the failure
			// case, with code 1003 and a fixed description.
			result = this.iResFServer.getBaseResponseFromServer(req.getMethodName());
			result.setReturnCode(1);
			ErrorDetail detail = new ErrorDetail();
			detail.setErrorCode(ErrorDetail.ERROR_NO_NETWORK_CODE);
			detail.setErrorDesc("No Network Available");
			result.setErrorDetail(detail);
		}
		return result;
	}

	@Override
	protected void onPostExecute(BaseResponse result) {
		// Runs on the UI thread; the response is sent in a Bundle under "response" with what set
		// to HTTP_CALL_OK, and the receiver tells success from failure by its return code and
		// ErrorDetail.
		Logger.info(this.getClass().getName(), "onPostexecute result [" + result + "]");
		if(this.srHandler != null) {
			Message msg = new Message();
			msg.what = HTTP_CALL_OK;
			Bundle bundle = new Bundle();
			result.setRequestParam(this.requestPara);
			bundle.putSerializable("response", result);
			msg.setData(bundle);
			Handler handler = this.srHandler.get();
			if (handler!=null) handler.sendMessage(msg);
		}
	}

	/**
	 * isPost, the HTTP method and the data format are all read in doInBackground, so they must be
	 * set before execute.
	 */
	public boolean isPost() {
		return isPost;
	}

	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}

	public String getHttpMethod() {
		return this.httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public int getRequest_data_format() {
		return request_data_format;
	}

	public void setRequest_data_format(int requestDataFormat) {
		this.request_data_format = requestDataFormat;
	}
	/**
	 * A cleared ConnectivityManager reference passes null to isNetWorkConnect, which reports no
	 * network, so the request then ends with ERROR_NO_NETWORK_CODE.
	 */
	private void checkStatus() {
		if (this.srConnMgr != null) this.networkAvailable = isNetWorkConnect(this.srConnMgr.get());
	}
	
	/**
	 * Wi-Fi is checked first, then mobile, and either counts when it is available and connected or
	 * connecting: e.g. Wi-Fi off and mobile connecting gives true, and a null manager gives false.
	 */
	public static boolean isNetWorkConnect(ConnectivityManager connMgr) {
		boolean result = false;
		
		if (connMgr != null) {
			NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        
			Logger.debug(HttpCall.class.getSimpleName(), "mobile = " + mobile);
			
	        if(wifi != null && wifi.isAvailable() && wifi.isConnectedOrConnecting()) {
	        	Logger.debug(HttpCall.class.getSimpleName(), "WIFI - conn:" + wifi.isConnectedOrConnecting());
	        	result = true;
	        } else {
	        	if(mobile != null) {
	        		if(mobile.isAvailable() && mobile.isConnectedOrConnecting()) {
	        			Logger.debug(HttpCall.class.getSimpleName(), "MOBILE - conn:" + mobile.isConnectedOrConnecting());
	        			result = true;
	        		} else {
	        			result = false;
	        		}
	        	} else {
	        		Logger.debug(HttpCall.class.getSimpleName(), "No NETWORK");
	        		result = false;
	        	}
	        }
		} else {
			Logger.debug(HttpCall.class.getSimpleName(), "ConnectivityManager Object Is Null");
			
			result = false;
		}
		return result;
	}

	/**
	 * Scans the shared list for an item whose host matches, whose closed flag is set and whose
	 * protocol test passes, and returns it; otherwise it opens a connection the same way
	 * doInBackground does, wraps it and appends it to httpConn.
	 */
	private HttpConnectionItem getNewConnection(URL url) throws IOException {
		HttpConnectionItem new_conn = null;
		String protocol = url.getProtocol().toLowerCase(Locale.ENGLISH);
		if (httpConn.size() > 0) {
			for (Iterator<HttpConnectionItem> iterator = httpConn.iterator(); iterator.hasNext();) {
				new_conn = iterator.next();
				if (new_conn.getConnect().getURL().getHost().equals(url.getHost())) {
					if (new_conn.isClosed()) {
						if ("https".equals(protocol) && HttpsURLConnection.class.isInstance(new_conn)) {
							return new_conn;
						}
					}
				}
			}
		}
		HttpURLConnection http;
		
		if ("https".equals(protocol)) {
			HttpsURLConnection https = (HttpsURLConnection)url.openConnection();
			https.setHostnameVerifier(DEFAULT_VERIFIER);
			http = https;
		} else {
			http = (HttpURLConnection)url.openConnection();
		}
		new_conn = new HttpConnectionItem(http);
		new_conn.setConnect(http);
		httpConn.add(new_conn);
		return new_conn;
	}
	
	/**
	 * Builds a TLS context with null key and trust managers, so the provider defaults are used,
	 * and makes its factory the default for new HttpsURLConnections; a failure is only printed and
	 * leaves the old default in place.
	 */
	@SuppressLint("TrulyRandom")
	private static void installDefaultSocketFactory(){
        try {
        	SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            SSLSocketFactory factory = sc.getSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
        } catch (Exception e) {
			e.printStackTrace();
        }
 }
    
	/**
	 * Sets the default HTTPS socket factory from a CertConfig, treating null as a new CertConfig.
	 * Trust comes from tm, except for SERVER_CERT with certificate bytes, where one X.509
	 * certificate stored under "trust" in an empty keystore feeds a TrustManagerFactory.
	 */
	private void trustCertHosts(CertConfig cert){
		if(cert == null) cert = new CertConfig();
		
		KeyManagerFactory keyManagerFactory = null;
		TrustManager[] tManagerArray = null;
		try {
			if(CertConfig.CertType.TRUST_ALL == cert.type) {
				tManagerArray = new TrustManager[] { tm };
			} else {
				if (CertConfig.CertType.SERVER_CERT == cert.type && cert.serverCert != null) {
					CertificateFactory cf = CertificateFactory.getInstance("X.509");
			        InputStream caInput = new ByteArrayInputStream(cert.serverCert);
			        Certificate ca = cf.generateCertificate(caInput);

			        String keyStoreType = KeyStore.getDefaultType();
			        KeyStore tks = KeyStore.getInstance(keyStoreType);
			        tks.load(null, null);
			        tks.setCertificateEntry("trust", ca);

			        String algorithm = TrustManagerFactory.getDefaultAlgorithm();
			        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
			        trustManagerFactory.init(tks);
			        tManagerArray = trustManagerFactory.getTrustManagers();
				} else {
					tManagerArray = new TrustManager[] { tm };
				}

				// MUTUAL_AUTH never takes the SERVER_CERT branch above, so its trust managers are
				// always tm; without a key or a password no key managers are built, and sc.init
				// gets null for them.
				if(CertConfig.CertType.MUTUAL_AUTH == cert.type && cert.privateKey != null && cert.privateKeyPassword != null  ) {
					KeyStore kks = KeyStore.getInstance("PKCS12", "BC");
			        InputStream caInput = new ByteArrayInputStream(cert.privateKey);
			        kks.load(caInput, cert.privateKeyPassword);

			        String algorithm = KeyManagerFactory.getDefaultAlgorithm();
			        keyManagerFactory = KeyManagerFactory.getInstance(algorithm);
			        keyManagerFactory.init(kks, cert.privateKeyPassword);
				}
			}
			
        	SSLContext sc = SSLContext.getInstance("TLS");
        	if(keyManagerFactory == null) {
        		sc.init(null, tManagerArray, null);
        	} else {
        		sc.init(keyManagerFactory.getKeyManagers(), tManagerArray, null);
        	}
        	
            SSLSocketFactory factory = sc.getSocketFactory();
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
        } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		}
 }
	
	
	/**
	 * Each method asks a fresh TrustManagerFactory, initialised with a null KeyStore and so with
	 * the platform's default trust store, for its first X509TrustManager and delegates to it;
	 * getAcceptedIssuers returns an empty array when that lookup fails, while the check methods
	 * throw CertificateException.
	 */
	TrustManager tm = new X509TrustManager() {
		
		private X509TrustManager platform() throws CertificateException {
			try {
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				for (TrustManager manager : factory.getTrustManagers()) {
					if (manager instanceof X509TrustManager) {
						return (X509TrustManager) manager;
					}
				}
			} catch (NoSuchAlgorithmException e) {
				throw new CertificateException(e);
			} catch (KeyStoreException e) {
				throw new CertificateException(e);
			}
			throw new CertificateException("No X509TrustManager available");
		}
		
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			try {
				return platform().getAcceptedIssuers();
			} catch (CertificateException e) {
				return new X509Certificate[0];
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			platform().checkServerTrusted(chain, authType);
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			platform().checkClientTrusted(chain, authType);
		}
	};
}
