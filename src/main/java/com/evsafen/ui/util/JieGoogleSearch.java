/*
 * Fetches one page of Google search results over HTTP and scrapes it into a list of
 * JieGoogleArticle items for the caller's response. search builds the query URL and issues the
 * request. On success it hands the raw page to parseSearchArticleList and reports a non-empty list
 * as success. An empty or null list, or a failed request, is reported as a failure message, with a
 * separate message when the error mentions status 429.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.vo.JieGoogleArticle;

import java.util.ArrayList;

public class JieGoogleSearch {

    public static void search(final String keyword, final int start, final JieResponse response)
    {
        // The keyword is URL-encoded and any remaining spaces become "+"; start is the result
        // offset passed to Google as the start parameter.
        String url = "https://www.google.com.tw/search?q=" + JieStringTools.encodeURL(keyword).replace(" ", "+" ) + "&start=" + start;
        JiePrint.print(url);
        String charsetName = "big5";
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object data, JiePassObject passObject)
            {
                // A null list reports a retrieval failure, while an empty list reports that
                // nothing matched.
                ArrayList<JieGoogleArticle> articleList = parseSearchArticleList(data.toString(), start);
                if( articleList != null )
                {
                    if(articleList.size()>0){
                        response.onSuccess(articleList);
                    }
                    else
                    {
                        response.onFailure("查無搜尋結果");
                    }
                }
                else
                {
                    response.onFailure("無法取得搜尋結果");
                }
            }

            @Override
            public void onFailure(String error, JiePassObject passObject)
            {
                JiePrint.print(error);
                // An error text containing "429" is taken as rate limiting and gets its own
                // retry-later message.
                if(error.contains("429"))
                {
                    response.onFailure("查詢太過於頻繁\n(請稍等幾分鐘後再試)");
                }
                else
                {
                    response.onFailure("無法取得搜尋結果");
                }
            }

        },charsetName);

    }

    private static ArrayList<JieGoogleArticle> parseSearchArticleList(String content, int start)
    {
        ArrayList<JieGoogleArticle> googleArticleList = null;
        try
        {
            googleArticleList = new ArrayList<JieGoogleArticle>();
            // Each piece after a "<a href=\"/url" marker starts with one result's link, so
            // splitting yields one candidate block per result plus leading page content.
            String[] temp = content.split("<a href=\"/url");
            for (String s : temp)
            {
                // Keeps only blocks that carry an https target and div markup, and drops any block
                // that still contains the page head.
                if (s.contains("q=https://") && s.contains("<div class=") && !s.contains("<head>"))
                {

                    String[] info = s.split("<div class=");
                    JieGoogleArticle googleArticle = new JieGoogleArticle();
                    // The title joins the first four div segments and the description is segment
                    // 8, each rendered from HTML with spaces removed. A block with fewer than nine
                    // segments throws, and the catch then returns the articles gathered so far.
                    googleArticle.title = JieStringTools.fromHtml("<div class=\"" + info[0]).replaceAll(" " , "");
                    googleArticle.title += JieStringTools.fromHtml("<div class=\"" + info[1]).replaceAll(" " , "");
                    googleArticle.title += JieStringTools.fromHtml("<div class=\"" + info[2]).replaceAll(" " , "");
                    googleArticle.title += JieStringTools.fromHtml("<div class=\"" + info[3]).replaceAll(" " , "");
                    googleArticle.desc = JieStringTools.fromHtml("<div class=\"" + info[8]).replaceAll(" " , "");
                    googleArticle.url = info[0];

                    googleArticle.url = JieStringTools.substringFromTo(googleArticle.url , "https://" , "&amp");
                    googleArticle.start = start;

                    googleArticleList.add(googleArticle);
                }

            }

        }
        catch (Exception e)
        {
            JiePrint.print(e);
        }

        return googleArticleList;
    }
}
