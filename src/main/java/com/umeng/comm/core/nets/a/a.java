/*
 * Runs HTTP requests through one shared AndroidHttpClient and turns the replies into JSON. A
 * caller submits with a(request), and the b Runnable, run on a fixed pool sized to the processor
 * count, calls e, b and a on this instance in that order. b(request) stores the request in field
 * g, answers from the static cache f when the request allows, and otherwise builds a PUT, POST,
 * GET or DELETE, adds headers and a body, executes it and parses a 200 reply, decoding gzip or
 * deflate. Network failures come back as a JSON object carrying err_msg and err_code, not as
 * exceptions.
 */
package com.umeng.comm.core.nets.a;

import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.a_2;
import com.umeng.comm.core.nets.f;
import com.umeng.comm.core.nets.uitls.NetworkUtils;
import com.umeng.comm.core.utils.Log;
import com.umeng.comm.core.utils.ResFinder;
import com.umeng.comm.core.utils.ToastMsg;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组件在网络访问方面的实现主类，使用Android提供的 HttpClient进行网络请求和文件上传，
 * 进行网络请求的简单封装，目前支持GET, POST，DELETE, PUT四种HTTP请求
 */
public class a {

    /**
     * Connect timeout in milliseconds: 20 * 1000 = 20 seconds, applied by c().
     */
    public static final int a_3 = 20 * 1000;
    /**
     * Socket read timeout, also 20 seconds.
     */
    public static final int b = 20 * 1000;

    private static final String d = a.class.getName();

    // 网络请求的线程池
    private static ExecutorService e = Executors
            .newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    // 将网络处理的结果提交到主线程中
    static Handler c = new Handler(Looper.getMainLooper());

    // 缓存网络请求的response
    private static Map<String, Response> f = new ConcurrentHashMap<String, Response>();

    // networking params
    private static HttpParams h = new BasicHttpParams();

    /**
     * One client is shared by every instance and every pool thread, so all requests go through
     * this client and its connections.
     */
    private static HttpClient i = AndroidHttpClient.newInstance("android");
    /**
     * The request this instance is currently running. c(), a(), b(), d() and the logging method
     * read it instead of their argument, so it only has meaning while b(request) holds the lock.
     */
    private a_2<?> g;

    /**
     * Hands the response to the main-thread Handler; the pool thread carries on without waiting
     * for it.
     */
    void a(a_2<?> request, Response response) {
        c.post(new d(this, request, response));
    }

    /**
     * Returns at once. With the pool sized to availableProcessors, requests beyond that number
     * wait in the pool's queue until a thread is free.
     */
    public void a(a_2<?> request) {
        e.execute(new b(this, request));
    }

    /**
     * Posted to the main thread before the network call begins, so its work may run while
     * b(request) is already executing on the pool thread.
     */
    final void e(a_2<?> request) {
        c.post(new c(this, request));
    }

	/**
	 * The request must be stored in g first, because c(), a(), d() and b() read g rather than
	 * their argument. Calls on one instance therefore run one at a time.
	 */
	public synchronized Response b(a_2<?> request) {

		if (request == null) {
			Log.e(d, "### The Http request is null.");
			return null;
		}
		this.g = request;
		this.g.m();

		// Requests that give the same key share one cache entry.
		String key = request.g();

		Response response = null;
		// A hit returns the stored Response object itself, so every caller with that key gets the
		// same instance, and a change made to it is seen by later hits.
		if (request.f() && f.containsKey(key)) { // 如果从缓存中获取response
			response = f.get(key);
		} else {
			JSONObject json = c(this.g); // 发起网络请求

			// json is null when the status was not 200 or the body was empty. After a caught
			// failure it is the err_msg/err_code object built by c().
			response = this.g.a(json); // 构建组件需要的response
			if (response != null) {
				response.parseJsonResult();
			}
			// 缓存response的结果
			if (request.f() && (response != null) && response.errCode == 0) {
				f.put(key, response);
				Log.d(d, "### 添加到缓存");
			}
		}

		return response;
	}

	/**
	 * Never throws: every exception from building, sending or parsing is mapped to an error
	 * object. Example: a refused connection gives err_code -101 with the conn_failed text, a
	 * connect or read timeout gives -102, and anything else gives -103 with an empty err_msg.
	 */
	protected JSONObject c(a_2<?> request) {
		JSONObject responseJson;

		d(this.g);

		String toast = "";
		int errCode;
		try {
			responseJson = b();
			return responseJson;
		} catch (HttpHostConnectException e) {
			Log.e(d, "无法连接到服务器,请检查您的网络~");
			toast = ResFinder.getString("umeng_comm_http_conn_failed");
			errCode = -101;
		} catch (ConnectTimeoutException | SocketTimeoutException e) {
			Log.e(d, "服务器连接超时,请检查您的网络~");
			toast = ResFinder.getString("umeng_comm_http_time_out");
			errCode = -102;
		} catch (Exception e) {
			toast = "";
			e.printStackTrace();
			errCode = -103;
		}

		// Runs for every failure, including -103, where the text is empty.
		ToastMsg.toastOnUIThread(toast);
		return a(toast, errCode);
	}

    /**
     * The catch is not reached in practice, because put only throws for a null name or a
     * non-finite number, and these literal keys and an int code are neither.
     */
    private JSONObject a(String toast, int errCode) {
        JSONObject json = new JSONObject();
        try {
			json.put("err_msg",
					toast);
			json.put("err_code",
					errCode);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return json;
    }

    /**
	 * 执行网络请求,创建HttpRequest(HttpGet, HttpPost, HttpPut, HttpDelete)，并设置请求header
	 * 和请求体
	 */
    private JSONObject b() throws ClientProtocolException, IOException, JSONException {
        // The steps must run in this order: a() creates the request and sets its params, then
        // headers are added, then the body, which casts the object a() built, and only then is the
        // request executed.
        HttpRequestBase httpRequest = a();
        // The map from g.j() is added after the two default headers.
        a(httpRequest, g.j());
        a(httpRequest);
        // Blocks the pool thread for at most the connect and read timeouts.
        return a(i.execute(httpRequest));
    }

    /**
	 * 构建get请求的url
	 */
	private String f(a_2<?> request) {
		// If e() contains "read_tag", the last '?' in h() becomes '&'. Example: h() = "x?a=1?b=2"
		// gives "x?a=1&b=2". Otherwise h() is returned as it is.
		String url = request.h();
		StringBuilder sb = new StringBuilder(url);
		boolean update = request.e().contains("read_tag");
		if (update) {
			// read_tag 请求：将最后一个 '?' 替换为 '&'
			int separatorIdx = sb.lastIndexOf("?");
			url = sb.replace(separatorIdx, separatorIdx + 1, "&").toString();
        } else {
			url = request.h();
        }
        return url;
    }

    /**
     * 根据请求的方法（GET/PUT/POST/DELETE）创建一个HttpRequestBase对象,包括设置请求Params,
	 * 比如Connection timeout, So timeout等
	 */
    protected HttpRequestBase a() {
        HttpRequestBase httpRequest = null;
        // PUT and POST take their URL from e(), GET goes through f(), and DELETE uses h().
        switch (g.c()) {
            case PUT:
                httpRequest = new HttpPut(g.e());
                break;
            case POST:
                httpRequest = new HttpPost(g.e());
                break;
            case GET:
                httpRequest = new HttpGet(f(g));
                break;
			case DELETE:
                httpRequest = new HttpDelete(g.h());
                break;
            default:
                ;
        }

        // Every request receives the same static HttpParams object returned by c().
        httpRequest.setParams(c());
        return httpRequest;
    }

    /**
     * Rewrites the shared params h with the same fixed values on each call. Stale checking is off,
     * so a pooled connection that the server has closed is only found out when a request on it
     * fails.
     */
    private static HttpParams c() {
        HttpConnectionParams.setConnectionTimeout(h, a_3);
        HttpConnectionParams.setSoTimeout(h, b);
        HttpConnectionParams.setTcpNoDelay(h, true);
        HttpConnectionParams.setStaleCheckingEnabled(h, false);
        HttpProtocolParams.setVersion(h, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUseExpectContinue(h, true);
        return h;
    }

    /**
     * 如果是POST或者PUT请求，需要设置请求体
     * 
     * @param httpRequest
     * @throws UnsupportedEncodingException
     */
    protected void a(HttpRequestBase httpRequest)
            throws UnsupportedEncodingException {
        // Only POST and PUT carry a body; the cast holds because a() builds an HttpPost or HttpPut
        // for those methods.
        if (d()) {
            HttpEntityEnclosingRequestBase baseRequest = (HttpEntityEnclosingRequestBase) httpRequest;
            a(baseRequest, g);
        }
    }

    /**
     * 判断http请求返回的状态码是否为200
     * 
     * @param httpResponse
     */
    private boolean b(HttpResponse httpResponse) {
        // Only exactly 200 counts as success; 201 or 204 take the same path as an error status.
        return (httpResponse.getStatusLine().getStatusCode() == 200);
    }

    /**
     * 解析返回的http response, JsonObject数据，直接调用Json接口进行数据的解析，附上内容压缩方式的解析: gzip,
	 * deflate
	 * 
	 * @param response
	 * @throws IOException
	 * @throws JSONException
	 */
    protected JSONObject a(HttpResponse response)
            throws IOException, JSONException {
        JSONObject jsonObj = null;
        // On any other status the entity is consumed, which releases the connection, and null is
        // returned.
        if (b(response)) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // 处理网络数据流及数据的压缩方式
                InputStream is = entity.getContent();
                // Only the first Content-Encoding header is checked; any value other than gzip or
                // deflate leaves the stream undecoded.
                Header header = response.getFirstHeader("Content-Encoding");
                if (a(header)) {
                    Log.i(d, "  Use GZIPInputStream get data....");
                    is = new GZIPInputStream(is);
                } else if (b(header)) {
                    // InflaterInputStream expects zlib-wrapped deflate data.
                    Log.i(d, "  Use InflaterInputStream get data....");
                    is = new InflaterInputStream(is);
                }

				// 处理Json Object数据
				String result = NetworkUtils.convertStreamToString(is);
				// An empty body yields null rather than an exception. A non-empty body that is not
				// JSON throws JSONException, which c() turns into -103.
				if (!TextUtils.isEmpty(result)) {
					jsonObj = new JSONObject(result);
				}
			}
		} else if (response.getEntity() != null) {
			response.getEntity().consumeContent();
		}

        return jsonObj;
    }

    private boolean a(Header header) {
        // Compared case-insensitively, so "GZIP" also selects gzip decoding.
        return header != null && header.getValue().equalsIgnoreCase("gzip");
    }

    private boolean b(Header header) {
        return header != null && header.getValue().equalsIgnoreCase("deflate");
    }

    /**
     * 为同名参数赋值
     * 
     * @param entity
     * @param key
     * @param values
     * @throws UnsupportedEncodingException
     */
    private void a(MultipartEntity entity, String key,
            List<String> values) throws UnsupportedEncodingException {
        // Adds one part per element under the same key: key tags with [a, b] yields two parts
        // named tags. Text is encoded in the platform default charset, not UTF-8.
        for (String value : values) {
            entity.addPart(key, new StringBody(value, Charset.defaultCharset()));
            Log.d(d, "### 同名参数 : " + value);
        }
    }

    private boolean g(a_2<?> request) {
        // True when either the Map from d().a() or the List from d().b() is non-empty; this
        // chooses multipart over form encoding.
        return (request.d().a().size() > 0) || (request.d().b().size() > 0);
    }

    /**
     * 为请求的Entity赋值，有两种情况:<br>
     * 1. 没有普通参数，也没有文件参数，使用content参数; <br>
     * 2. 有普通参数或文件参数，以MultipartEntity的形式填充到Entity中。
     * 
     * @param entity
     * @param request
     * @throws UnsupportedEncodingException
     */
    private void a(HttpEntityEnclosingRequestBase entity,
            a_2<?> request) throws UnsupportedEncodingException {

		// A null i() becomes the empty string, so the form body always contains a content field.
		String content = request.i() == null ? "" : request.i().toString();

        Map<String, Object> postParams = request.d().a();
        // Whenever any parameter or file is present, the content value is not sent.
        if (g(request)) { // 普通参数和文件参数
            MultipartEntity multiPartEntity = new MultipartEntity();
            a(multiPartEntity, postParams);
            a(multiPartEntity, request.d().b());
            entity.setEntity(multiPartEntity);
        } else {
            // Example: content {"x":1} is sent as content=%7B%22x%22%3A1%7D in UTF-8 form
            // encoding.
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(1);
            params.add(new BasicNameValuePair("content", content));
            entity.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        }
    }

    /**
     * 填充普通参数，如果是集合对象，则逐个添加
     * 
     * @param multiPartEntity
     * @param postParams
     * @throws UnsupportedEncodingException
     */
    private void a(MultipartEntity multiPartEntity,
            Map<String, Object> postParams) throws UnsupportedEncodingException {
        for (String key : postParams.keySet()) {
            Object value = postParams.get(key);
            // A List value is expanded into repeated parts; any other value is sent as its
            // toString() text.
            if (a(value)) { // 集合
                @SuppressWarnings("unchecked")
                List<String> listValue = (List<String>) value;
                a(multiPartEntity, key, listValue);
            } else {
                multiPartEntity.addPart(key, new StringBody(postParams.get(key)
                        .toString(), Charset.defaultCharset()));
            }
        }
    }

    /**
     * 添加二进制文件
     * 
     * @param fileMap
     */
    private void a(MultipartEntity entity, List<f.a> fileMap) {
        for (f.a fileParam : fileMap) { // 遍历文件参数
            byte[] fileValue = fileParam.c;
            // Entries with null or empty bytes are skipped, so no empty file part is sent.
            if (fileValue == null || fileValue.length < 1) {
                continue;
            }

            // 文件名字可能为空
            String fileName = TextUtils.isEmpty(fileParam.a) ? System
                    .currentTimeMillis() + "" : fileParam.a;

            // The part is named by fileParam.b and carries fileParam.a as its file name, or the
            // current millisecond count when a is empty.
            ByteArrayBody bab = new ByteArrayBody(fileValue, fileName);
            entity.addPart(fileParam.b, bab);
            Log.i(d, "二进制参数: flle param , param name :  " + fileParam.b
                    + ", file name : " + fileParam.a + ", body size ="
                    + bab.getContentLength());
        }
    }

    /**
     * addHeader appends, so a caller header named Accept-Encoding or Keep-Alive is sent alongside
     * the default rather than replacing it.
     */
    private void a(AbstractHttpMessage httpMessage,
            Map<String, String> headers) {
        // 添加默认的Header
        httpMessage.addHeader("Accept-Encoding", "gzip");
        httpMessage.addHeader("Keep-Alive", "true");

        // A null or empty map adds nothing beyond the two defaults.
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
				httpMessage.addHeader(key, headers.get(key));
			}
		}

    }

    /**
     * Only a List counts; a Set or an array goes down the toString() path.
     */
    private boolean a(Object value) {
        return value instanceof List;
    }

    /**
     * 判断不是空
     */
    protected boolean a(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Reads g, so it only gives a meaningful answer while a request is in progress.
     */
    private boolean d() {
        return g.c() == a_2.a.POST || g.c() == a_2.a.PUT;
    }

    /**
     * Takes the method from g but the URL, params and headers from req.
     */
    protected void d(a_2<?> req) {
        Log.d(d, "### HTTP请求 : url = " + req.e() + ", 请求方法 : " + g.c().toString() + ", params : " + req.d().a() + ", headers = " + req.j());
    }
}
