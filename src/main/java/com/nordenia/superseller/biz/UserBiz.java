/*
 * Logs in and registers a user against a remote HTTP service. Both methods first return a cached
 * session id from Global when one exists. Otherwise they open a connection via getConnection,
 * write UTF-8 form parameters built by createParams, and parse the reply with getResponse. The
 * writer and connection are released in a finally block, and network or parse failures reach the
 * caller as IOException, SAXException or ParserConfigurationException.
 */
package com.nordenia.superseller.biz;

import android.content.Context;

import com.nordenia.superseller.Global;
import com.nordenia.superseller.to.ResponseTO;
import com.nordenia.superseller.to.UserTO;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * login and registe override methods declared higher in the hierarchy, which also supplies the
 * getConnection, createParams and getResponse helpers used here.
 */
public class UserBiz extends PersistentBiz {

    public UserBiz(Context context) {
        super(context);
    }

    /**
     * 登录
     *
     * @throws java.io.IOException
     * @throws org.xml.sax.SAXException
     * @throws javax.xml.parsers.ParserConfigurationException
     */
    @Override
    public ResponseTO login(UserTO userTO) throws IOException, SAXException, ParserConfigurationException {
        ResponseTO responseTO = new ResponseTO();
        String sessionId = Global.getSessionId();
        // When a session is already held, no request is made and the returned object carries only
        // that session id.
        if(sessionId != null) {
            responseTO.sessionId = sessionId;
        } else {
            URL url = new URL("https://api.service.example/user.ashx?ac=login&cmprs=1");
            HttpURLConnection urlConnection = getConnection(url);
            Writer writer = null;
            try {
                OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                writer = new OutputStreamWriter(out, "UTF-8");
                HashMap<String, String> params = new HashMap<String, String>();
                // Login sends the credentials under the keys UN and UP; registration below uses
                // different key names for the same values.
                params.put("UN", userTO.username);
                params.put("UP", userTO.password);
                String arg = createParams(params);
                writer.write(arg);
                writer.flush();
                // Closing the writer before reading the response finishes the request body. The
                // later closeQuietly in finally has no effect on an already closed writer.
                writer.close();
                responseTO = getResponse(urlConnection);
            } finally {
                closeQuietly(writer);
                // The disconnect runs even when writing or parsing throws, so the connection is
                // not left open.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        return responseTO;
    }

    /**
     * 注册
     *
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    @Override
    public ResponseTO registe(UserTO userTO) throws IOException, SAXException, ParserConfigurationException {
        ResponseTO responseTO = new ResponseTO();
        String sessionId = Global.getSessionId();
        // This is the same cached-session shortcut as in login: an existing session skips
        // registration and returns that session.
        if(sessionId != null) {
            responseTO.sessionId = sessionId;
        } else {
            URL url = new URL("https://api.service.example/user.ashx?ac=register&cmprs=1");
            HttpURLConnection urlConnection = getConnection(url);
            Writer writer = null;
            try {
                OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());
                writer = new OutputStreamWriter(out, "UTF-8");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("loginname", userTO.username);
                params.put("loginpwd", userTO.password);
                // A fixed registertype value is sent with every registration.
                params.put("registertype", String.valueOf(3));
                String arg = createParams(params);
                writer.write(arg);
                writer.flush();
                writer.close();
                responseTO = getResponse(urlConnection);
            } finally {
                closeQuietly(writer);
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        return responseTO;
    }

    /**
     * Only the close failure is swallowed, so it cannot replace an exception already leaving the
     * try block. A null writer, left when getOutputStream throws, is ignored.
     */
    private static void closeQuietly(Writer writer) {
        if (writer == null) {
            return;
        }
        try {
            writer.close();
        } catch (IOException ignored) {
            // the original exception, if any, is already propagating
        }
    }
}
