/*
 * Sends batches of processed sleep frames to a remote feed service. The constructor builds a
 * YDSmartService client with request compression turned on and fixes the product, device and
 * end-user ids. upload then turns each frame into a DataPoint under one topic and posts the whole
 * batch for the device in a single feedData call.
 */
package com.norriro.smart.sdk.android.soundsleep.v1.internal;

import com.norriro.smart.sdk.android.ClientConfiguration;
import com.norriro.smart.sdk.android.Credentials;
import com.norriro.smart.sdk.android.YDSmartService;
import com.norriro.smart.sdk.android.feeds.DataPoint;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class YDSmartFrameDataUploader implements FrameDataUploader {

    private static String TOPIC = "sys_soundsleepv1_frame";

    private static String FEATURES = "features";

    private static String NOISE = "noise";

    private YDSmartService smartService;

    private String productId;

    private String deviceSerial;

    private String enduserId;
    /**
     * A scratch string that upload reuses for every frame.
     */
    private String features;

    public YDSmartFrameDataUploader(URI serviceEndPoint, Credentials credentials, String productId, String deviceSerial, String enduserId) {

        ClientConfiguration config = new ClientConfiguration();
        config.setRequestCompressionEnabled(true);
        smartService = new YDSmartService(serviceEndPoint, credentials, config);
        this.productId = productId;
        this.deviceSerial = deviceSerial;
        this.enduserId = enduserId;
    }

    @Override
    public void upload(SoundSleepFrameItem[] items, int len) {
        // Only the first len items are sent; a len larger than items.length throws
        // ArrayIndexOutOfBoundsException.
        DataPoint[] dataPoints = new DataPoint[len];
        SoundSleepFrame frame;
        for(int i=0;i<len;i++) {
            frame = items[i].getSoundSleepFrame();
            Map<String, Object> attributes = new HashMap<>();
            if(frame.getFeatures()==null) {
                attributes.put(FEATURES, null);
            } else {
                // The brackets from Arrays.toString are cut off, so [1.0, 2.5] is sent as "1.0,
                // 2.5" and an empty array as an empty string.
                features = Arrays.toString(frame.getFeatures());
                attributes.put(FEATURES, features.substring(1, features.length()-1));
            }

            attributes.put(NOISE, frame.getNoiseResult());
            attributes.put("mean", frame.getCurMean());
            attributes.put("std", frame.getCurStd());
            attributes.put("noiseMean", frame.getCurNoiseMean());
            attributes.put("noiseStd", frame.getCurNoiseStd());
            dataPoints[i] = new DataPoint(TOPIC, enduserId, frame.getAt(), attributes);
        }
        smartService.getDeviceFeedsManager(productId).feedData(deviceSerial, dataPoints);
    }

    @Override
    public void close() {

    }
}
