/*
 * Data holder for one group of scene cards and the cards it contains. The group and each nested
 * Card only store the values set on them. Their getters and setters do no checking or conversion,
 * and every text field keeps exactly what the server sent. The cards list is created empty with
 * the object, so callers can iterate it straight away without a null check.
 */
package com.talrozo.lunar.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of scene cards from api/cardlist (nature, relax, ...) with its cards.
 */
public class SceneCard {
    /**
     * The group's fields are strings as the server sends them; only the cards list is set up at
     * construction.
     */
    private String id;
    private String name;
    private String description;
    private String image;
    /**
     * The time is kept as the raw text, with no parsing into a date.
     */
    private String create_time;
    //该分组下的卡片，从不为null
    private List<Card> cards = new ArrayList<Card>();

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Only name and description among the group's own fields have getters.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * This returns the group's own list rather than a copy, so adding or removing through it
     * changes the group.
     */
    public List<Card> getCards() {
        return cards;
    }

    /**
     * One card of the group. locked is the unlock level the card needs; command is the lamp's
     * light command as hex digits.
     */
    public class Card {
        /**
         * Card is a non-static inner class, so a Card can only be created through an existing
         * group, as group.new Card().
         */
        private String id;
        private String name;
        private String en_name;
        private String author;
        private String color;
        /**
         * lg_rgb and color are kept as text with no conversion to a color value here.
         */
        private String lg_rgb;
        private String lg_image;
        private String sm_image;
        private String lg_desc_image;
        private String sm_desc_image;
        /**
         * music_file is a plain string; the Card does not resolve or check it.
         */
        private String music_file;
        private String category;
        private String keywords;
        private String mood;
        /**
         * Counts such as count and fav_count are stored as text, so any arithmetic on them needs
         * parsing first.
         */
        private String count;
        private String fav_count;
        /**
         * locked is the only int field of a Card, and it defaults to 0 when it is never set.
         */
        private int locked;
        private String create_time;
        /**
         * The four music_ fields describe the card's track and each has both a getter and a
         * setter.
         */
        private String music_author;
        private String music_type;
        private String music_publisher;
        private String music_publish_date;
        private String description;
        /**
         * command is stored as the hex text. ByteArrayUtils.hexStr2ByteArray can turn such text
         * into bytes two digits at a time, so "0A1b" becomes {0x0A, 0x1B}.
         */
        private String command;
        private String explain;
        /**
         * favored is text as well, not a boolean.
         */
        private String favored;

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEn_name() {
            return en_name;
        }

        public void setEn_name(String en_name) {
            this.en_name = en_name;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setLg_rgb(String lg_rgb) {
            this.lg_rgb = lg_rgb;
        }

        public String getLg_image() {
            return lg_image;
        }

        public void setLg_image(String lg_image) {
            this.lg_image = lg_image;
        }

        public String getSm_image() {
            return sm_image;
        }

        public void setSm_image(String sm_image) {
            this.sm_image = sm_image;
        }

        public void setLg_desc_image(String lg_desc_image) {
            this.lg_desc_image = lg_desc_image;
        }

        public void setSm_desc_image(String sm_desc_image) {
            this.sm_desc_image = sm_desc_image;
        }

        public String getMusic_file() {
            return music_file;
        }

        public void setMusic_file(String music_file) {
            this.music_file = music_file;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public void setMood(String mood) {
            this.mood = mood;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setFav_count(String fav_count) {
            this.fav_count = fav_count;
        }

        public int getLocked() {
            return locked;
        }

        public void setLocked(int locked) {
            this.locked = locked;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getMusic_author() {
            return music_author;
        }

        public void setMusic_author(String music_author) {
            this.music_author = music_author;
        }

        public String getMusic_type() {
            return music_type;
        }

        public void setMusic_type(String music_type) {
            this.music_type = music_type;
        }

        public String getMusic_publisher() {
            return music_publisher;
        }

        public void setMusic_publisher(String music_publisher) {
            this.music_publisher = music_publisher;
        }

        public String getMusic_publish_date() {
            return music_publish_date;
        }

        public void setMusic_publish_date(String music_publish_date) {
            this.music_publish_date = music_publish_date;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCommand() {
            return command;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public String getExplain() {
            return explain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public void setFavored(String favored) {
            this.favored = favored;
        }
    }
}
