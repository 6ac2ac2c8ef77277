/*
 * Runs JieGoogleSearch.search against the test server and waits on the Answer. A query with
 * results yields JieGoogleArticle entries holding title, url, description and start offset; a
 * query without results fails with a fixed message.
 */
package com.evsafen.ui.util;

import static org.junit.Assert.assertEquals;

import com.evsafen.StandInTest;
import com.evsafen.ui.vo.JieGoogleArticle;

import org.junit.Test;

import java.util.ArrayList;

public class JieGoogleSearchTest extends StandInTest
{

    @Test
    public void searchListsTheMatchingPages() throws Exception
    {
        Answer answer = new Answer();
        // The second argument is the start offset, and each returned article carries it.
        JieGoogleSearch.search("臺中 YouBike", 0, answer);
        ArrayList<JieGoogleArticle> articleList = (ArrayList<JieGoogleArticle>) await(answer).data;

        assertEquals(2, articleList.size());
        JieGoogleArticle article = articleList.get(0);
        assertEquals("臺中YouBike騎行路線推薦", article.title);
        assertEquals("https://travel.example.tw/taichung/youbike-routes", article.url);
        assertEquals("從臺中車站出發，沿綠園道騎到科博館與勤美，租借與還車站點一次看。", article.desc);
        assertEquals(0, article.start);
    }

    @Test
    public void searchWithoutMatchesFails() throws Exception
    {
        Answer answer = new Answer();
        JieGoogleSearch.search("高雄捷運", 0, answer);
        assertEquals("查無搜尋結果", await(answer).error);
    }

}
