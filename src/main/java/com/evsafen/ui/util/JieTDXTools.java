/*
 * Obtains and caches a bearer token for the TDX transport data API and builds request headers that
 * use it. getToken returns the cached token when there is one. Otherwise it requests one from a
 * token server, calling the update endpoint on the first attempt and the get endpoint afterwards.
 * If that request fails, getTokenBackup posts client credentials directly to the TDX OpenID
 * Connect endpoint. unGZipData decodes gzip-compressed response bodies as UTF-8 text.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.handler.JieResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

public class JieTDXTools {

    /**
     * Shared cache for the current token; an empty string means no token is held and forces a
     * network request.
     */
    private static String token = "";
    /**
     * Once set by a first-try getToken call, nothing in this class clears it, so the update
     * endpoint is requested at most once while the class stays loaded.
     */
    public static boolean alreadyUpdatedToken;

    public static HashMap<String, String> getHeadersMap(String token)
    {
        return getHeadersMap(token, false);
    }

    /**
     * unGZip is a Boolean compared with ==, so passing null throws when it is unboxed; true adds
     * an Accept-Encoding gzip header.
     */
    public static HashMap<String, String> getHeadersMap(String token, Boolean unGZip)
    {
        HashMap<String, String> headersMap = new HashMap<String, String>();
        headersMap.put("authorization", String.format("Bearer %s", token));
        if (unGZip == true)
        {
            headersMap.put("Accept-Encoding", "gzip");
        }
        return headersMap;
    }

    /**
     * With isFirstTry true on the first call, the cached token is cleared so the update endpoint
     * is always requested. Later calls use the get endpoint and return immediately, with no
     * request, when a token is already cached.
     */
    public static void getToken(JieResponse response, boolean isFirstTry)
    {
        String url = "";
        if (alreadyUpdatedToken == false)
        {
            if(isFirstTry)
            {
                alreadyUpdatedToken = true;
                JiePrint.print("已過期需要更新Token");
                token = "";
                url = "https://token-server.example/tdx/token/updateToken.php";
            }
            else
            {
                url = "https://token-server.example/tdx/token/getToken.php";
            }
        }
        else
        {
            JiePrint.print("已更新過Token不需要再更新");
            url = "https://token-server.example/tdx/token/getToken.php";
        }

        if (token.equals("") == false) // 已有token
        {
            response.onSuccess(token);
        }
        else // 尚無token
        {
            JiePrint.print(url);
            JieHttpClient.get(url, new JieResponse() {
                @Override
                public void onSuccess(Object data, JiePassObject passObject)
                {
                    // The whole response body is stored as the token and shared by later calls.
                    token = data.toString();
                    response.onSuccess(token);
                }

                @Override
                public void onFailure(String error, JiePassObject passObject)
                {
                    // A failed token-server request falls back to asking TDX directly.
                    getTokenFailure(error, response);
                }

            });
        }
    }

    private static void getTokenFailure(String error, JieResponse response)
    {
        JiePrint.print("無法取得 Heroku TDX Token = " + error);
        JiePrint.print("直接連線TDX官網取得Token");
        getTokenBackup(response);
    }

    public static void getTokenBackup(final JieResponse response)
    {
        // Standard OAuth client_credentials grant sent as a form-encoded POST.
        String url = "https://tdx.transportdata.tw/auth/realms/TDXConnect/protocol/openid-connect/token";

        JiePrint.print(url);
        HashMap <String, String> headers = new HashMap<String, String>();
        headers.put("content-type", "application/x-www-form-urlencoded");

        HashMap <String, String> params = new HashMap<String, String>();
        params.put("grant_type", "client_credentials");

        params.put("client_id", "YOUR_TDX_CLIENT_ID");
        params.put("client_secret", "YOUR_TDX_CLIENT_SECRET");

        JieHttpClient.post(url, headers, params, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject)
            {
                try
                {
                    JieJSONObject jo = new JieJSONObject(data.toString());
                    // The access_token field of the JSON reply becomes the cached token; a missing
                    // field or bad JSON is reported through the same failure path as a network
                    // error.
                    token = jo.getString("access_token");
                    response.onSuccess(token);
                }
                catch (Exception e)
                {
                    getTokenBackupFailure(e.getLocalizedMessage(), response);
                }
            }

            @Override
            public void onFailure(String error, JiePassObject passObject)
            {
                getTokenBackupFailure(error, response);
            }

        });
    }

    private static void getTokenBackupFailure(String error, JieResponse response)
    {
        JiePrint.print("無法取得TDX官網Token = " + error);
        // Callers receive only a generic connection-failure message; the detailed error is logged
        // above.
        response.onFailure("連線失敗");
    }

    /**
     * 解壓縮
     */
    public static String unGZipData(Object data)
    {
        // data must be a byte[] of gzip content; any other type, or corrupt input, is caught and
        // leaves the text decoded so far, which is empty if nothing was read.
        String decompressed = "";
        try (
            // 設定解壓縮格式、編碼
            InputStreamReader inputStreamReader = new InputStreamReader(
                    new GZIPInputStream(
                            new ByteArrayInputStream((byte[]) data)), "utf-8");

            // 緩衝區
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader))
        {
            String line;

            // 讀取資料流
            while ((line = bufferedReader.readLine()) != null)
            {
                // readLine drops line terminators, so each line is rejoined with "\n"; the result
                // always ends with a newline when any line was read.
                decompressed += line + "\n";
            }
        }
        catch (Exception e)
        {
            JiePrint.print(e.getLocalizedMessage());
        }

        return decompressed;
    }

}
