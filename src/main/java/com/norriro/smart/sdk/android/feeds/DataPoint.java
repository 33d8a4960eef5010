package com.norriro.smart.sdk.android.feeds;

import com.norriro.smart.sdk.android.internal.utils.Precondition;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据点
 */
public class DataPoint {
    /**
     * 数据项
     */
    private String topic;
    /**
     * 终端用户ID
     */
    private String enduserId;
    /**
     * 时间戳
     */
    private long at;
    /**
     * 属性集合
     */
    private Map<String, Object> attributes = new HashMap<String, Object>();

    /**
     * 构造一新的 {@link DataPoint} 对象
     * <p>时间戳使用当前时间</p>
     *
     * @param topic
     *    数据项, 不能为空
     * @param enduserId
     *    终端用户ID, 不能为空
     */
    public DataPoint(String topic, String enduserId) {
        // The timestamp is epoch milliseconds, read once at construction.
        this(topic, enduserId, System.currentTimeMillis());
    }

    /**
     * 构造一新的 {@link DataPoint} 对象
     *
     * @param topic
     *    数据项, 不能为空
     * @param enduserId
     *    终端用户ID, 不能为空
     * @param at
     *    时间戳
     */
    public DataPoint(String topic, String enduserId, long at) {
        // A null attribute map leaves the point with an empty attribute set.
        this(topic, enduserId, at, null);
    }

    /**
     * 构造一新的 {@link DataPoint} 对象
     * <p>时间戳使用当前时间</p>
     *
     * @param topic
     *    数据项, 不能为空
     * @param enduserId
     *    终端用户ID, 不能为空
     * @param attributes
     *    属性集合
     */
    public DataPoint(String topic, String enduserId, Map<String, Object> attributes) {
        this(topic, enduserId, System.currentTimeMillis(), attributes);
    }

    /**
     * 构造一新的 {@link DataPoint} 对象
     *
     * @param topic
     *    数据项, 不能为空
     * @param enduserId
     *    终端用户ID, 不能为空
     * @param at
     *    时间戳
     * @param attributes
     *    属性集合
     */
    public DataPoint(String topic, String enduserId, long at, Map<String, Object> attributes) {
        // topic and enduserId must be non-null and non-empty. at and attributes are not checked.
        Precondition.assertStringNotNullOrEmpty(topic, "topic");
        Precondition.assertStringNotNullOrEmpty(enduserId, "enduserId");

        this.topic = topic;
        this.enduserId = enduserId;
        this.at = at;
        if (attributes != null) {
            // This copies the entries, so later changes to the caller's map do not affect this
            // point. The values themselves are shared, not copied.
            this.attributes.putAll(attributes);
        }
    }

    /**
     * 返回数据项
     *
     * @return 数据项
     */
    public String getTopic() {
        return topic;
    }

    /**
     * 设置数据项 topic
     *
     * @param topic
     *    需要设置的数据项, 不能为空
     *
     * @return 当前类，即 {@link DataPoint} 的当前对象
     */
    public DataPoint setTopic(String topic) {
        Precondition.assertStringNotNullOrEmpty(topic, "topic");

        this.topic = topic;
        return this;
    }

    /**
     * 返回终端用户ID
     *
     * @return 终端用户ID
     */
    public String getEnduserId() {
        return enduserId;
    }

    /**
     * 设置终端用户ID
     *
     * @param enduserId
     *    需要设置的终端用户ID, 不能为空
     *
     * @return 当前类，即 {@link DataPoint} 的当前对象
     */
    public DataPoint setEnduserId(String enduserId) {
        Precondition.assertStringNotNullOrEmpty(enduserId, "enduserId");

        this.enduserId = enduserId;
        return this;
    }

    /**
     * 返回时间戳
     *
     * @return 时间戳
     */
    public long getAt() {
        return at;
    }

    /**
     * 设置时间戳
     *
     * @param at 需要设定的时间戳
     *
     * @return 当前类，即 {@link DataPoint} 的当前对象
     */
    public DataPoint setAt(long at) {
        // There is no range check, so zero or negative values are stored as given.
        this.at = at;
        return this;
    }

    /**
     * 返回属性集合
     *
     * @return 只读的属性集合
     */
    public Map<String, Object> getAttributes() {
        // This is a read-only view that reflects later add and remove calls. Change attributes
        // only through this class's methods.
        return Collections.unmodifiableMap(attributes);
    }

    /**
     * 增加属性集合
     *
     * @param attributes
     *    增加的属性集合
     *
     * @return 当前类，即 {@link DataPoint} 的当前对象
     */
    public DataPoint addAttributes(Map<String, Object> attributes) {
        Precondition.assertParamNotNull(attributes, "attributes");

        // Keys that already exist are overwritten by the incoming values.
        this.attributes.putAll(attributes);
        return this;
    }

    /**
     * 增加属性
     *
     * @param key
     *    属性的 key, 不能为空
     * @param value
     *    属性的 value
     *
     * @return 当前类，即 {@link DataPoint} 的当前对象
     */
    public DataPoint addAttribute(String key, Object value) {
        Precondition.assertStringNotNullOrEmpty(key, "key");

        // A null value is allowed and replaces any existing value for the key.
        this.attributes.put(key, value);
        return this;
    }

    /**
     * 移除属性
     *
     * @param key
     *    属性的 key, 不能为空
     *
     * @return 当前类，即 {@link DataPoint} 的当前对象
     */
    public DataPoint removeAttribute(String key) {
        Precondition.assertStringNotNullOrEmpty(key, "key");

        // Removing a key that is not present does nothing.
        this.attributes.remove(key);
        return this;
    }

    /**
     * 清除属性集合
     *
     * @return 当前类，即 {@link DataPoint} 的当前对象
     */
    public DataPoint clearAttributes() {
        this.attributes.clear();
        return this;
    }

    @Override
    public String toString() {
        // Attributes are left out of this text.
        return "DataPoint{" +
                "topic='" + topic + '\'' +
                ", enduserId='" + enduserId + '\'' +
                ", at=" + at +
                '}';
    }

}
