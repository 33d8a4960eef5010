/*
 * Runs the SDK's YDSmartService managers under Robolectric against an HTTP server on localhost,
 * whose port comes from Host.server(). Each test covers one area: endusers, device and enduser
 * feed data, analytics queries, request signing, and retry advice. The feed, analytics and enduser
 * tests write data and then read it back through the same service, using their own ids such as
 * "e-save", "d-feeds" and "e-an". The retry test calls DefaultRetryAdviser directly and sends
 * nothing.
 */
package com.norriro.smart.sdk.android;

import com.norriro.smart.sdk.android.analytics.AnalyticsOutput;
import com.norriro.smart.sdk.android.analytics.CreateAnalyticsQueryParameters;
import com.norriro.smart.sdk.android.analytics.EnduserAnalyticsManager;
import com.norriro.smart.sdk.android.analytics.QueryAnalyticsOutputsCriteria;
import com.norriro.smart.sdk.android.analytics.QueryAnalyticsQueriesCriteria;
import com.norriro.smart.sdk.android.enduser.Enduser;
import com.norriro.smart.sdk.android.enduser.Gender;
import com.norriro.smart.sdk.android.enduser.QueryEnduserCriteria;
import com.norriro.smart.sdk.android.enduser.SaveEnduserParameters;
import com.norriro.smart.sdk.android.feeds.DataPoint;
import com.norriro.smart.sdk.android.feeds.DeviceFeedsManager;
import com.norriro.smart.sdk.android.feeds.QueryFeedDataCriteria;
import com.norriro.smart.sdk.android.feeds.QueryMode;
import com.norriro.smart.sdk.android.internal.rest.Method;
import com.norriro.smart.sdk.android.internal.rest.Request;
import com.norriro.smart.sdk.android.internal.rest.Response;
import com.norriro.smart.sdk.android.internal.rest.RetryAdviser;
import com.norriro.smart.sdk.android.internal.service.DefaultRetryAdviser;
import com.talrozo.lunar.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.Date;
import java.util.List;

import standin.CloudApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The SDK's managers against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    /**
     * Host.server() must already be running for any of these tests to reach it.
     */
    private final URI endpoint = URI.create("http://127.0.0.1:" + Host.server().getPort());
    /**
     * Uses the key pair from CloudApi; otherSecretIsRefused keeps the id and changes only the
     * secret.
     */
    private final YDSmartService cloud = new YDSmartService(endpoint,
            new BasicCredentials(CloudApi.ACCESS_KEY_ID, CloudApi.ACCESS_KEY_SECRET));

    @Test
    public void savedEnduserIsFound() {
        cloud.getEnduserManager().saveEnduser("e-save", new SaveEnduserParameters().setLoginName("moon")
                .setRealName("月亮").setMobilePhone("13900000011").setGender(Gender.FEMALE).setHeight(165));
        List<Enduser> found = cloud.getEnduserManager()
                .queryEndusers(new QueryEnduserCriteria().setMobilePhone("13900000011")).getItems();
        // The phone number must match only this enduser for the count of 1 to hold.
        assertEquals(1, found.size());
        assertEquals("e-save", found.get(0).getId());
        assertEquals("月亮", found.get(0).getRealName());
        assertEquals(Gender.FEMALE, found.get(0).getGender());
        assertEquals(Integer.valueOf(165), found.get(0).getHeight());
    }

    @Test
    public void fedDataIsReadBack() {
        DeviceFeedsManager feeds = cloud.getDeviceFeedsManager("p-feeds");
        // Two "temp" points at 1000 and 2000 ms, and one "hum" point at 1500 ms.
        feeds.feedData("d-feeds", point("temp", 1000, 21), point("hum", 1500, 40), point("temp", 2000, 22));
        List<DataPoint> range = feeds.queryData("d-feeds", new QueryFeedDataCriteria().setTopic("temp")
                .setQueryMode(QueryMode.RANGE).setStart(new Date(1000)).setEnd(new Date(2000))).getItems();
        // From 1000 to 2000 only one temp point comes back, so the range is expected to include
        // its start and not its end.
        assertEquals(1, range.size());
        // The int 21 that was fed in reads back as the double 21.0.
        assertEquals(21.0, range.get(0).getAttributes().get("v"));
        // point() files every point under enduser "e-feeds", so the same temp points are reached
        // through the enduser manager.
        PagedResult<DataPoint> page = cloud.getEnduserFeedDataManager().queryData("e-feeds",
                (QueryFeedDataCriteria) new QueryFeedDataCriteria().setTopic("temp").setPageSize(1));
        // With a page size of 1, the first page holds the earliest point at 1000, and its next
        // token leads to the one at 2000.
        assertEquals(1000, page.getItems().get(0).getAt());
        QueryFeedDataCriteria next = (QueryFeedDataCriteria) new QueryFeedDataCriteria().setTopic("temp")
                .setNextToken(page.getNextToken());
        assertEquals(2000, cloud.getEnduserFeedDataManager().queryData("e-feeds", next).getItems().get(0).getAt());
    }

    @Test
    public void shortTermAnalysisQueryAndItsOutput() {
        // The analysis window starts a minute ago and lasts 5 seconds.
        long t = System.currentTimeMillis() - 60000;
        EnduserAnalyticsManager analytics = cloud.getEnduserAnalyticManager("e-an");
        String id = analytics.createAnalyticsQuery(new CreateAnalyticsQueryParameters().setAnalytics(CloudApi.SHORT_TERM)
                .addParameters("windowStart", t).addParameters("windowEnd", t + 5000)).getId();
        assertEquals(CloudApi.SHORT_TERM, analytics.queryAnalyticsQuery(new QueryAnalyticsQueriesCriteria().setId(id))
                .getItems().get(0).getAnalytics());
        // The output is looked up by the id of the query just created and must carry that id.
        AnalyticsOutput out = analytics.queryAnalyticsOutput(CloudApi.SHORT_TERM,
                new QueryAnalyticsOutputsCriteria().setIds(new String[]{id})).getItems().get(0);
        assertEquals(id, out.getId());
    }

    @Test
    public void otherSecretIsRefused() {
        try {
            new YDSmartService(endpoint, new BasicCredentials(CloudApi.ACCESS_KEY_ID, "another secret"))
                    .getEnduserManager().queryEndusers(null);
            // Reached only if the call with the wrong secret returns normally.
            fail();
        } catch (ServiceException e) {
            assertEquals("SignatureDoesNotMatch", e.getCode());
        }
    }

    @Test
    public void onlyIdempotentRequestsFailedByTheServiceAreRetried() {
        // Up to 2 retries.
        RetryAdviser adviser = DefaultRetryAdviser.of(new ClientConfiguration().setMaxRetries(2));
        Response failed = new Response().setStatus(503);
        // A 503 on the first attempt of the one-argument Request is retried after 3000 ms.
        assertEquals(3000, adviser.offerAdvice(new Request("/endusers"), failed, null, 1).getRetryAfter());
        // At attempt 2, the limit of 2 is reached and no retry is advised.
        assertFalse(adviser.offerAdvice(new Request("/endusers"), failed, null, 2).isRetry());
        // A POST is not retried, even after a 503 on its first attempt.
        assertFalse(adviser.offerAdvice(new Request(Method.POST, "/endusers/e/queries"), failed, null, 1).isRetry());
        // A 404 is not retried.
        assertFalse(adviser.offerAdvice(new Request("/endusers"), new Response().setStatus(404), null, 1).isRetry());
        // No response, only a client exception with a closed connection, is retried.
        assertTrue(adviser.offerAdvice(new Request("/endusers"), null,
                new ClientException(new org.apache.http.NoHttpResponseException("closed")), 1).isRetry());
    }

    private static DataPoint point(String topic, long at, int v) {
        // Every point belongs to enduser "e-feeds" and carries its number as attribute "v".
        return new DataPoint(topic, "e-feeds", at).addAttribute("v", v);
    }
}
